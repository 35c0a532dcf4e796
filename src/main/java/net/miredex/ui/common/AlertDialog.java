/*
 * Shows a two-button confirmation dialog. The constructors store the listener and an optional
 * label for the save button. onCreate, which runs when the dialog is first shown, inflates the
 * layout, applies any stored text and sends both button clicks to onClick.
 */
package net.miredex.ui.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import net.miredex.FestivalFoods.R;
import net.miredex.utilities.Utilities;

public class AlertDialog extends Dialog implements View.OnClickListener {

	protected Button saveButton;
	protected Button cancelButton;
	protected IAlertDialogListener listener = null;
	protected TextView displayTextView;
	protected String displayText;
	protected String saveDisplayText;

	public AlertDialog(Context context) {
		super(context);
	}

	public AlertDialog(Context context, IAlertDialogListener dialogListener) {
		super(context);
		this.listener = dialogListener;
	}

	public AlertDialog(Context context, IAlertDialogListener dialogListener,
			String saveOverrideText) {
		super(context);
		this.saveDisplayText = saveOverrideText;
		this.listener = dialogListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_alert);
		this.displayTextView = (TextView) this
				.findViewById(R.id.dialog_alert_txt_displayText);
		this.saveButton = (Button) this.findViewById(R.id.dialog_alert_btn_ok);
		this.cancelButton = (Button) this
				.findViewById(R.id.dialog_alert_btn_cancel);

		// A null or empty text leaves the layout's own text in place.
		if (!Utilities.isNullOrEmpty(this.displayText)) {
			this.displayTextView.setText(this.displayText);
		}

		if (!Utilities.isNullOrEmpty(this.saveDisplayText)) {
			this.saveButton.setText(this.saveDisplayText);
		}

		this.saveButton.setOnClickListener(this);
		this.cancelButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The listener runs before dismiss, while the dialog is still showing; with no listener,
		// the button just closes the dialog.
		case R.id.dialog_alert_btn_ok:
			if (this.listener != null) {
				this.listener.onSaveClick();
			}
			this.dismiss();
			break;

		// Cancel goes through Dialog.cancel(), which notifies any OnCancelListener set on the
		// dialog before dismissing it.
		case R.id.dialog_alert_btn_cancel:
			this.cancel();
			break;

		default:
			break;
		}
		
	}
}
