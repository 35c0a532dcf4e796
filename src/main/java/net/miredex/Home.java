/*
 * Builds the home screen as a grid of link tiles backed by a LinkAdapter, starting with four fixed
 * tiles. Each resume runs three AsyncTasks that load the profile, mobile promotions and consumer
 * alerts off the UI thread. On the UI thread, they then add, replace or remove the sign-in, promo
 * and alerts tiles, each matched by its label string id. The options menu switches between sign-in
 * and sign-out items from the inherited profile field. Tapping a tile maps its label to the
 * activity to start.
 */
package net.miredex;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import net.miredex.FestivalFoods.R;
import net.miredex.adapters.LinkAdapter;
import net.miredex.entities.Profile;
import net.miredex.entities.alert.AlertUtilities;
import net.miredex.entities.alert.ConsumerAlerts;
import net.miredex.entities.store.Store;
import net.miredex.staticcontent.StaticContents;
import net.miredex.staticcontent.StaticPageType;
import net.miredex.ui.Link;
import net.miredex.ui.alerts.Alerts;
import net.miredex.ui.base.GSN_Activity;
import net.miredex.ui.circular.CircularDisplay;
import net.miredex.ui.profile.ManageProfile;
import net.miredex.ui.profile.SignIn;
import net.miredex.ui.recipe.Recipes;
import net.miredex.ui.shoppinglist.SavedLists;
import net.miredex.ui.staticcontent.StaticContentDisplay;
import net.miredex.ui.store.StoreLocator;
import net.miredex.utilities.Constants;
import net.miredex.utilities.Network;
import net.miredex.utilities.Utilities;

public class Home extends GSN_Activity implements AdapterView.OnItemClickListener {

