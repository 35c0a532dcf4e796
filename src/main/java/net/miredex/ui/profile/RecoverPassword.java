/*
 * Asks the service to recover the password for a typed user name. A button press starts a worker
 * thread that calls Profile.recoverPassword and posts updateUi, which shows the result and closes
 * the progress dialog. Cancelling the dialog interrupts the thread and frees the button for a new
 * request, and a result from a replaced thread is dropped.
 */
package net.miredex.ui.profile;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import net.miredex.FestivalFoods.R;
import net.miredex.entities.Profile;
import net.miredex.ui.base.GSN_Activity;
import net.miredex.utilities.Constants;
import net.miredex.utilities.Utilities;

public class RecoverPassword extends GSN_Activity implements View.OnClickListener,
		DialogInterface.OnCancelListener {
	/**
	 * Volatile so the worker sees the reference that onClick replaced; recoverPassword compares
	 * against it to tell a stale request from the current one.
	 */
	private volatile Thread backgroundThread;
	private ProgressDialog progressDialog;
	private Profile profile;

	// UI Controls
	private TextView tv_message;
	private EditText txt_username;
	private Button btn_recover;

	// UI Messages
	private String message;
	private Handler handler;
	/**
	 * Set by onClick and cleared by updateUi or onCancel, all on the UI thread; it blocks a second
	 * request while one is running.
	 */
	private boolean isRecovering = false;

	public RecoverPassword() {
		handler = new Handler();
	}

	private Runnable recoverPassword = new Runnable() {
		public void run() {
			recoverPassword(getApplicationContext());
		}
	};

	private Runnable updateUi = new Runnable() {
		public void run() {
			tv_message.setText(message);

			if (progressDialog != null) {
				progressDialog.cancel();
			}

			isRecovering = false;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.recoverpassword);

	    setSubHeaderText("Recover Password");
	    Constants.putDebug("View", "profile.RecoverPassword");

		// bind UI controls
		tv_message = (TextView) findViewById(R.id.recoverpassword_tv_message);
		txt_username = (EditText) findViewById(R.id.recoverpassword_txt_username);
		btn_recover = (Button) findViewById(R.id.recoverpassword_btn_recover);

		if (btn_recover != null) {
			btn_recover.setOnClickListener(this);
		}
		
		profile = Constants.getProfile(getApplicationContext());
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.recoverpassword_btn_recover:
			if (!isRecovering) {
				isRecovering = true;

				progressDialog = ProgressDialog.show(v.getContext(), "",
						"Recovering Password, Please Wait...", true, true, this);

				backgroundThread = new Thread(recoverPassword);
				backgroundThread.start();
			}

			break;
		}
	}
	
	private String getUserName(){
		String userName = null;
		
		// get user name
		Editable e = txt_username.getEditableText();
		if (e != null) {
			userName = e.toString();
		}
		
		// A null result here means no user name was given, which recoverPassword reports instead
		// of calling the service.
		userName = Utilities.getNull(userName);
		
		return userName;
	}

	private void recoverPassword(Context context) {
		// get user name
		String userName = getUserName();

		if (profile != null && userName != null) {
			String result = profile.recoverPassword(userName, context);
			// A request cancelled and since followed by another leaves the screen to that one.
			if (Thread.currentThread() != backgroundThread)
				return;
			message = result;
		} 
		else {
			// No request is made without a user name, and this path posts updateUi without the
			// stale-thread check.
			message = "Please specify a User name.";
		}

		handler.post(updateUi);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Interruption only signals the thread. If the request still finishes before another one
		// starts, updateUi later overwrites the "Request Canceled." message.
		if (backgroundThread != null && backgroundThread.isAlive()) {
			backgroundThread.interrupt();
			message = "Request Canceled.";
			tv_message.setText(message);
			isRecovering = false;
		}
	}
}
