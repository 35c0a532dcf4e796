/*
 * Signs the user in: the sign-in button runs signIn on a worker thread, which asks the current
 * profile for the account matching the typed credentials and, on success, stores and signs in the
 * returned profile. updateUi then runs on the UI thread through the handler, showing the message
 * and either opening Home or revealing the recover-password button. The other buttons open
 * RecoverPassword, or ManageAccount in registration mode when the user is not signed in.
 */
package net.miredex.ui.profile;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import net.miredex.FestivalFoods.R;
import net.miredex.Home;
import net.miredex.entities.Profile;
import net.miredex.ui.base.GSN_Activity;
import net.miredex.utilities.Constants;
import net.miredex.utilities.Utilities;

public class SignIn extends GSN_Activity implements View.OnClickListener {
	// user data
	private Profile profile;

	// UI controls
	private Button btn_SignIn;
	private Button btn_RecoverPassword;
	private Button btn_register;
	private TextView tv_Message;
	private EditText txt_UserName;
	private EditText txt_Password;

	// UI messaging
	private ProgressDialog progressDialog;
	private String message;
	private boolean isLoggingIn = false;
	/**
	 * Created with the activity on the UI thread, so updateUi, posted from the login thread, runs
	 * there.
	 */
	private Handler handler = new Handler();
	/**
	 * Set by signIn: true for any failure and false only on success; updateUi uses it to choose
	 * between revealing recovery and going to Home.
	 */
	private boolean displayRecoverPassword = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.signin);
		setSubHeaderText(getString(R.string.signin_label));
	    Constants.putDebug("View", "profile.SignIn");

		profile = Constants.getProfile(getApplicationContext());
		
		// bind controls
		btn_SignIn = (Button) findViewById(R.id.signin_btn_signin);
		
		if(btn_SignIn != null){
			btn_SignIn.setOnClickListener(this);
		}
		
		btn_RecoverPassword = (Button) findViewById(R.id.signin_btn_recoverpassword);
		
		if(btn_RecoverPassword != null){
			btn_RecoverPassword.setOnClickListener(this);
		}
		
		btn_register = (Button) findViewById(R.id.signin_btn_register);
		
		if(btn_register != null){
			btn_register.setOnClickListener(this);
		}
		
		tv_Message = (TextView) findViewById(R.id.signin_tv_message);
		txt_UserName = (EditText) findViewById(R.id.signin_txt_username);
		txt_Password = (EditText) findViewById(R.id.signin_txt_password);

		// determine login status
		if (profile != null && profile.signedIn) {
			message = "You are currently logged in as " + profile.UserName + ".";
			tv_Message.setText(message);
		}
	}
	
	private String getUserName() {
		return getText(txt_UserName);
	}

	private String getPassword() {
		return getText(txt_Password);
	}

	/**
	 * A missing control or a null Editable gives null before Utilities.getNull is applied.
	 */
	private String getText(EditText control) {
		String text = null;

		if (control != null) {
			Editable e = control.getEditableText();

			if (e != null) {
				text = e.toString();
			}
		}

		return Utilities.getNull(text);
	}

	private void signIn() {
		String userName = getUserName();
		String password = getPassword();

		// The generic failure message stays unless the server answers with a message: a
		// refused sign-in leaves it on the asking profile, not on a returned one.
		message = "The user name or password value you have provided is incorrect. Please try again.";
		displayRecoverPassword = true;
		Profile p = profile.getProfile(userName, password, getApplicationContext());

		if (p != null) {			
			// Success needs both a user name and no message on the returned profile; a returned
			// profile with neither keeps the generic failure text.
			if (p.UserName != null
					&& p.getMessage() == null) {
				//valid user profile successfully loaded
				Constants.setProfile(p, getApplicationContext());
				
				profile = p;
				profile.signIn(getApplicationContext());
				
				displayRecoverPassword = false;
				message = "You are now logged in as " + profile.UserName + "." ;				
			} 
			else if (p.getMessage() != null) {
				message = p.getMessage();
			}		
		} 
		else if (profile.getMessage() != null) {
			message = profile.getMessage();
		}
	}
	
	private void recoverPassword(Context context){
		Intent i = new Intent(context, RecoverPassword.class);
		startActivity(i);
	}
	
	private Runnable login = new Runnable() {
		public void run() {
			signIn();

			handler.post(updateUi);
		}
	};

	private Runnable updateUi = new Runnable() {
		public void run() {
			
			if (progressDialog != null) {
				progressDialog.cancel();
			}

			isLoggingIn = false;
			
			tv_Message.setText(message);

			// Failure keeps the user on this screen with the recover-password button shown;
			// success leaves for Home.
			if (displayRecoverPassword) {
				showRecoverPassword();	
			}
			else{
				Intent i = new Intent(getApplicationContext(), Home.class);
				startActivity(i);
			}
		}
	};

	private void showRecoverPassword() {
        if (btn_RecoverPassword != null) {
            btn_RecoverPassword.setVisibility(View.VISIBLE);
        }	
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.signin_btn_signin:
				progressDialog = ProgressDialog.show(v.getContext(), "",
						"Signing In, Please Wait...", true);
	
				// Prevents a second login thread from starting while one runs; updateUi clears the
				// flag.
				if (!isLoggingIn) {
					isLoggingIn = true;
	
					Thread loginThread = new Thread(login);
					loginThread.start();
				}
				break;
	
			case R.id.signin_btn_recoverpassword:
				recoverPassword(v.getContext());
				break;
	
			case R.id.signin_btn_register:
				Intent i = new Intent(v.getContext(), ManageAccount.class);
				// True only for a signed-out user, so ManageAccount starts the registration chain;
				// a signed-in user gets it as a plain edit screen.
				i.putExtra(ProfileActivity.PARAMETER_NAME, !profile.signedIn);
				startActivity(i);
				break;
		}		
	}
}
