/*
 * Shows a single-field text entry dialog. The optional default text and save label are stored
 * until onCreate inflates the layout, and are applied then. Save passes the entered value to the
 * listener and closes the dialog.
 */
package net.miredex.ui.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import net.miredex.FestivalFoods.R;
import net.miredex.utilities.Utilities;

public class EditDialog extends Dialog implements View.OnClickListener {

	protected EditText editText;
	protected Button saveButton;
	protected Button cancelButton;
	protected IEditDialogListener listener = null;
	protected String defaultText;
    private String saveButtonText;

	public EditDialog(Context context) {
		super(context);
	}

	public EditDialog(Context context, IEditDialogListener dialogListener) {
		super(context);
		this.listener = dialogListener;
	}

	public EditDialog(Context context, IEditDialogListener dialogListener,
			String defaultText) {
		super(context);
		this.listener = dialogListener;
		this.defaultText = defaultText;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_edittext);
		this.editText = (EditText) this.findViewById(R.id.dialog_edit_editText);
		this.saveButton = (Button) this.findViewById(R.id.dialog_btn_save);
		this.cancelButton = (Button) this.findViewById(R.id.dialog_btn_cancel);

		// A null or empty default leaves the field as the layout defines it.
		if (!Utilities.isNullOrEmpty(this.defaultText)) {
			this.editText.setText(this.defaultText);
		}
		this.saveButton.setOnClickListener(this);
		this.cancelButton.setOnClickListener(this);

		if (!Utilities.isNullOrEmpty(saveButtonText)) {
			this.saveButton.setText(saveButtonText);
		}
	}

    /**
     * Works before or after the dialog is created: the text is kept for onCreate and is also
     * applied at once if the button already exists.
     */
    public void setSaveButtonText(String newText){
        saveButtonText = newText;
        if(saveButton != null){
            saveButton.setText(newText);
        }
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The text is read with Utilities.getValue and given to the listener before dismissing;
		// with no listener, the input is dropped.
		case R.id.dialog_btn_save:
			if (this.listener != null) {
				this.listener.onSaveClick(Utilities.getValue(this.editText));
			}
			this.dismiss();
			break;

		case R.id.dialog_btn_cancel:
			this.cancel();
			break;

		default:
			break;
		}
	}
}
