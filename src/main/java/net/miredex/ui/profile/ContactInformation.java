/*
 * Edits a profile's name, address, state, phone number and SMS setting through a form. bindProfile
 * copies profile values into the fields, updateProfile copies them back, and validate checks only
 * the phone number. The state spinner needs two lists loaded on background threads: the chain's
 * states and its stores. Each loader posts a callback through handler, and only the callback that
 * finds the other list already present builds the spinner. The state field remembers the wanted
 * abbreviation, so a value set before the spinner exists is applied once the spinner is bound.
 */
package net.miredex.ui.profile;

import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import net.miredex.FestivalFoods.R;
import net.miredex.entities.ChainStates;
import net.miredex.entities.Profile;
import net.miredex.entities.State;
import net.miredex.entities.store.Store;
import net.miredex.entities.store.StoreLocator;
import net.miredex.utilities.Constants;
import net.miredex.utilities.Utilities;

public class ContactInformation extends ProfileActivity {
	private EditText txt_firstname;
	private EditText txt_lastname;
	private EditText txt_primaryaddress;
	private EditText txt_secondaryaddress;
	private EditText txt_city;
	private EditText txt_postalcode;
	private EditText txt_phonenumber;
	private Spinner ddl_state;
	private CheckBox cb_receive;
	
	/**
	 * Filled by the store loader thread; the first store's state is the fallback default when the
	 * profile gives none.
	 */
	private StoreLocator stores;
	/**
	 * Filled by the state loader thread; holds the list shown in the spinner and the index lookup
	 * used by setState.
	 */
	private ChainStates states;
	/**
	 * Abbreviation last asked for by setState or chosen in bindStates; kept so that a selection
	 * requested before the spinner has an adapter can still be applied by bindStates.
	 */
	private String state;

	/** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contactinformation);
        setSubHeaderText(this.getString(R.string.contactinformation_label));
		Constants.putDebug("View", "profile.ContactInformation");
		
        txt_firstname = (EditText) this.findViewById(R.id.contactinformation_txt_firstname);
        txt_lastname = (EditText) this.findViewById(R.id.contactinformation_txt_lastname);
        txt_primaryaddress = (EditText) this.findViewById(R.id.contactinformation_txt_primaryaddress);
        txt_secondaryaddress = (EditText) this.findViewById(R.id.contactinformation_txt_secondaryaddress);
        txt_city = (EditText) this.findViewById(R.id.contactinformation_txt_city);
        ddl_state = (Spinner) this.findViewById(R.id.contactinformation_ddl_state);
        txt_postalcode = (EditText) this.findViewById(R.id.contactinformation_txt_postalcode);
        txt_phonenumber = (EditText) this.findViewById(R.id.contactinformation_txt_phonenumber);
        cb_receive = (CheckBox) this.findViewById(R.id.contactinformation_cb_receive);

        // States and stores load on threads of their own; whichever finishes second binds the spinner.
        loadStates();
        loadStores();
        loadControls();
        // Set only after the views are found and the loaders have started.
        onCreateComplete = true;
	}
	
	@Override
	protected void bindProfile(Profile profile) {
		if (profile != null) {
	        setFirstName(profile.FirstName);
	        setLastName(profile.LastName);
	        setPrimaryAddress(profile.PrimaryAddress);
	        setSecondaryAddress(profile.SecondaryAddress);
	        setCity(profile.City);
	        setState(profile.State);
	        setPostalCode(profile.PostalCode);
	        // A stored phone number wins; otherwise the field is filled from the device's own line
	        // number, which can be null.
	        if (!Utilities.isNullOrEmpty(profile.Phone)) {
	        	setPhoneNumber(profile.Phone);
	        } else {
	        	TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
	        	String phone = manager.getLine1Number();
	        	// Drop the leading country code from an 11-digit number
	        	if (phone != null && phone.length() == 11) {
	        		phone = phone.substring(1);
	        	}
	        	setPhoneNumber(phone);
	        }
	        // The setting is kept as text, so a missing or unrecognized value leaves the box
	        // unchecked; only "true" in any letter case checks it.
	        boolean sms = "true".equalsIgnoreCase(profile.getSettingValue("ReceiveSMS"));
	        setReceiveSms(sms);
		}
	}
	
	@Override
	protected void updateProfile() {
		if (profile != null) {
			profile.FirstName = getFirstName();
			profile.LastName = getLastName();
			profile.PrimaryAddress = getPrimaryAddress();
			profile.SecondaryAddress = getSecondaryAddress();
			profile.City = getCity();
			profile.State = getState();
			profile.PostalCode = getPostalCode();
			profile.Phone = getPhoneNumber();
			// Written as "true" or "false", the same form bindProfile reads back.
			profile.setSettingValue("ReceiveSMS", Boolean.toString(getReceiveSms()));
		}
	}

	private Runnable getStores = new Runnable() {
		@Override
		public void run() {
			getStores();
		}
	};
	
	/**
	 * Runs on the handler's thread after the stores finish; it binds only if the states have
	 * already arrived, otherwise onStatesLoaded does it.
	 */
	private Runnable onStoresLoaded = new Runnable() {
		@Override
		public void run() {
			if (states != null)
				bindStates();
		}
	};
	
