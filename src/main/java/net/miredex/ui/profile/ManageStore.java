/*
 * Lets the user pick a primary store for the profile from a spinner. A background thread loads the
 * store list and posts bindStores through handler. bindStores fills the spinner and selects the
 * profile's current store, and updateProfile saves the selected store's ID.
 */
package net.miredex.ui.profile;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import net.miredex.FestivalFoods.R;
import net.miredex.entities.store.Store;
import net.miredex.entities.store.StoreLocator;
import net.miredex.utilities.Constants;

public class ManageStore extends ProfileActivity {
    private Spinner ddl_store;
    
	private StoreLocator stores;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.managestore);
        this.setSubHeaderText(this.getString(R.string.managestore_label));
		Constants.putDebug("View", "profile.ManageStore");
        
        ddl_store = (Spinner)findViewById(R.id.managestore_ddl_store);
        loadControls();
        
        Thread thread = new Thread(this.getStores);
    	thread.start();
    }

    @Override
    protected boolean validate() {
		return true;
    }
    
	@Override
	protected void updateProfile() {
		if (profile != null) {
			profile.setPrimaryStoreID(this.getStoreID());
			Constants.putDebug("StoreID", profile.getPrimaryStoreID());
		}
	}
    
    private Runnable getStores = new Runnable() {
		@Override
		public void run() {
			getStores();
		}
	};
	
	private Runnable onStoresLoaded = new Runnable() {
		@Override
		public void run() {
			bindStores();
		}
	};
	
	private void getStores() {
		try {
			stores = new StoreLocator().populate(this.getApplicationContext());
			// The post happens only when populate returns without throwing; after an exception the
			// spinner stays empty.
			handler.post(onStoresLoaded);
		} catch (Exception e){}
	}
    
	private int getStoreID() {
		// With nothing selected, such as before the stores load, the profile's existing ID is
		// kept, or 0 when there is no profile.
		int storeID = (profile == null)?0:profile.getPrimaryStoreID(); 
		Store store = (Store)ddl_store.getSelectedItem();
		return (store == null)?storeID:store.StoreID;
	}
	
	private void bindStores() {
		if (this.stores != null && this.stores.ArrayOfGenericStore != null) {
			ArrayAdapter<Store> adapter = new ArrayAdapter<Store>(this.getApplicationContext(), R.layout.managestore_spinner_item, this.stores.ArrayOfGenericStore);
    	    ddl_store.setAdapter(adapter);
    	    // A negative location leaves the spinner on its default selection.
    	    int location = this.stores.getLocation(profile.PrimaryStoreID);
    	    if (location >= 0)
    	    	ddl_store.setSelection(location);
		}
	}
}
