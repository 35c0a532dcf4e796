/*
 * Shows the account menu: one list of entries for a signed-in user, and a sign-in or register list
 * otherwise. onCreate starts a thread that reloads the stored profile from the service with its
 * saved credentials. That thread then posts initialize to the handler, which rebuilds the list and
 * the message from the profile held by Constants. Tapping an entry starts that entry's activity
 * and tells it whether the user is signed out.
 */
package net.miredex.ui.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import net.miredex.FestivalFoods.R;
import net.miredex.adapters.LinkAdapter;
import net.miredex.entities.Profile;
import net.miredex.ui.Link;
import net.miredex.ui.base.GSN_Activity;
import net.miredex.utilities.Constants;
import net.miredex.utilities.Utilities;

/**
 * This screen provides an index of options that can be managed by the user.
 *
 */
public class ManageProfile extends GSN_Activity implements AdapterView.OnItemClickListener {
	/**
	 * Entries offered to a signed-in user.
	 */
	private static final Link[] ELEMENTS = new Link[]{
		new Link(R.string.manageaccount_label, 0, ManageAccount.class, 0),
		new Link(R.string.manageemail_label, 0, ManageEmail.class, 1),
		new Link(R.string.contactinformation_label, 0, ContactInformation.class, 2), 
		new Link(R.string.managestore_label, 0, ManageStore.class, 3),
		new Link(R.string.dietarypreferences_label, 0, DietaryPreferences.class, 4),
	};
	/**
	 * Entries offered when no one is signed in.
	 */
	private static final Link[] NEW_ELEMENTS = new Link[]{
		new Link(R.string.signin_label, 0, SignIn.class, 0),
		new Link(R.string.manageaccount_label_register, 0, ManageAccount.class, 1), 
	};
	
    private ListView lv_index;
    private TextView tv_message;
    private LinkAdapter adapter;
    private String message;
    private Profile profile;
    /**
     * Kept so onResume can tell whether the refresh is still running.
     */
    private Thread refreshThread = null;
    /**
     * Created while the activity is constructed, so its posts run on the main thread's looper; the
     * refresh worker uses it to hand initialize back to the UI.
     */
    private Handler handler = new Handler();
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.manageprofile);
        this.setSubHeaderText("Manage Account");
		Constants.putDebug("View", "profile.ManageProfile");
		
        lv_index = (ListView)this.findViewById(R.id.manageprofile_lv_index);
        tv_message = (TextView)this.findViewById(R.id.manageprofile_tv_message);
        
        refreshThread = new Thread(refreshProfile);
        // The refresh asks the service, so it runs on its own thread; the menu is built when it ends.
        refreshThread.start();
    }
    
    @Override
	public void onResume() {
		super.onResume();
		// While the refresh thread runs, the menu waits for it; once it has finished, every resume
		// rebuilds the menu from the current profile.
		if (refreshThread == null || !refreshThread.isAlive())
			this.initialize();
	}
    
    private void refreshProfile() {
		Context context = this.getApplicationContext();
    	// Reads the stored profile; a signed-out profile is left as it is.
    	profile = Constants.getProfile(context);
	    if (profile.signedIn) {
    		Profile newProfile = profile.getProfile(profile.UserName, profile.Password, context);
    		// A null reply, or one carrying a message, counts as a failed sign-in and ends the
    		// stored session; otherwise the fresh profile replaces the old one and is signed in.
    		if (newProfile == null || Utilities.isNullOrEmpty(newProfile.getMessage()) == false) {
    			profile.signOut(context);
    		}
	    	else {
	    		profile = newProfile;
	    		profile.signIn(context);
	    	}
	    }
    }
    
    private void initialize() {
    	Context context = this.getApplicationContext();
    	// Reads the profile again through Constants rather than using the field, so it reflects
    	// any sign-in or sign-out made by refreshProfile.
    	this.profile = Constants.getProfile(context);
	    if (profile.signedIn) {
	    	adapter = new LinkAdapter(ELEMENTS, R.layout.linkitem_horizontal, context);
	    	message = String.format("You are signed in as %s", profile.UserName);
	    }
	    else {
	    	adapter = new LinkAdapter(NEW_ELEMENTS, R.layout.linkitem_horizontal, context);
	    	message = "You are not signed into an account.";
	    }
	    if (lv_index != null) {
	        lv_index.setAdapter(adapter);
	        lv_index.setOnItemClickListener(this);
	    }
    	if (tv_message != null) {
    		tv_message.setText(message);
    	}
    }
	
    private Runnable initializeProfile = new Runnable() {
    	public void run() { initialize(); }
    };
    
    private Runnable refreshProfile = new Runnable() {
    	public void run() { 
    		refreshProfile();  
    		handler.post(initializeProfile);
    	}
    };

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (adapter != null) {
			Link element = adapter.getItem(position);
			if (element != null) {
				Class<?> clazz = element.getActivityClass();		
				Intent intent = new Intent(view.getContext(), clazz);
				// The extra is true when the user is signed out, which is the case whenever the
				// SignIn or register entries are shown.
				intent.putExtra(ProfileActivity.PARAMETER_NAME, !profile.signedIn);
				this.startActivity(intent);
			}
		}
    }
}
