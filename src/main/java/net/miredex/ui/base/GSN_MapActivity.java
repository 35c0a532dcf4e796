/*
 * Gives map screens a shared header (home and shopping-list buttons, subtitle, store label,
 * item-count badge) above each subclass's own layout, and keeps that header current. onCreate
 * loads an empty layout through the superclass, finds the header views and the contentView
 * container, and the overridden setContentView then inflates subclass layouts into that container,
 * so subclasses call it after super.onCreate. On each resume GetStore and UpdateShoppingListCount
 * load the profile, store and shopping list off the UI thread and refresh the header in
 * onPostExecute. The add and remove tasks change the cached shopping list, send the change to
 * ShoppingListAPI when online, then run an optional callback and refresh the badge.
 */
package net.miredex.ui.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.MapActivity;

import net.miredex.FestivalFoods.R;
import net.miredex.Home;
import net.miredex.entities.Profile;
import net.miredex.entities.shoppinglist.IShoppingListItem;
import net.miredex.entities.shoppinglist.ShoppingList;
import net.miredex.entities.shoppinglist.ShoppingListAPI;
import net.miredex.entities.shoppinglist.ShoppingListItem;
import net.miredex.entities.store.Store;
import net.miredex.entities.store.StoreUtilities;
import net.miredex.ui.shoppinglist.ManageShoppingList;
import net.miredex.utilities.Constants;
import net.miredex.utilities.Network;
import net.miredex.utilities.Utilities;

public class GSN_MapActivity extends MapActivity {

	protected Button home;
	protected Button managelist;
	protected TextView subTitle;
	protected TextView storeDisplay;
	protected TextView shoppingListItemCount;
	protected Store store;
	protected Profile profile;
	private RelativeLayout contentView;
	
	/**
	 * Set once in onCreate from Network.isConnected; true means no connection was found when the
	 * screen was created.
	 */
	protected Boolean isNetworkFaulted = false;

