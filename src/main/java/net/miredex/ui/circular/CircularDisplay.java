/*
 * Lists the circular types for a store, or opens a single circular's items directly when only one
 * type has items. onCreate takes the store ID from the launching intent or the profile and sends
 * the user to StoreLocator when none is usable; otherwise UpdateShoppingListAndProfile aligns the
 * shopping list and the profile with the current store. Each onResume shows a progress dialog and
 * runs LoadCirculars, which builds the rows and closes the dialog. The StoreID field and the
 * profile are shared by these steps and both tasks.
 */
package net.miredex.ui.circular;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.miredex.FestivalFoods.R;
import net.miredex.adapters.CircularDisplayAdapter;
import net.miredex.entities.circular.CircularPageSummary;
import net.miredex.entities.circular.StoreCircularSummary;
import net.miredex.entities.shoppinglist.ShoppingList;
import net.miredex.entities.store.Store;
import net.miredex.ui.base.GSN_Activity;
import net.miredex.ui.shoppinglist.OwnItemDisplay;
import net.miredex.ui.store.StoreLocator;
import net.miredex.utilities.Constants;
import net.miredex.utilities.Utilities;

public class CircularDisplay extends GSN_Activity {
	private ProgressDialog loadingDialog;
	private ListView lv_items;
	/**
	 * Store whose circulars are loaded; set from the intent or profile and overwritten by onResume
	 * and UpdateShoppingListAndProfile.
	 */
	private Integer StoreID;
	private boolean isReloadBackToHome = false;
	private boolean isOnlyOneCircular = false;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.circulardisplay);
		lv_items = (ListView)findViewById(R.id.circulardisplay_lv_items);
		hideStoreInfo();
		
		try{
			Constants.putDebug("View", "circular.CircularDisplay");
			setSubHeaderText("Circulars");
			Bundle extras = getIntent().getExtras();
			// Bundle.getInt gives 0 when the key is absent, so such an intent skips the profile
			// lookup and, at the StoreID < 1 check, opens StoreLocator.
			if (extras != null)
				StoreID = extras.getInt("StoreID");

			// A negative ID asks for the profile's primary store.
			if (StoreID < 0){
				if (profile == null){
					profile = Constants.getProfile(this.getApplicationContext());
				}
				StoreID = profile.getPrimaryStoreID();
			}

			if (StoreID < 1)
				startActivity(new Intent(getApplicationContext(), StoreLocator.class));
			else
				new UpdateShoppingListAndProfile().execute(new Context[]{getApplicationContext()});
		}
		catch (Exception e){
			Utilities.LogMessage(e);
			getAlertDialog().show();
		}
	}
	
	public void onResume()
	{
		super.onResume();
        Utilities.LogMessage("CircualrDisplay begin onResume");

        // LoadCirculars cancels the dialog on each of its paths.
        loadingDialog = ProgressDialog.show(CircularDisplay.this, "", "Loading, Please wait ...", true);

        try{
	        if (profile == null){
	        	profile = Constants.getProfile(this.getApplicationContext());
				// Only a positive primary store ID replaces the current one.
				if (profile != null && profile.getPrimaryStoreID() > 0)
					StoreID = profile.PrimaryStoreID;
			}
	        new LoadCirculars().execute(new Context[]{getApplicationContext()});
        }
		catch (Exception e)
		{
			Utilities.LogMessage(e);
			this.getAlertDialog().show();
		}
        
        Utilities.LogMessage("CircualrDisplay begin onResume");
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		// Once this screen has been paused, e.g. by opening the single circular, the next load
		// that finds one circular finishes this activity, so Back from that circular leaves this
		// screen instead of reopening the circular.
		isReloadBackToHome = true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Cleared first so the inflated items never stack on ones already in the menu.
		menu.clear();
		android.view.MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.circulardisplay, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_circulardisplay_changestore:
			startActivity(new Intent(getApplicationContext(), StoreLocator.class));
			return true;
		case R.id.menu_circulardisplay_addownitem:
			startActivity(new Intent(getApplicationContext(), OwnItemDisplay.class));
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private class LoadCirculars extends AsyncTask<Context, Integer, Context> {
		
		private ArrayList<CircularPageSummary> circularPages = new ArrayList<CircularPageSummary>();
		private StoreCircularSummary summary;
		private List<CircularPageSummary> items = null;
		private ArrayList<CircularTypeLink> displayItems = new ArrayList<CircularTypeLink>();

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Context doInBackground(Context... params) {
			Context context = params[0];
			
			try
	        {

				// On failure summary stays null, and onPostExecute then shows the list with no
				// rows.
				summary = new StoreCircularSummary(StoreID).populate(context);
	        }
	        catch (Exception e)
	        {
	        	Utilities.LogMessage("Error Loading StoreCircularSummary");
				Utilities.LogMessage(e);
	        }
	        finally
	        {
	        	items = null;
	        }
			return context;
		}

		@Override
		protected void onPostExecute(Context context) {
			Utilities.LogMessage("Begin Load Circulars PostExecute");
			
			circularPages = new ArrayList<CircularPageSummary>();
			
			if (summary != null)
			{

				if (summary.getPages() != null && summary.getPages().size() > 0)
				{
					//build distinct circular types
					items = summary.getDistinctByType();
					if (items != null && items.size() > 0){
					
						// E.g. type A with 5 items and type B with none give rows A and B plus the
						// all-items row, but circularPages holds only A, so A opens directly.
						for(CircularPageSummary cps : items) {
							int totalSize = summary.getItemCountByType(cps.getCircularTypeID());
							
							// Every type gets a row, even one with no items; only circularPages is
							// filtered by count.
							displayItems.add(new CircularTypeLink(cps.getCircularTypeID(),
									cps.getCircularType(),cps.getSmallImageUrl(),
									cps.getItemCount()));
							// Only show nodes that have items
							if (totalSize > 0)
							{
								circularPages.add(cps);
							}
						}
					}
					//build all items
					if (summary.getItemCount() > 0){
						// The all-items row is added when the store has any items at all, with a
						// fixed count of 1.
						CircularTypeLink allItemsLink = new CircularTypeLink();
						allItemsLink.setTitleTextID(R.string.allcircularitems_title);
						allItemsLink.setItemCount(1);
						displayItems.add(allItemsLink);
					}					
				}
				else
				{
					// A store with no pages ends the screen at once, closing the progress dialog
					// first.
					Toast.makeText(getBaseContext(), "There are currently no ad pages available for this store.", Toast.LENGTH_LONG).show();
					if (loadingDialog != null)
						loadingDialog.cancel();
					finish();
					return;
				}
			}
			
			// Zero types with items, or more than one, show the list.
			if(circularPages == null || circularPages.size() != 1)
			{

				lv_items.setVisibility(View.VISIBLE);
				lv_items.setAdapter(new CircularDisplayAdapter(getBaseContext(),displayItems));
				
				if (loadingDialog != null)
					loadingDialog.cancel();
				
				Utilities.LogMessage("End Load Circulars PostExecute");
				
			}
			else
			{
				Utilities.LogMessage("There is only 1 Circular");
				Utilities.LogMessage("isReloadBackToHome: " + isReloadBackToHome);
				
				isOnlyOneCircular = true;
				
				// isOnlyOneCircular is always true here, so only isReloadBackToHome decides
				// between finishing and opening the circular.
				if (isOnlyOneCircular && isReloadBackToHome){

					if (loadingDialog != null)
						loadingDialog.cancel();
					
					finish();
				}
				else {
					if (loadingDialog != null)
						loadingDialog.cancel();
					
					Intent circularItemDisplayIntent = new Intent(getApplicationContext(), CircularItemDisplay.class);
					// The single circular is opened by its type ID, with the type name for
					// display.
					circularItemDisplayIntent.putExtra("CircularTypeID", circularPages.get(0).CircularTypeID);
					circularItemDisplayIntent.putExtra("CircularDisplayType", circularPages.get(0).getCircularType());
					startActivity(circularItemDisplayIntent);
				}
			}
		}
	}
	
	/**
	 * Points StoreID and the shopping list's store number at the current store, then saves StoreID
	 * as the profile's primary store.
	 */
	private class UpdateShoppingListAndProfile extends 	AsyncTask<Context, Integer, Context> {

		private Boolean success;

		@Override
		protected Context doInBackground(Context... params) {
			Context c = params[0];
			try {
				Store store = Constants.getCurrentStore();
				// When there is no current store, the list keeps its store number.
				if (store != null && store.getStoreID() > 0)
					StoreID = store.StoreID;

					// The profile is loaded here when onCreate did not need it.
					if (profile == null)
					{
						profile = Constants.getProfile(getApplicationContext());
					}
					ShoppingList list = Constants.getShoppingList(getApplicationContext());
					// The list is changed and saved only when its store number differs from the
					// current store's.
					if (store != null && list.getStoreNumber() != store.StoreNumber) {
						list.setStoreNumber(store.StoreNumber);
						Constants.setShoppingList(list);
					}
					success = true;
			} catch (Exception ex) {
				Utilities.LogMessage(ex);
				success = false;
			}

			return c;
		}

		protected void onPostExecute(final Context context) {
			if (success) {
				// StoreID becomes the profile's primary store and the profile is cached before
				// setStore runs.
				profile.PrimaryStoreID = StoreID;
				profile.cache(context);
				setStore();
			} else {
				// Retry reruns this task with the same context.
				AlertDialog dialog = getAlertDialog(new View.OnClickListener() {
					public void onClick(View v) {
						new UpdateShoppingListAndProfile()
								.execute(new Context[] { context });
					}
				});
				dialog.show();
			}
		}
	}

}
