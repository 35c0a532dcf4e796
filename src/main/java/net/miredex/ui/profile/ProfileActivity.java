/*
 * Base for the profile screens: each resume loads the stored profile on a worker thread and hands
 * it to subclasses through bindProfile, and the save button runs validate, updateProfile and then
 * a save on another worker thread. Results reach the UI thread through handler posts of the
 * Runnable fields, which share the profile and message fields. With the registration flag, a
 * successful save opens the next screen of the sign-up chain; without it, the screen finishes.
 */
package net.miredex.ui.profile;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.net.HttpURLConnection;

import net.miredex.FestivalFoods.R;
import net.miredex.entities.Profile;
import net.miredex.ui.base.GSN_Activity;
import net.miredex.utilities.Constants;
import net.miredex.utilities.Utilities;

public class ProfileActivity extends GSN_Activity implements View.OnClickListener {
	/**
	 * Created with no explicit looper while the activity is built on the UI thread, so the
	 * Runnables posted here from worker threads run on the UI thread.
	 */
	protected Handler handler;
	public Profile profile;
	protected String message;
	protected Button btn_signin;
	protected Button btn_save;
	protected TextView tv_title;
	protected TextView tv_message;
	protected ProgressDialog progressDialog;

	public static String PARAMETER_NAME = "Registration";
	protected boolean register = false;
	protected Thread saveThread;
	/**
	 * Read by getProfile: while false, a loaded profile is stored but bindProfile is not posted,
	 * which leaves loadControls to bind it.
	 */
	protected boolean onCreateComplete = false;

	public ProfileActivity() {
		this.handler = new Handler();
	}

	protected Runnable displayMessage = new Runnable() {
		public void run() {
			setMessage(message);
		}
	};
	
	/**
	 * Runs on saveThread and saves only when the edited profile differs from the stored one. An
	 * unchanged or null profile leaves errorMessage null, which onProfileSaved treats as success.
	 */
	protected Runnable saveProfile = new Runnable() {
		public void run() {
			String errorMessage = null;
			if (profile != null) {
				Profile currentProfile = Constants
						.getProfile(getApplicationContext());
				if (!profile.equals(currentProfile)) {
					profile = profile.saveProfile(getApplicationContext());
					errorMessage = profile.getMessage();
				}
			}

			onProfileSaved(errorMessage);
		}
	};

	/**
	 * Called on the save thread, so view work is posted. The handler runs posts in order, so
	 * toggleSignIn can append the sign-in request to message before displayMessage shows it; for
	 * example, a 400 status on a signed-out profile shows the error followed by the sign-in
	 * prompt.
	 */
	protected void onProfileSaved(String errorMessage) {
		handler.post(removeUpdateProgress);
		if (!Utilities.isNullOrEmpty(errorMessage)) {
			//an error occurred trying to save the profile
			message = errorMessage;
			
			if(!profile.signedIn){
				//if the user is NOT signed in
				handler.post(toggleSignIn);				
			}			
			
			handler.post(displayMessage);
		} 
		else{
			//profile saved successfully
			profile.signIn(getApplicationContext());
			profile = new Profile(profile);
			
			message = "Your preferences have been saved.";
			
			if (register) {
				handler.post(goToNextStep);			
			} 
			else{
				finish();
			}			
		}
	}

	protected Runnable removeUpdateProgress = new Runnable() {
		public void run() {
			if (progressDialog != null) {
				progressDialog.cancel();
			}
		}
	};

	protected Runnable goToNextStep = new Runnable() {
		public void run() {
			startActivity(getNextStep());
		}	
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only an intent with the Registration extra set to true enables registration mode, which
		// relabels the save button and sends a successful save on to the next step.
		register = getIntent().getBooleanExtra(PARAMETER_NAME, false);
	}

	@Override
	public void onResume(){
		super.onResume();
		// The profile may be asked of the service, so it loads on its own thread.
		Thread t = new Thread(getProfile);
		t.start();
	}
	
