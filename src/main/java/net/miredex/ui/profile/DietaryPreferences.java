/*
 * Shows the chain's dietary preference list and edits the profile's food exclusions text. onCreate
 * starts a thread that loads the preferences and posts bindPreferences through handler, which
 * hands the list to a DietaryPreferenceAdapter on the handler's thread. Only the exclusions field
 * is read by bindProfile and written by updateProfile, and validate accepts everything.
 */
package net.miredex.ui.profile;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import net.miredex.FestivalFoods.R;
import net.miredex.adapters.DietaryPreferenceAdapter;
import net.miredex.entities.Profile;
import net.miredex.utilities.Constants;
import net.miredex.utilities.Utilities;

public class DietaryPreferences extends ProfileActivity {
	private ListView lv_preferences;
	private EditText txt_exclude;

	/**
	 * Written by the loader thread and read by bindPreferences after the post; the name is fully
	 * qualified because this activity shares its simple name.
	 */
	private net.miredex.entities.DietaryPreferences  preferences;
	
	/** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dietarypreferences);
        setSubHeaderText(this.getString(R.string.dietarypreferences_label));
		Constants.putDebug("View", "profile.DietaryPreferences");
		lv_preferences = (ListView) this.findViewById(R.id.dietarypreferences_lv_preferences);
		txt_exclude = (EditText) this.findViewById(R.id.dietarypreferences_txt_exclude);
		
		Thread thread = new Thread(getPreferences);
		thread.start();
		
        loadControls();
        onCreateComplete = true;
	}
	
	private Runnable getPreferences = new Runnable() {
		public void run() {
			// The result is posted whatever it is, including null.
			preferences = new net.miredex.entities.DietaryPreferences().populate(getApplicationContext());
			handler.post(bindPreferences);
		}
	};
	
	private Runnable bindPreferences = new Runnable() {
		public void run() {
			bindPreferences();
		}
	};
	
	private void bindPreferences() {
		DietaryPreferenceAdapter adapter = new DietaryPreferenceAdapter(this, preferences);
		lv_preferences.setAdapter(adapter);
	}

	private String getExclude() {
		return Utilities.getValue(txt_exclude);
	}
	
	private void setExclude(String value) {
		Utilities.setValue(txt_exclude, value);
	}

	@Override
	protected void updateProfile() {
		if (profile != null) {
			profile.FoodExclusions = getExclude();
		}
	}

	@Override
	protected void bindProfile(Profile profile) {
		if (profile != null) {
			setExclude(profile.FoodExclusions);
		}
	}

	@Override
	protected boolean validate() {
    	// No check applies to the exclusions text, so saving is never blocked here.
    	return true;
    }
	    
	@Override
    public void setMessage(String value) {
    	super.setMessage(value);
		Toast.makeText(getBaseContext(), value, Toast.LENGTH_LONG).show();
    }
}
