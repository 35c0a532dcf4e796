/*
 * Sets the user name and password of a profile, both when registering and when editing a signed-in
 * account. bindProfile fills the fields only for a signed-in profile and picks the heading.
 * validate checks the fields in a fixed order and reports the first problem. updateProfile writes
 * the values back and may also fill in the e-mail address.
 */
package net.miredex.ui.profile;

import android.os.Bundle;
import android.widget.EditText;

import net.miredex.FestivalFoods.R;
import net.miredex.entities.Profile;
import net.miredex.utilities.Constants;
import net.miredex.utilities.Utilities;

/**
 * Handles the Management of Account Information
 *
 */
public class ManageAccount extends ProfileActivity {
    private EditText txt_username;
    private EditText txt_password;
    private EditText txt_confirm;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.manageaccount);
		Constants.putDebug("View", "profile.ManageAccount");
        txt_username = (EditText)this.findViewById(R.id.manageaccount_txt_username);
        txt_password = (EditText)this.findViewById(R.id.manageaccount_txt_password);
        txt_confirm = (EditText)this.findViewById(R.id.manageaccount_txt_confirmpassword);
        loadControls();
        onCreateComplete = true;
    }
    
    @Override
    protected void bindProfile(Profile profile) {
    	// The register heading is set first and replaced only for a signed-in profile, so a null
    	// or signed-out profile shows an empty registration form.
    	this.setSubHeaderText(this.getString(R.string.manageaccount_label_register));
		if (profile != null && profile.signedIn == true) {
			this.setUserName(profile.UserName);
			this.setPassword(profile.Password);
			// Confirm also gets the stored password, so an unchanged form passes the match check.
			this.setConfirm(profile.Password);
			this.setSubHeaderText(this.getString(R.string.manageaccount_label));
		}
	}

    private boolean isConfirmed() {
    	String password = this.getPassword();
    	String confirm = this.getConfirm();
    	// Reached only after validate has found the password non-null.
    	return password.equals(confirm);
    }
    
    private String getUserName() {
    	return Utilities.getValue(txt_username);
    }
    
    private void setUserName(String value) {
    	Utilities.setValue(txt_username, value);
    }
    
    private String getPassword() {
    	return Utilities.getValue(txt_password);
    }
    
    private void setPassword(String value) {
    	Utilities.setValue(txt_password, value);
    }
    
    private String getConfirm() {
    	return Utilities.getValue(txt_confirm);
    }
    
    private void setConfirm(String value) {
    	Utilities.setValue(txt_confirm, value);
    }

	@Override
	protected boolean validate() {
		// Only the first failing check sets a message. The order is user name, then password
		// presence, then length from 6 through 20 inclusive (5 or 21 characters fail), then the
		// confirmation match.
		boolean isValid = true;
		String userName = this.getUserName();
		if (userName == null) {
			isValid = false;
			this.setMessage("Please enter a Username.");
		} else {
			String password = this.getPassword();
			if (password == null) {
				isValid = false;
				this.setMessage("Please enter a Password.");
			} else if (password.length() < 6 || password.length() > 20){
				isValid = false;
				this.setMessage("Your password must be between 6 and 20 characters in length.");
			} else if (this.isConfirmed() == false) {
				this.setMessage("Your password values do not match.");
				isValid = false;
			}
		}
		return isValid;
	}
	
	@Override
	protected void updateProfile() {
		if (profile != null) {
			profile.UserName = this.getUserName();
			profile.Password = this.getPassword();
			// When no e-mail is on file and the user name is an e-mail address, the user name
			// becomes the e-mail address and daily e-mail is switched on.
			if (Utilities.isNullOrEmpty(profile.Email) == true 
					&& Utilities.isEmailAddress(profile.UserName) == true){
				profile.Email = profile.UserName;
				profile.DailyEmail = true;
			}
		}
	}
}
