/*
 * Lists stores near the phone, near an entered postal code, or from a lookup with no location, and
 * offers actions on the store the user taps. onResume asks PhoneLocation for a fix through the
 * locationResult callback and then starts LoadStoreLocator. That task waits for the callback,
 * queries StoresByLocation and shows either the list or the postal code input. The search button
 * feeds zipCode back into a new load. Tapping a row sets selectedStore and opens the options menu,
 * whose items act on that store. The UI thread, the callback and the background task all share
 * coordinates, zipCode, stores and locationHasLoaded.
 */
package net.miredex.ui.store;

import android.accounts.NetworkErrorException;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.miredex.FestivalFoods.R;
import net.miredex.adapters.StoreLocatorAdapter;
import net.miredex.entities.PhoneLocation;
import net.miredex.entities.store.StoreLocation;
import net.miredex.entities.store.StoresByLocation;
import net.miredex.ui.base.GSN_Activity;
import net.miredex.ui.circular.CircularDisplay;
import net.miredex.ui.common.EditDialog;
import net.miredex.ui.common.IEditDialogListener;
import net.miredex.utilities.Constants;
import net.miredex.utilities.Network;
import net.miredex.utilities.Utilities;

/**
 * Provides a list display of stores.  The user is able to select a store
 * from the list and view more details or associated maps.
 */
public class StoreLocator extends GSN_Activity {

	// ---- Instance Variables
	private ListView lv_stores;
	/**
	 * Container of the postal code input, made visible in place of the list when a load finds no
	 * stores.
	 */
	private RelativeLayout rl_zipInput;
	private EditText et_zipInput;
	private Button btn_zipSearch;
	private StoreLocatorAdapter adapter;
	/**
	 * Set only by a row click and read by every menu action; while it is null,
	 * onOptionsItemSelected hands all items to the superclass.
	 */
	private StoreLocation selectedStore;
	private ProgressDialog loadingDialog;
	/**
	 * Result of the last getLocation request; when false, every finished load opens the postal
	 * code dialog.
	 */
	private boolean hasLocation = false;
	/**
	 * Set by the callback, even for a null location, and ends the wait loop in
	 * LoadStoreLocator.doInBackground.
	 */
	private boolean locationHasLoaded = false;
	private PhoneLocation phoneLocation = new PhoneLocation();
	/**
	 * Holds {latitude, longitude} from the last non-null fix, and stays null until one arrives.
	 */
	private double[] coordinates;
	/**
	 * Non-empty once a postal code is searched, and from then on it takes priority over
	 * coordinates in every load.
	 */
	private String zipCode;
	

	/**
	 * Callback given to PhoneLocation; it marks the location as loaded first so the waiting task
	 * can continue even when no fix arrived.
	 */
	private PhoneLocation.LocationResult locationResult =  new PhoneLocation.LocationResult() {
		@Override
		public void gotLocation(Location location) {
			try {
				locationHasLoaded = true;
				if (location != null) {
					coordinates = new double[]{location.getLatitude(), location.getLongitude()};
				}
			} catch (Exception ex) {
				Utilities.LogMessage(ex);
			}
		}
	};

	/**
	 * Replaced at the start of each background load, so a failed lookup leaves it empty.
	 */
	private ArrayList<StoreLocation> stores = null;