	/**
	 * Once hideShoppingListButton sets this, every later UpdateShoppingListCount keeps the badge
	 * invisible, whatever the list holds.
	 */
	private boolean hideShoppingListCount = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try{
		
			//have to force this to load for this.setContentView to actually work right
			super.setContentView(R.layout.empty_linearlayout);
			
			hideShoppingListCount = false;
			
	        home = ((Button) findViewById(R.id.header_btn_home));
			managelist = ((Button) findViewById(R.id.header_btn_managelist));
			subTitle = ((TextView) findViewById(R.id.header_txt_subtitle));
			storeDisplay = ((TextView)findViewById(R.id.header_txt_storedisplay));
			shoppingListItemCount = ((TextView)findViewById(R.id.header_txt_shoppinglistitemcount));

			// The store label starts shown only when a store is already cached; GetStore sets its
			// final visibility once the profile is loaded.
			if (Constants.getCurrentStore() != null){
				storeDisplay.setVisibility(View.VISIBLE);
			}
			
			// Subclass layouts are inflated into this container, so it must be found before any
			// subclass calls setContentView.
			contentView = (RelativeLayout) findViewById(R.id.contentView);		

			isNetworkFaulted = !Network.isConnected(this.getApplicationContext());
			if (isNetworkFaulted)
				this.getAlertDialog().show();

			managelist.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					Intent myIntent = new Intent(v.getContext(), ManageShoppingList.class);
					startActivity(myIntent);
				}
			});
			
			home.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					Intent myIntent = new Intent(v.getContext(), Home.class);
					startActivity(myIntent);
				}
			});
			
			this.setShoppingListItemCount();
		}
		catch (Exception e){
			// Any failure while wiring the header is logged and reported with the same
			// no-connection dialog.
			Utilities.LogMessage(e);
			this.getAlertDialog().show();
		}
	}
	
	public void onResume(){
		super.onResume();
		// Both tasks run on every resume, so changes made on other screens reach the header when
		// the user comes back.
		new GetStore().execute(getApplicationContext());	
		new UpdateShoppingListCount().execute(getApplicationContext());	
	}
	
	@Override
	protected void onRestart(){
		new GetStore().execute(getApplicationContext());	
		super.onRestart();
	}
	
	protected void signOut(){
		// Does nothing until GetStore has loaded a profile.
		if (profile != null){
			profile.signOut(this.getApplicationContext());
			Toast.makeText(this.getApplicationContext(), "You have been signed out.", Toast.LENGTH_LONG).show();
		}
	}
	
	protected void setShoppingListItemCount(){
		new UpdateShoppingListCount().execute(getApplicationContext());	
	}
	
	protected void setStore(){
		new GetStore().execute(getApplicationContext());	
	}

	protected void hideStoreInfo(){
		storeDisplay.setText("");
		storeDisplay.setVisibility(View.GONE);
	}
	
	protected void hideHomeButton(){
		home.setVisibility(View.GONE);
	}
	
	protected void hideShoppingListButton(){
		managelist.setVisibility(View.INVISIBLE);
		// Sets the flag as well as hiding the badge, so later count refreshes cannot show it
		// again.
		hideShoppingListCount = true;
		shoppingListItemCount.setVisibility(View.GONE);
	}

	protected void setSubHeaderText(String value){
		if (subTitle != null)
			subTitle.setText(value);
	}
	
	/**
	 * Builds the no-connection dialog, then replaces its Retry action with one that calls
	 * listener.onClick(null) in place of onResume; with a null listener, Retry only closes the
	 * dialog.
	 */
	protected AlertDialog getAlertDialog(View.OnClickListener listener){

		AlertDialog.Builder builder = getAlertDialogBuilder();
		
		builder.setPositiveButton("Retry",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						if (listener != null)
							listener.onClick(null);
					}
				});


		return builder.create();
	}
	
	protected AlertDialog getAlertDialog(){
		AlertDialog.Builder builder = getAlertDialogBuilder();		

		return builder.create();
	}

	/**
	 * Callback the shopping-list tasks run in onPostExecute, on the UI thread, once the background
	 * change is done.
	 */
	protected abstract class AsyncTaskOptions {
		public abstract void Execute();
	}

	/**
	 * Retry reruns onResume, which reloads the store and the item count; Cancel only closes the
	 * dialog.
	 */
	private AlertDialog.Builder getAlertDialogBuilder(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Warning: No Connection!");
		builder.setMessage(Constants.NetworkUnavailableMessage);
		builder.setPositiveButton("Retry",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						onResume();
					}
				});
		builder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		
		return builder;
	}

		
	
	/**
	 * Deletes an item from the cached shopping list in the background, then runs Options and
	 * refreshes the badge.
	 */
	public class RemoveShoppingListItem extends AsyncTask<IShoppingListItem,Integer,ShoppingListItem>{

		public AsyncTaskOptions Options;

		@Override
		protected ShoppingListItem doInBackground(IShoppingListItem... params
		) {
				
			// The entry is found by ID and type before the passed object is removed, so the API
			// delete and the returned value use that entry.
			IShoppingListItem item = params[0];
			ShoppingList list = Constants.getShoppingList(getApplicationContext());
			ShoppingListItem slItem;
			
			slItem = list.findItem((int)item.getItemID(), item.getItemTypeID());
			list.removeItem(item);
			
			// Offline, the delete is not sent to the API, but the local removal still happens.
			if(Network.isConnected(getApplicationContext()))
				ShoppingListAPI.DeleteShoppingListItem(slItem,list.getProfileID(),getApplicationContext());

			list.removeItem(slItem);
			// The changed list is written back so later getShoppingList calls see the removal.
			Constants.setShoppingList(list);	
			
			// Null when no entry matched the item's ID and type.
			return slItem;

		}
		
        @Override
        protected void onPostExecute(ShoppingListItem item) {
        	if (Options != null)
        		Options.Execute();
        	
			setShoppingListItemCount();
        }
	}
	
	/**
	 * Adds an item to the cached shopping list, or raises the quantity of the entry with the same
	 * ID and type, then saves it through the API when online.
	 */
	public class AddUpdateShoppingListItem extends AsyncTask<IShoppingListItem,Integer,ShoppingListItem>{

		public AsyncTaskOptions Options;

		private ShoppingList list; 
		
		@Override
		protected ShoppingListItem doInBackground(IShoppingListItem... params) {
			ShoppingListItem slItem = null;
			
			try {
				IShoppingListItem item = params[0];
				list = Constants.getShoppingList(getApplicationContext());
				slItem = list.findItem((int)item.getItemID(), item.getItemTypeID());
				
				if (slItem != null){
					int quantity = slItem.getQuantity();
					// E.g. an entry with quantity 2 plus an item with quantity 3 becomes 5; no
					// second entry is added.
					slItem.setQuantity(quantity + item.getQuantity());
				}
				else {				
					list.addItem(item,getApplicationContext());
					// Looked up again so the saved and returned value is the list's own entry, not
					// the object passed in.
					slItem = list.findItem((int)item.getItemID(), item.getItemTypeID());
				}
				
				if(Network.isConnected(getApplicationContext()))
					ShoppingListAPI.SaveShoppingListItem(slItem,list.getProfileID(),getApplicationContext());
			}
			catch (Exception ex){
								
			}
			
			// Any exception is swallowed, so this returns whatever slItem held at that point,
			// possibly null, and the caller sees no error.
			return slItem;
		}
		
        @Override
        protected void onPostExecute(ShoppingListItem item) {
        	if (Options != null)
        		Options.Execute();
        	
			setShoppingListItemCount();
        }
	}
	
	/**
	 * Loads the profile and the store in the background and writes them to the shared profile and
	 * store fields, then updates the store label.
	 */
	public class GetStore extends AsyncTask<Context, Integer, Store> {

		@Override
		protected Store doInBackground(Context... params) {
			try {
				profile = Constants.getProfile(getApplicationContext());
			} catch (Exception ex) {}
			store = Constants.getCurrentStore();
			// With no profile (its load threw) the cached store, or none, stays.
			if (profile != null
					&& (store == null || profile.getPrimaryStoreID() > 0)) {
				// E.g. a cached store with a primary store ID of 0 keeps the cached store; a
				// primary ID of 12 loads store 12 even if another store is cached.
				store = StoreUtilities.getStore(profile.getPrimaryStoreID(),
						params[0]);				
			}
			return store;
		}

		protected void onPostExecute(Store store) {
			if (storeDisplay != null) {
				// A store with a StoreID of 0 or less is treated as no store and hides the label.
				if (store != null && store.StoreID > 0 ){
					storeDisplay.setText("Store: " + store.getDisplayName());
					// The slide-in plays only when the label goes from hidden to shown, not on
					// every refresh.
					if (storeDisplay.getVisibility() == View.GONE){
						Animation an = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_from_top);							
						storeDisplay.startAnimation(an);
					}
					storeDisplay.setVisibility(View.VISIBLE);
				}
				else
					storeDisplay.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Reads the cached shopping list off the UI thread and sets the badge's text, visibility and
	 * animation from its item count.
	 */
	private class UpdateShoppingListCount extends AsyncTask<Context,Integer,ShoppingList> {

		@Override
		protected ShoppingList doInBackground(Context... params
		) {
			Context c = params[0];
			return Constants.getShoppingList(c);
			
		}
		
        @Override
        protected void onPostExecute(ShoppingList result) {
        	if (hideShoppingListCount){
        		shoppingListItemCount.setVisibility(View.INVISIBLE);
        	}
        	else {
            	// E.g. a list with 3 items shows "3"; a null or empty list hides the badge and
            	// resets it to "0".
            	if (result != null && Utilities.hasData(result.Items)){
            		int numOfItems = result.Items.size();
            		shoppingListItemCount.setText(Integer.toString(numOfItems));
            		shoppingListItemCount.setBackgroundResource(R.anim.shoppinglist_glow);
            		
            		// A badge that was hidden grows into view; one already visible replays its
            		// glow so the new count stands out.
            		switch (shoppingListItemCount.getVisibility()){
            		case View.INVISIBLE:
            		case View.GONE:
                		//play grow effect
                		Animation an = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.grow_from_topright_to_bottomleft);
                		shoppingListItemCount.startAnimation(an);
                		break;
            		default:
                		// glow effect
                		AnimationDrawable animationdrawable = (AnimationDrawable)shoppingListItemCount.getBackground(); 
                		// Stopping first makes start restart the glow from its first frame even
                		// while it is still running.
                		animationdrawable.stop();
                		animationdrawable.start();        	
            		}
            		shoppingListItemCount.setVisibility(View.VISIBLE);
            	}
            	else {
            		shoppingListItemCount.setVisibility(View.INVISIBLE);
            		shoppingListItemCount.setText("0");
            	}        		
        	}
        }
	}

	/**
	 * Inflates into contentView in place of replacing the window's content, so the shared header
	 * stays above every subclass layout.
	 */
	@Override
	public void setContentView(int layoutResID) {
		LayoutInflater inflater = (LayoutInflater) this.getBaseContext()
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		inflater.inflate(layoutResID, contentView);						
	}
	

	/**
	 * MapActivity requires this; no route is shown on these maps.
	 */
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
}
