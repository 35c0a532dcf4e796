/*
 * Lets the user pick a whole number with a seek bar. The constructor's maximum and starting value
 * are applied in onCreate, and the seek bar listener keeps currentValue and the counter text in
 * step. The caller reads getValue() from its onOkButtonClick callback, which runs before the
 * dialog dismisses.
 */
package net.miredex.ui.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import net.miredex.FestivalFoods.R;

public class NumberPickerDialog extends Dialog implements View.OnClickListener {

	private SeekBar numberPicker;
	private Button okButton;
	private Button cancelButton;
	private TextView counter;
	private int maxValue, currentValue;
	/**
	 * okButtonTag reaches the OK button only if it is set before the dialog is first created;
	 * onOkButtonClick is read at click time, so it can be set later.
	 */
	public Object okButtonTag;
	public View.OnClickListener onOkButtonClick;

	public NumberPickerDialog(Context context) {
		super(context);
	}

	public NumberPickerDialog(Context context, int max, int current) {
		super(context);
		this.maxValue = max;
		this.currentValue = current;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_numberpicker);
		this.numberPicker = (SeekBar) this
				.findViewById(R.id.dialog_numberPicker_sb_seekBar);
		this.counter = (TextView) this
				.findViewById(R.id.dialog_numberPicker_txt_counter);
		this.okButton = (Button) this.findViewById(R.id.dialog_numberPicker_btn_ok);
		this.cancelButton = (Button) this
				.findViewById(R.id.dialog_numberPicker_btn_cancel);
		// A maximum below 1, including the 0 left by the one-argument constructor, becomes 50; for
		// example, NumberPickerDialog(ctx, 0, 3) gives a range of 0 to 50 starting at 3.
		if (this.maxValue < 1) {
			this.maxValue = 50;
		}
		this.numberPicker.setMax(this.maxValue);
		this.numberPicker.setProgress(this.currentValue);
		this.numberPicker.incrementProgressBy(1);
		// The counter is set directly here because the change listener is registered only
		// afterwards.
		this.counter.setText(String.valueOf(this.currentValue));
		this.okButton.setOnClickListener(this);
		this.cancelButton.setOnClickListener(this);
		if (this.okButtonTag != null) {
			this.okButton.setTag(this.okButtonTag);
		}

		this.numberPicker.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Every progress change, from touch or from code, updates currentValue, which
				// getValue returns.
				currentValue = progress;
				counter.setText(String.valueOf(progress));
			}
		});
	}

	public int getValue() {
		return currentValue;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		// The callback receives the OK button, which carries okButtonTag, and runs before dismiss.
		case R.id.dialog_numberPicker_btn_ok:
			if(this.onOkButtonClick != null){
				this.onOkButtonClick.onClick(v);
			}
			this.dismiss();
			break;
			
		case R.id.dialog_numberPicker_btn_cancel:
			this.cancel();
			break;

		default:
			break;
		}
	}
}
