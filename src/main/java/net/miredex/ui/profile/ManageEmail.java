/*
 * Edits a profile's e-mail address and its daily e-mail choice. bindProfile copies both into the
 * form, validate checks the address only when one is entered, and updateProfile writes both back.
 */
package net.miredex.ui.profile;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.EditText;

import net.miredex.FestivalFoods.R;
import net.miredex.entities.Profile;
import net.miredex.utilities.Constants;
import net.miredex.utilities.Utilities;

public class ManageEmail extends ProfileActivity {
    EditText txt_email;
    CheckBox cb_email;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		Constants.putDebug("View", "profile.ManageEmail");
        this.setContentView(R.layout.manageemail);
        this.setSubHeaderText(this.getString(R.string.manageemail_label));
        txt_email = (EditText)this.findViewById(R.id.manageemail_txt_email);
        cb_email = (CheckBox)this.findViewById(R.id.manageemail_cb_email);
        loadControls();
        onCreateComplete = true;
    }
    
    private String getEmailAddress() {
    	String emailAddress = Utilities.getValue(txt_email);
    	// Null from the field becomes an empty string, so updateProfile stores "" rather than null
    	// and validate skips its format check.
    	return (emailAddress == null)?"":emailAddress;
    }
    
    private void setEmailAddress(String value) {
    	Utilities.setValue(txt_email, value);
    }
    
    private boolean getEmailSubscribe() {
    	return cb_email.isChecked();
    }
    
    private void setEmailSubscribe(boolean value) {
    	cb_email.setChecked(value);
    }
    
	@Override
	protected void bindProfile(Profile profile) {
		if (profile != null) {
			this.setEmailAddress(profile.Email);
			// With no address on file the box starts checked, so entering an address subscribes
			// unless the user unchecks it.
			if (Utilities.isNullOrEmpty(profile.Email) == true) {
				this.setEmailSubscribe(true);
			}
			else {
				this.setEmailSubscribe(profile.DailyEmail);
			}
		}
	}

	@Override
	protected void updateProfile() {
		if (profile != null) {
			profile.Email = this.getEmailAddress();
			profile.DailyEmail = this.getEmailSubscribe();
		}
	}
	
	@Override
	protected boolean validate() {
		boolean isValid = true;
		String emailAddress = this.getEmailAddress();
		// An empty address is accepted, which clears the stored one; a filled address must pass
		// isEmailAddress, or the save is refused with a message.
		if (Utilities.isNullOrEmpty(emailAddress) == false) {
			isValid &= Utilities.isEmailAddress(emailAddress);
			if (isValid == false) {
				String message = String.format("Your preferences could not be saved, %s is not a valid email address.", emailAddress);
				this.setMessage(message);
			}
		}
		
		return isValid;
	}
	
}