	private GridView gv_home;
	private LinkAdapter adapter;
	private TextView tv_welcome;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.home);
		try {
			Utilities.LogMessage("begin home().oncreate");
			Constants.putDebug("View", "Home");
			// The fourth argument differs per tile: 0 to 3 here, and 4, 5 and 6 for the alerts,
			// sign-in and promo tiles added later.
			Link[] links = {
				new Link(R.string.circulars_label, R.drawable.homeicon_storecircular, CircularDisplay.class, 0),
				new Link(R.string.storelocator_label, R.drawable.homeicon_storelocator, StoreLocator.class, 1),
				new Link(R.string.recipes_label, R.drawable.homeicon_recipes, Recipes.class, 2),
				new Link(R.string.savedlists_label, R.drawable.homeicon_savedlists, SavedLists.class, 3)
			};
	
			gv_home = (GridView)findViewById(R.id.home_gv_home);
			tv_welcome = (TextView)findViewById(R.id.home_tv_welcome);
			
			// The adapter is created even if the grid is missing, so the async tasks started in
			// onResume still have a list to update.
			adapter = new LinkAdapter(links, R.layout.linkitem_vertical, getApplicationContext());
			if (gv_home != null) {
				gv_home.setAdapter(adapter);
				gv_home.setOnItemClickListener(this);
			}
			
			setSubHeaderText("Home");
			hideHomeButton();
			Utilities.LogMessage("end home().oncreate");
		} catch (Exception ex) {
			Utilities.LogMessage(ex);
			// Any exception during setup is logged and the base class's alert dialog is shown.
			getAlertDialog().show();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The tasks rerun on every resume so the welcome text, promo and alerts tiles pick up
		// sign-in or content changes made elsewhere.
		new GetProfileDisplay().execute(getApplicationContext());
		new GetMobilePromotions().execute(getApplicationContext());
		new GetAlerts().execute(getApplicationContext());
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// This runs each time the menu is shown, so clearing first keeps the sign-in and sign-out
		// items from piling up.
		menu.clear();
		MenuInflater menuInflater = getMenuInflater();
		
		// Reads the profile field inherited from GSN_Activity. The profile loaded by
		// GetProfileDisplay only goes to setProfileDisplay and is not stored here.
		if (this.profile != null && this.profile.signedIn) {
			menuInflater.inflate(R.menu.home_menu_signout, menu);
		} else {
			menuInflater.inflate(R.menu.home_menu_signin, menu);
		}
		
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.menuitem_signin:
            	Intent signIn = new Intent(getApplicationContext(), SignIn.class);
            	startActivity(signIn);
            	handled = true;
                break;
            case R.id.menuitem_manageaccount:
            	Intent manageAccount = new Intent(getApplicationContext(), ManageProfile.class);
            	startActivity(manageAccount);
            	handled = true;
                break;
            case R.id.menuitem_about:
            	Intent about = new Intent(getApplicationContext(), About.class);
            	startActivity(about);
            	handled = true;
                break;
            case R.id.menuitem_signout:
                super
                	.signOut();
                // Passes the inherited profile as it stands after signOut. If that profile is null
                // or not signed in, the welcome text is hidden and the sign-in tile is restored.
                this.setProfileDisplay(profile);
            	handled = true;
                break;
            default:
            	handled = super.onOptionsItemSelected(item);
            	break;
        }
        return handled;
	}
	
	private void setProfileDisplay(Profile profile) {
		tv_welcome.setVisibility(View.GONE);
		Link signInLink = new Link(R.string.signin_label, R.drawable.homeicon_signin, SignIn.class, 5);
		if (profile != null && !Utilities.isNullOrEmpty(profile.Email) && profile.signedIn) {
			String name = "";
			if (!Utilities.isNullOrEmpty(profile.FirstName)) {
				name = profile.FirstName;
			} else {
				name = profile.Email;
			}
			if (!Utilities.isNullOrEmpty(name)) {
				tv_welcome.setText("Welcome " + name);
				tv_welcome.setVisibility(View.VISIBLE);
				adapter.removeItem(R.string.signin_label);
				adapter.notifyDataSetChanged();
			}
		} else {
			tv_welcome.setVisibility(View.GONE);
			// Removing before adding keeps exactly one sign-in tile, however many times onResume
			// reruns this.
			adapter.removeItem(R.string.signin_label);
			adapter.addItem(signInLink);
			adapter.notifyDataSetChanged();
		}
	}
	
	private class GetAlerts extends AsyncTask<Context, Integer, ConsumerAlerts> {

		@Override
		protected ConsumerAlerts doInBackground(Context... params) {
			ConsumerAlerts results = null;
			// When offline, null is returned, and onPostExecute then removes the alerts tile.
			if (Network.isConnected(params[0])) {
				results = AlertUtilities.getAlerts(params[0]);
			}
			return results;
		}
		
		@Override
		protected void onPostExecute(ConsumerAlerts result) {
			if (result != null && Utilities.hasData(result.Alerts)) {
				// Saves the fetched alerts locally, then rebuilds the tile with the alert count.
				// For example, three alerts pass 3 as the last argument.
				AlertUtilities.setLocalAlerts(result);
				if (adapter != null) {
					Link alerts = new Link(R.string.alerts_label, R.drawable.homeicon_alert, Alerts.class, 4, result.Alerts.size());
					alerts.setAnimationId(Link.AnimationType.AlertCount, R.anim.grow_from_topright_to_bottomleft);
					adapter.removeItem(R.string.alerts_label);
					adapter.addItem(alerts);
					adapter.notifyDataSetChanged();
				}
			} else {
				adapter.removeItem(R.string.alerts_label);
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	private class GetProfileDisplay extends AsyncTask<Context, Void, Profile> {

		@Override
		protected Profile doInBackground(Context... params) {
			// Loads the profile on a worker thread. onPostExecute hands it to setProfileDisplay on
			// the UI thread.
			return Constants.getProfile(params[0]);
		}
		
		@Override
		protected void onPostExecute(Profile profile) {
			setProfileDisplay(profile);
		}
	}
	
	private class GetMobilePromotions extends AsyncTask<Context, Void, StaticContents> {

		@Override
		protected StaticContents doInBackground(Context... params) {
			StaticContents items = null;
			try {
				// A failing populate is logged and returns null, which onPostExecute treats like
				// no data and removes the promo tile.
				items = (new StaticContents(StaticPageType.MobilePromotion)).populate(params[0]);
			} catch (Exception ex) {
				Utilities.LogMessage(ex);
			}
			return items;
		}
		
		@Override
		protected void onPostExecute(StaticContents items) {
			int homePromoboxResId = R.string.home_mobileDeals;
			if (items != null && items.hasData()) {
				// The promo tile carries the number of promotion items, taken from the length of
				// the items array.
				Link link = new Link(homePromoboxResId, R.drawable.homeicon_mobile, StaticContentDisplay.class, 6, items.getItems().length);
				adapter.removeItem(homePromoboxResId);
				adapter.addItem(link);
				adapter.notifyDataSetChanged();
			} else {
				adapter.removeItem(homePromoboxResId);
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		if (adapter != null) {
			Link link = adapter.getItem(position);
			if (link != null) {
				try {
					Intent intent;
					if (link.getTextId() == R.string.circulars_label) {
						Store currentStore = Constants.getCurrentStore();
						// A missing store, or a StoreID below 1, counts as no store chosen, so the
						// user is sent to the store locator instead of the circular.
						if (currentStore == null || currentStore.StoreID < 1) {
							intent = new Intent(getApplicationContext(), StoreLocator.class);
						} else {
							intent = new Intent(getApplicationContext(), CircularDisplay.class);
						}
						// StoreID is attached whenever a store object exists, including when it
						// routes to the locator with an id below 1.
						if (currentStore != null) {
							intent.putExtra("StoreID", Constants.getCurrentStore().getStoreID());
						}
					} else if (link.getTextId() == R.string.home_mobileDeals) {
						intent = new Intent(getApplicationContext(), link.getActivityClass());
						// The promo tile's activity learns which static page type to show through
						// the StaticPageType.HANDLE extra.
						intent.putExtra(StaticPageType.HANDLE, StaticPageType.MobilePromotion.toString());
					} else {
						intent = new Intent(getApplicationContext(), link.getActivityClass());
					}
					startActivity(intent);
				}
				catch (Exception ex) {
					Utilities.LogMessage(ex);
				}
			}
		}
		
	}

}