	// ---- Overrides
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		super.setContentView(R.layout.storelocator);
		try {
			super.setSubHeaderText("Store Locator");

			Constants.putDebug("View", "store.StoreLocator");

			// Set the instance values.
			lv_stores = (ListView) findViewById(R.id.storelocator_lv_stores);
			rl_zipInput = (RelativeLayout) findViewById(R.id.storelocator_rl_addressInput);
			et_zipInput = (EditText) findViewById(R.id.storelocator_et_zipInput);
			btn_zipSearch = (Button) findViewById(R.id.storelocator_btn_zipSearch);
			
			// The button reuses the dialog handler, so typed and dialog-entered postal codes take
			// the same path.
			btn_zipSearch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new LoadStoresAddressHandler().onSaveClick(Utilities.getValue(et_zipInput));					
				}
			});

			// With items unable to take focus, row clicks reach the list's item click listener.
			lv_stores.setItemsCanFocus(false);
			lv_stores.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			lv_stores.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					// Relies on the adapter tagging each row view with a ViewHolder that carries
					// its store.
					StoreLocatorAdapter.ViewHolder holder = (StoreLocatorAdapter.ViewHolder) view.getTag();
					selectedStore = holder.store;
					adapter.setStore(holder.store);
					// Opens the options menu right away so the actions for the picked store appear
					// without a menu key press.
					showMenu();
				}
			});

			// Validate that we have a network connection, display a message to the user if there
			// is no network connectivity.  We can still store the selected store even without a 
			// network.
			if (!Network.isConnected(getApplicationContext())) {
				// Only a warning; setup continues and the load still runs on resume.
				Toast.makeText(this, Constants.NetworkUnavailableError, Toast.LENGTH_LONG).show();
			}
			
		} catch (Exception ex) {
			Utilities.LogMessage(ex);
			// The error alert's button listener does nothing.
			AlertDialog dialog = getAlertDialog(new View.OnClickListener() {
				@Override
				public void onClick(View button) {
				}
			});
			dialog.show();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// On Resume we can get the phones location to load the stores.  A user can override this
		// using a menu option.  We will also bind the best phone location provider that we can
		// find at this time.  This will speed up the use of the current location feature.
		if (coordinates == null) {
			// Requested only while no coordinates are known, so a return to the activity reuses an
			// earlier fix; the store load below runs on every resume.
			hasLocation = phoneLocation.getLocation(getApplicationContext(), locationResult);			
		}

		// Now load the store information.
		new LoadStoreLocator().execute(this);
	}

	// ---- Methods
	protected void showMenu() {
		openOptionsMenu();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		Boolean result = super.onPrepareOptionsMenu(menu);

		// Clearing and re-inflating each time the menu opens lets the email item's enabled state
		// follow the current selection.
		menu.clear();
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.storelocator_menu, menu);

		MenuItem item = menu.findItem(R.id.menu_storelocator_email);
		// Disabled when no store is picked or the picked store has no email address.
		item.setEnabled(selectedStore != null && !Utilities.isNullOrEmpty(selectedStore.Email));

		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		if (selectedStore != null) {
			switch (menuItem.getItemId()) {
				case R.id.menu_storelocator_email: 
					if (selectedStore != null && !Utilities.isNullOrEmpty(selectedStore.Email)) {
						// ACTION_SEND with an EXTRA_EMAIL array passes the store address to a mail
						// app, with the chain name in the subject.
						Intent sendEmail = new Intent(Intent.ACTION_SEND);
						sendEmail.setType("text/html");
						sendEmail.putExtra(Intent.EXTRA_EMAIL, new String[] {selectedStore.Email});
						sendEmail.putExtra(Intent.EXTRA_SUBJECT, Constants.ChainName + " Contact Us");
						startActivity(sendEmail);
					}
					return true;
				case R.id.menu_storelocator_directions:
					Utilities.LogMessage("begin menu getdirections");

					// ---- Try to get directions
					hasLocation = phoneLocation.getLocation(this, locationResult);

					// A provider with no fix yet gives no coordinates either
					if (!hasLocation || coordinates == null) {
						// We cannot get location so display the address input page
						EditDialog edit = new EditDialog(this, new LocationAddressHandler(), "");
						edit.setTitle(R.string.storeloator_addressinput);
						edit.setSaveButtonText("Find");
						edit.show();

						Utilities.LogMessage("menu getdirections no location");

						// Display a note to the user
						Toast.makeText(this, "Cannot get current phone location", Toast.LENGTH_SHORT).show();
						return true;
					} else {
						// We have a location, so launch the intent
						startDirectionsIntent(coordinates);
					}

					Utilities.LogMessage("end menu getdirections");
					return true;
				case R.id.menu_storelocator_map:
					// StoreMap reads the Location, StoreID and StoreName extras by these exact
					// keys.
					Intent intent = new Intent(this, StoreMap.class);
					intent.putExtra("Location", new double[]{selectedStore.getLatitude(), selectedStore.getLongitude()});
					intent.putExtra("StoreID", selectedStore.getStoreID());
					intent.putExtra("StoreName", selectedStore.getName());
					startActivity(intent);
					return true;
				// setDefault has no statements of its own, so it falls through; both items make
				// the store current and primary and then open its circular.
				case R.id.menu_storelocator_setDefault:
				case R.id.menu_storelocator_viewCircular:
					Utilities.LogMessage("Begin menu.ViewCircular");

					// The profile is loaded on first use, so it is never null here.
					if (profile == null) {
						profile = Constants.getProfile(getApplicationContext());
					}

					Constants.setCurrentStore(selectedStore);
					profile.setPrimaryStoreID(selectedStore.getStoreID());
					Constants.putDebug("StoreID", profile.getPrimaryStoreID());

					Intent circularIntent = new Intent(getApplicationContext(), CircularDisplay.class);
					circularIntent.putExtra("StoreID", selectedStore.StoreID);
					startActivity(circularIntent);
					return true;
				case R.id.menu_storelocator_phone:
					try {
						// ACTION_DIAL opens the dialer with the number filled in and does not
						// place the call; a failure such as having no dialer app only shows a
						// toast.
						Intent callIntent = new Intent(Intent.ACTION_DIAL, 
								Uri.parse("tel:" + selectedStore.getCleanPhoneNumber()));
						startActivity(callIntent);
					} catch (Exception ex) {
						Toast.makeText(getApplicationContext(), "Unable to open the Phone application.", Toast.LENGTH_LONG).show();
					}
					return true;
			}
		}

		// Reached when no store is selected or the item is not one of the cases above.
		return super.onOptionsItemSelected(menuItem);
	}

	/**
	 * Builds a maps URL from start and store coordinates: latlong {44.8, -91.5} gives
	 * saddr=44.8,-91.5, and daddr is then added from the selected store.
	 */
	private void startDirectionsIntent(double[] latlong) {
		// Now launch the intent
		String url = String.format("http://maps.google.com/maps?saddr=%s,%s", latlong[0], latlong[1]);

		if (selectedStore == null) {
			Utilities.LogMessage("store is null");
		}
		url += String.format("&daddr=%s,%s", selectedStore.getLatitude(), selectedStore.getLongitude());
		Utilities.LogMessage(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(intent);
	}

	/**
	 * Loads the stores for the entered postal code.
	 * 
	 */
	class LoadStoresAddressHandler implements IEditDialogListener {
		
		/**
		 * Hides the keyboard, stores the postal code and starts a fresh store load.
		 */
		@Override
		public void onSaveClick(String value) {
			Utilities.LogMessage("begin LocationAddressHandler");
			// Close the onscreen keyboard
			InputMethodManager inputManager = (InputMethodManager)
					getSystemService(Context.INPUT_METHOD_SERVICE);
			// Flags of 0 hide the keyboard however it was opened.
			inputManager.hideSoftInputFromWindow(et_zipInput.getApplicationWindowToken(), 0);

			// Set the value for our location variable
			zipCode = value;
			
			// A postal code entered here wins over the phone's coordinates in LoadStoreLocator.
			new LoadStoreLocator().execute(StoreLocator.this);
			
			
			Utilities.LogMessage("end LocationAddressHandler");
		}
		
		@Override
		public void onCancelClick() {
			// Do nothing here
		}

	}
	
	/**
	 * Handles the result from the address entry dialog for location lookup.
	 * 
	 */
	class LocationAddressHandler implements IEditDialogListener {

		@Override
		public void onSaveClick(String value) {
			Utilities.LogMessage("begin LocationAddressHandler");
			Utilities.LogMessage("LocationAddressHandler", "input: " + value);

			Geocoder geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());
			try {
				// Asks for at most one match, and the network-backed lookup can throw IOException.
				List<Address> addresses = geocoder.getFromLocationName(value, 1);

				if (Utilities.hasData(addresses)) {
					Address address = addresses.get(0);
					Utilities.LogMessage(String.format("Address Latitude: %s", address.getLatitude()));
					Utilities.LogMessage(String.format("Address Longitude: %s", address.getLongitude()));

					// The first match becomes the starting point of the directions.
					startDirectionsIntent(new double[]{ address.getLatitude(), address.getLongitude() });
				} else {
					Toast.makeText(getBaseContext(), "Unable to find location", Toast.LENGTH_LONG).show();
				}
			} catch (IOException ex) {
				Toast.makeText(getApplicationContext(), "Geolocation service unavaliable.", Toast.LENGTH_LONG).show();
				Utilities.LogMessage(ex);
			}

			Utilities.LogMessage("end LocationAddressHandler");
		}

		@Override
		public void onCancelClick() {
		}	
	}

	/**
	 * Runs on every resume and every postal code search, showing a progress dialog while
	 * StoresByLocation is queried in the background.
	 */
	private class LoadStoreLocator extends AsyncTask<Context, Integer, Void> {
		String message;
		boolean showDialog = false;

		/**
		 * Created when the task is constructed; its button starts a new load with the context
		 * stored by the failed run's doInBackground.
		 */
		AlertDialog dialog = getAlertDialog(new View.OnClickListener() {
			@Override
			public void onClick(View button) {
				new LoadStoreLocator().execute(context);
			}
		});

		Context context = null; 

		@Override
		protected void onPreExecute() {
			// A progress dialog is shown on each run, and the shared field always points to the
			// latest one.
			loadingDialog = ProgressDialog.show(StoreLocator.this, "", "Loading, Please wait ...", true);				
		}

		@Override
		protected Void doInBackground(Context... params) {
			Utilities.LogMessage("Store Locator", "begin LoadStoreLocator.doInBackground()");

			try {
				// Reset first, so any failure below leaves an empty list and the postal code input
				// appears.
				stores = new ArrayList<StoreLocation>();
				context = params[0];

				// Makes up to 50 passes, starting a thread from Utilities on each pass, and stops
				// as soon as the location callback has set locationHasLoaded.
				for (int x = 0; x < 50; x++) {
					Thread thread = Utilities.getDataLoadingWaitThread();
					thread.start();
					if (locationHasLoaded) {
						break;
					}
				}

				Utilities.LogMessage("Store Locator", "doInBackground() - HasLocation: " + Boolean.toString(hasLocation));

				if (coordinates != null) {
					Utilities.LogMessage("Store Locator", 
							String.format("doInBackground() - Coordinates: %s,%s", Double.toString(coordinates[0]), Double.toString(coordinates[1])));
				}

				StoresByLocation loc;
				try {
					// Lookup order is the entered postal code first, then the coordinates, then
					// the constructor with no arguments.
					if (coordinates != null && coordinates.length > 0 && Utilities.isNullOrEmpty(zipCode)) {
						loc = new StoresByLocation(coordinates[0], coordinates[1]);
					} else if (!Utilities.isNullOrEmpty(zipCode)) {
							Utilities.LogMessage("Store Locator", "Postal Code: " + zipCode);
							loc = new StoresByLocation(zipCode);
					} else {
						loc = new StoresByLocation();
					}
					
					// A NetworkErrorException is caught just below, so it leaves stores empty and
					// shows the postal code input instead of the retry alert.
					loc.populate(getApplicationContext());
					if (loc != null && Utilities.hasData(loc.getLocations())) {
						stores = loc.getLocations();
					}
				} catch (NetworkErrorException e) {
					Utilities.LogMessage("StoreLocator", e.getMessage());
				}

			} catch (Exception ex) {
				// Any other exception switches onPostExecute to the retry alert instead of the
				// list.
				showDialog = true;
			}

			Utilities.LogMessage("Store Locator", "end LoadStoreLocator.doInBackground()");
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			Utilities.LogMessage("Store Locator", "begin LoadStoreLocator.onPostExecute()");

			if (loadingDialog != null) {
				loadingDialog.cancel();
			}

			if (!Utilities.isNullOrEmpty(message)) {
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			}

			// Shown after every load while hasLocation is false, including loads started from a
			// postal code.
			if (!hasLocation) {
				// We cannot get location so display the address input page
				// displays by IEditDialogListener defined earlier in this file
				EditDialog edit = new EditDialog(context, new LoadStoresAddressHandler(), "");
				edit.setTitle(R.string.storeloator_addressinput);
				edit.setSaveButtonText("Find");
				edit.show();
			}

			if (showDialog && dialog != null) {
				dialog.show();
			} else {
				// With no stores, the list is hidden and the postal code input is shown so the
				// user can search by code.
				if (!Utilities.hasData(stores)) {
					lv_stores.setVisibility(View.GONE);
					rl_zipInput.setVisibility(View.VISIBLE);

					Utilities.LogMessage("Store Locator", "end LoadStoreLocator.onPostExecute() - No Stores");
				} else {
					lv_stores.setVisibility(View.VISIBLE);
					rl_zipInput.setVisibility(View.GONE);					

					// A new adapter is built on every load, from the latest stores and the
					// profile.
					adapter = new StoreLocatorAdapter(
							getBaseContext(), stores, profile);
					lv_stores.setAdapter(adapter);
					Utilities.LogMessage("Store Locator", "end LoadStoreLocator.onPostExecute()");
				}
			}
		}
	}

}
