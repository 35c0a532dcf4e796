package net.miredex.ui.common;

/**
 * Callbacks for EditDialog, which invokes only onSaveClick.
 */
public interface IEditDialogListener {

	/**
	 * The logic to execute when save button is clicked.
	 * 
	 * @param value
	 *            the text entered by the user.
	 */
	void onSaveClick(String value);

	/**
	 * The logic to execute when cancel button is clicked.
	 */
	void onCancelClick();

}