	/**
	 * A failure while loading stores leaves an empty store list, so the states still bind with no
	 * default state.
	 */
	private void getStores() {
		try {
			stores = new StoreLocator().populate(this.getApplicationContext());
		} catch (Exception e){}
		// A null result from populate is also replaced by an empty locator, so onStoresLoaded
		// always finds stores non-null.
		if (stores == null)
			stores = new StoreLocator();
		handler.post(onStoresLoaded);
	}
	
    @Override
    protected boolean validate() {
		String value = getPhoneNumber();
		boolean isValid = true;
		// An empty phone field passes; a filled one must satisfy isPhoneNumber, and a failure both
		// returns false and shows the message.
		if (!Utilities.isNullOrEmpty(value)){
			isValid &= Utilities.isPhoneNumber(value);
			if (!isValid) {
				String message = String.format("%s is not a valid phone number.", value);
				this.setMessage(message);
			}
		}
		return isValid;
    }
    
    @Override
    public void setMessage(String value) {
    	super.setMessage(value);
		// After passing the message to the superclass, also shows it as a long toast.
		Toast.makeText(getBaseContext(), value, Toast.LENGTH_LONG).show();
    }
	
	private void loadStores() {
		Thread thread = new Thread(getStores);
		thread.start();
	}
	
	private void loadStates() {
		Thread thread = new Thread(getStates);
		thread.start();
	}
	
	private Runnable onStatesLoaded = new Runnable() {
		@Override
		public void run() {
			if (stores != null)
				bindStates();
		}
	};
	
	private Runnable getStates = new Runnable() {
		@Override
		public void run() {
			states = new ChainStates().populate(getApplicationContext());
			// If populate returns null nothing is posted, and neither callback will bind the
			// spinner.
			if (states != null) 
				handler.post(onStatesLoaded);
		}
	};
	
	private void bindStates() {
	    // A new adapter starts on its first item, so the remembered state is applied again below.
	    ArrayAdapter<State> adapter = new ArrayAdapter<State>(this.getApplicationContext(), android.R.layout.simple_spinner_dropdown_item, states.ArrayOfState);
	    ddl_state.setAdapter(adapter);
	    // When no state was remembered and the first store reports one, that store's abbreviation
	    // becomes the selection.
	    if (state == null && stores != null && Utilities.hasData(stores.ArrayOfGenericStore)) {
	    	Store store = stores.ArrayOfGenericStore.get(0);
	    	state = store.getState();
	    }
	    if (state != null) {
	    	setState(state);
	    }
    }
    
	private String getFirstName() {
		return Utilities.getValue(txt_firstname);
	}

	private void setFirstName(String value) {
		Utilities.setValue(txt_firstname, value);
	}

	private String getLastName() {
		return Utilities.getValue(txt_lastname);
	}
	
	private void setLastName(String value) {
		Utilities.setValue(txt_lastname, value);
	}
	
	private String getPrimaryAddress() {
		return Utilities.getValue(txt_primaryaddress);
	}
	
	private void setPrimaryAddress(String value) {
		Utilities.setValue(txt_primaryaddress, value);
	}
	
	private String getSecondaryAddress() {
		return Utilities.getValue(txt_secondaryaddress);
	}
	
	private void setSecondaryAddress(String value) {
		Utilities.setValue(txt_secondaryaddress, value);
	}
	
	private String getCity() {
		return Utilities.getValue(txt_city);
	}
	
	private void setCity(String value) {
		Utilities.setValue(txt_city, value);
	}
	
	private String getPostalCode() {
		return Utilities.getValue(txt_postalcode);
	}
	
	private void setPostalCode(String value) {
		Utilities.setValue(txt_postalcode, value);
	}
	
	private String getPhoneNumber() {
		return Utilities.getValue(txt_phonenumber);
	}
	
	private void setPhoneNumber(String value) {
		Utilities.setValue(txt_phonenumber, value);
	}
	
	private String getState() {
		State state = (State)ddl_state.getSelectedItem();
		// Gives the selected item's abbreviation, or null when the spinner has no adapter or no
		// selection.
		return (state == null)?null:state.Abbreviation;
	}
	
	private void setState(String value) {
		// Recorded first, so bindStates can apply it later even when the states or the adapter are
		// not ready yet.
		state = value;
		if (states != null) {
			// A negative index leaves the current selection unchanged.
			int index = states.getIndex(state);
			if (index >= 0 && ddl_state.getAdapter() != null)
				ddl_state.setSelection(index);
		}
	}
	
	private boolean getReceiveSms() {
		return cb_receive.isChecked();
	}
	
	private void setReceiveSms(boolean value) {
		this.cb_receive.setChecked(value);
	}
}