	protected Runnable getProfile = new Runnable() {
		public void run() {			
			Profile myProfile = Constants.getProfile(getApplicationContext());
			
			// A signed-out profile that still holds a user name is exchanged for the anonymous
			// profile, which also becomes the stored profile.
			if (!myProfile.signedIn && myProfile.UserName != null) {
				//if the user is NOT signed in, but has an account
				myProfile = myProfile.getAnonymousProfile(getApplicationContext());

				//store the anonymous profile as the current profile
				Constants.setProfile(myProfile, getApplicationContext());
			}			

			profile = new Profile(myProfile);

			if (profile != null && onCreateComplete) {
				handler.post(bindProfile);				
			}
		}	
	};

	protected Runnable bindProfile = new Runnable() {
		public void run() {
			bindProfile(profile);		
		}
	};
	
	protected void bindProfile(Profile p) {
		//default behavior
		//no action
	}

	/**
	 * Basic field validation
	 * @return true if the fields are valid
	 */
	protected boolean validate() {
		// The base version returns false, so the save button does nothing unless a subclass
		// overrides this.
		return false;
	}

	protected Runnable toggleSignIn = new Runnable() {
		public void run() {
			if (btn_signin != null) {
				if (profile.signedIn) {
					//if the user is signed in
					btn_signin.setVisibility(View.GONE);
				} 
				else{
					//if the user is NOT signed in
					btn_signin.setVisibility(View.VISIBLE);
					
					// A 400 status adds the sign-in prompt to the error text, and displayMessage,
					// posted after this, shows the combined text.
					if(profile.getStatusCode() == HttpURLConnection.HTTP_BAD_REQUEST){
						//bad request: ask the user to sign in
						message = message + " " + getString(R.string.profileactivity_signinrequest);
					}
				}						
			}
		}
	};

	/**
	 * Called before the profile is saved
	 */
	protected void updateProfile() {
		//default behavior
		//no action
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.profileactivity_btn_save:
				if (validate()) {
					progressDialog = ProgressDialog.show(v.getContext(), "",
							"Updating your profile, please wait...");
					saveProfile();
				}
	
				break;
	
			case R.id.profileactivity_btn_signin:
				startActivity(new Intent(v.getContext(), SignIn.class));
				break;
		}	
	}

	protected void loadControls() {
		tv_title = (TextView) findViewById(R.id.profileactivity_tv_title);
		tv_message = (TextView) findViewById(R.id.profileactivity_tv_message);

		btn_save = (Button) findViewById(R.id.profileactivity_btn_save);
		
		if (btn_save != null) {
			btn_save.setOnClickListener(this);

			if (register) {
				btn_save.setText(R.string.profileactivity_done_registration);
			}
		}

		btn_signin = (Button) findViewById(R.id.profileactivity_btn_signin);

		if (btn_signin != null) {
			btn_signin.setOnClickListener(this);
		}

		// Covers the case where getProfile finished before the controls were loaded.
		if (profile != null) {
			bindProfile(profile);		
		}
	}

	public void setTitle(String value) {
		if (tv_title != null) {
			tv_title.setText(value);
		}
	}

	public void setMessage(String value) {
		if (tv_message != null) {
			tv_message.setText(value);
		}
	}

	public void saveProfile() {
		// Presses are ignored while an earlier save is still running. updateProfile runs first, on
		// the calling thread, so a subclass can move field values into profile before the worker
		// reads it.
		if (saveThread == null || !saveThread.isAlive()) {
			updateProfile();
			saveThread = new Thread(saveProfile);
			saveThread.start();
		}
	}
	
	private Intent getNextStep(){
		Intent i = null;
		
		if(this.getClass() == ManageAccount.class){
			i = new Intent(getApplicationContext(), ManageEmail.class);
		}
		else if (this.getClass() == ManageEmail.class){
			i = new Intent(getApplicationContext(), ContactInformation.class);
		}
		else if (this.getClass() == ContactInformation.class){
			i = new Intent(getApplicationContext(), ManageStore.class);
		}
		else if(this.getClass() == ManageStore.class){
			i = new Intent(getApplicationContext(), DietaryPreferences.class);
		}
		
		
		// Each step before the last carries the Registration flag, so the next screen stays in the
		// chain. The match uses exact classes, so DietaryPreferences, subclasses and every other
		// screen lead to ManageProfile without the flag.
		if(i != null){
			//there are more steps to complete
			i.putExtra(PARAMETER_NAME, true);
		}
		else{
			//current step is the last step
			i = new Intent(getApplicationContext(), ManageProfile.class);
		}
		
		return i;
	}
	
}
