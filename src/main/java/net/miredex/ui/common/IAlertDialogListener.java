package net.miredex.ui.common;

/**
 * Callbacks for AlertDialog, which invokes only onSaveClick.
 */
public interface IAlertDialogListener {

	/**
	 * The logic to execute when save button is clicked.
	 */
	void onSaveClick();

	/**
	 * The logic to execute when cancel button is clicked.
	 */
	void onCancelClick();


}
