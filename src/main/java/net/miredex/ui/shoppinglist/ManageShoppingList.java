/*
 * Shows one shopping list as expandable groups, one per display category, with checked items
 * gathered in a final group. It lets the user check items, change quantities, remove items,
 * rename, clear or email the list, and open search or own-item screens. onCreate takes the list ID
 * from the intent extra or else the stored preference. onResume starts GetShoppingList, whose
 * onPostExecute calls setDisplay and expands every group. Row clicks and check changes record
 * selectedItem, which the options menu passes to increaseQuantity, decreaseQuantity or removeItem;
 * those run background tasks whose callbacks refresh the adapter or rebuild the display.
 */
package net.miredex.ui.shoppinglist;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Map;

import net.miredex.FestivalFoods.R;
import net.miredex.adapters.DisplayViewElementAdapter;
import net.miredex.entities.AsyncTaskOptions;
import net.miredex.entities.AsyncTaskParameters;
import net.miredex.entities.category.Category;
import net.miredex.entities.search.SearchType;
import net.miredex.entities.shoppinglist.AddUpdateShoppingListItem;
import net.miredex.entities.shoppinglist.IShoppingListItem;
import net.miredex.entities.shoppinglist.ShoppingList;
import net.miredex.entities.shoppinglist.ShoppingListAPI;
import net.miredex.entities.shoppinglist.ShoppingListItem;
import net.miredex.entities.shoppinglist.ShoppingListUtilities;
import net.miredex.ui.base.GSN_Activity;
import net.miredex.ui.common.EditDialog;
import net.miredex.ui.common.IDisplayViewElement;
import net.miredex.ui.common.IEditDialogListener;
import net.miredex.ui.search.GenericSearchDisplay;
import net.miredex.utilities.Constants;
import net.miredex.utilities.Preferences;
import net.miredex.utilities.Utilities;

public class ManageShoppingList extends GSN_Activity {
	private DisplayViewElementAdapter adapter;
	/**
	 * The list being shown; null until the first load, then set by GetShoppingList, by clearing,
	 * and by removeItem's callback.
	 */
	private ShoppingList list = null;
	/**
	 * ID of the list to show; doInBackground loads this ID whenever the cached list has a
	 * different one.
	 */
	private int ShoppingListID;
	/**
	 * Shared by GetShoppingList and LoadShoppingListEmail: each task shows it before its work and
	 * cancels it when done.
	 */
	private ProgressDialog loadingDialog;
	
	private TextView tv_title;
	private ExpandableListView lv_list;
	
	/**
	 * Item the options menu acts on; set by row clicks and check changes, and null when the lookup
	 * found no match.
	 */
	private ShoppingListItem selectedItem;
	
	private static final int CONTEXTMENU_SEARCH = 0;
	private static final int CONTEXTMENU_ADDOWNITEM = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		super.setContentView(R.layout.managelist);
		setSubHeaderText("Manage List");
		
		Constants.putDebug("View", "shoppinglist.ManageList");
		
		// The inherited header button is relabelled to open the context menu built in
		// onCreateContextMenu, which needs the registerForContextMenu call further down.
		managelist.setText("Options");
		managelist.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openContextMenu(v);
			}
		});
		
		lv_list = (ExpandableListView)findViewById(R.id.managelist_lst_shoppinglist);
		tv_title = (TextView) findViewById(R.id.managelist_txt_listtitle);								
		
		Bundle extras = getIntent().getExtras();
		if(extras != null) {
			ShoppingListID = extras.getInt("ShoppingListID");
		} 
		
		// A missing or non-positive ID from the intent falls back to the stored preference; if
		// that is also non-positive, the screen closes before the adapter is built.
		if(Utilities.isNull(ShoppingListID, 0) <= 0) {
			ShoppingListID = Preferences.getValue(getBaseContext(), Preferences.Keys.ShoppingListID);
		
			if(Utilities.isNull(ShoppingListID, 0) <= 0) {
				Toast.makeText(getBaseContext(), "No list selected", Toast.LENGTH_LONG).show();
				finish();
				return;
			}
		}
		
		// Starts with no elements; setDisplay supplies them once the list is loaded.
		adapter = new DisplayViewElementAdapter(null, getBaseContext());
		lv_list.setAdapter(adapter);
		// No expand arrow is drawn, and every group is expanded after each load.
		lv_list.setGroupIndicator(null);
		lv_list.setItemsCanFocus(false);
		lv_list.setChoiceMode(ExpandableListView.CHOICE_MODE_SINGLE);
		
		registerForContextMenu(managelist);
		
		Constants.putDebug("ManageShoppingListID", ShoppingListID);		
	}
	
	@Override
	public void onResume() {
		
		super.onResume();
		
		// Runs on every resume, not only the first, so the display is rebuilt from the cached or
		// reloaded list each time the screen comes back to the front.
		new GetShoppingList().execute(getApplicationContext());
		
		// The inherited item count view is hidden on this screen.
		shoppingListItemCount.setVisibility(View.GONE);
	}
	
	/**
	 * Rebuilds every group from list and replaces the adapter's elements; with a null list nothing
	 * changes, and with no items the adapter is emptied. Unchecked groups get the check, click and
	 * quantity listeners, and groups without items are left out.
	 */
	protected void setDisplay() {
		
		Utilities.LogMessage("Manage Shopping List", "Begin setDisplay()");

		if(list != null) {
			
			SetListTitleDisplay(list.getTitle());

			ArrayList<IDisplayViewElement> elements = new ArrayList<IDisplayViewElement>();

			if(!Utilities.hasData(list.Items)) {
				
				adapter.setElements(elements);
				adapter.notifyDataSetChanged();
				lv_list.invalidate();
				
			} else {

				// Maps each display category ID to its name; the groups follow this map's key
				// order.
				Map<Integer,String> departments = ShoppingListUtilities.GetDistinctDisplayCategories(list);
	
				for (Integer key : departments.keySet()) {
					String groupName = departments.get(key);
					
					if (groupName != ShoppingListUtilities.checkedCategoryName) { //this check could be done with keys also
						
						ArrayList<ShoppingListItem> groupItems = ShoppingListUtilities.getItemsByDisplayCategoryID(list, key);
						ShoppingListCategoryDisplay display = new ShoppingListCategoryDisplay(groupName, groupItems, 
								ShoppingListCategoryDisplay.DisplayType.DisplayUnselected, getApplicationContext());
						
						if(display.getItemCount() > 0) {
							display.OnItemChecked = onItemChecked;
							display.OnItemClicked = onItemClicked;
							display.increase = increaseQuantity;
							display.decrease = decreaseQuantity;
							elements.add(display);
						}
					}
				}
				
				// Checked items are collected after the loop, so their group always comes after
				// all other groups.
				ArrayList<ShoppingListItem> groupItems = ShoppingListUtilities.getItemsByDisplayCategoryID(list, ShoppingListUtilities.checkedCategoryID);
				
				if(Utilities.hasData(groupItems)) {
					String groupName = ShoppingListUtilities.checkedCategoryName;					
					ShoppingListCategoryDisplay display = new ShoppingListCategoryDisplay(groupName, groupItems, 
							ShoppingListCategoryDisplay.DisplayType.DisplaySelected, getApplicationContext());
					// The checked group gets only the check listener, so unchecking works there
					// but row clicks and quantity buttons are not wired.
					display.OnItemChecked = onItemChecked;
					if(display.getItemCount() > 0)
						elements.add(display);
				}
				
				adapter.setElements(elements);
				adapter.notifyDataSetChanged();
	
				Utilities.LogMessage("Manage Shopping List", "End setDisplay()");			
			}
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// Cleared first, so repeated calls do not stack duplicate entries.
		menu.clear();
		MenuInflater mi = this.getMenuInflater();
		mi.inflate(R.menu.managelist, menu);
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal = true;
		
		// Local copy, so every case below acts on the item picked before the menu opened.
		ShoppingListItem selectedItem = this.selectedItem;
		
		switch (item.getItemId()) {
		
		case R.id.menu_managelist_addownitem:
			startActivity(new Intent(getApplicationContext(), OwnItemDisplay.class));
			retVal = super.onOptionsItemSelected(item);
			break;
		
		case R.id.menu_managelist_editTitle:
			
			// Opens a title editor filled with the current title; SaveListTitleHandler saves the
			// new title and shows it.
			EditDialog edit = new EditDialog(this, new SaveListTitleHandler(), list.getTitle());
			edit.setTitle(R.string.editshoppinglisttitle_label);
			edit.show();
			
			retVal = super.onOptionsItemSelected(item);
			break;
			
		case R.id.menu_managelist_emailList:
			
			try {
				// Saves the list and fetches the email body in the background, then onPostExecute
				// starts a send intent.
				new LoadShoppingListEmail().execute(list);
			} catch (Exception e) {
				Toast.makeText(this, "Unable to email list at this time.", Toast.LENGTH_LONG).show();
			}
						
			retVal = super.onOptionsItemSelected(item);
			break;
			
		case R.id.menu_managelist_clearList:
			
			try {				
				// Clearing replaces the list with a new one and stores it in Constants; the screen
				// then stays on it. onPostExecute is called directly on the main thread, which
				// redraws and expands all groups without a background reload.
				list = ShoppingListUtilities.CreateShoppingList(this.getApplicationContext());
				Constants.setShoppingList(list, getApplicationContext());
				
				new GetShoppingList().onPostExecute(list);
				// Taking the new ID keeps the next onResume load on the cleared list; otherwise
				// the ID mismatch check in doInBackground would load the old list again.
				ShoppingListID = list.getShoppingListID();
			} catch (Exception e) {
				Toast.makeText(this, "Error clearing shopping list.", Toast.LENGTH_LONG).show();
			}
			
			retVal = super.onOptionsItemSelected(item);
			break;
						
		case R.id.menu_managelist_removeItem:
			// Each item action gets the local copy; a null item only shows a prompt.
			removeItem(selectedItem);
			retVal = super.onOptionsItemSelected(item);
			break;
			
		case R.id.menu_managelist_increaseQuantity:
			increaseQuantity(selectedItem);
			retVal = super.onOptionsItemSelected(item);
			break;
			
		case R.id.menu_managelist_decreaseQuantity:
			decreaseQuantity(selectedItem);
			retVal = super.onOptionsItemSelected(item);
			break;
		
		default:
			retVal = super.onOptionsItemSelected(item);
			break;
		}
		
		return retVal;
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		
		super.onCreateContextMenu(menu, v, menuInfo);
		
		menu.setHeaderTitle("Options");
		
		// These IDs match the constants handled in onContextItemSelected; the order argument puts
		// search first.
		menu.add(0, CONTEXTMENU_SEARCH, 0, "Search Circular Items");
		menu.add(0, CONTEXTMENU_ADDOWNITEM, 1, "Add Own Item");
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean retVal = true;
		
		switch (item.getItemId()) {
			
		case CONTEXTMENU_SEARCH:
			
			Intent intent = new Intent(getBaseContext(), GenericSearchDisplay.class);
			// The search screen reads its search mode from this extra, here circular items.
			intent.putExtra(GenericSearchDisplay.HANDLE, SearchType.CircularItem.toString());

			startActivity(intent);				
			
			retVal = super.onContextItemSelected(item);
			break;
			
		case CONTEXTMENU_ADDOWNITEM:
			
			startActivity(new Intent(getApplicationContext(), OwnItemDisplay.class));
			retVal = super.onContextItemSelected(item);
			break;
			
		default:
			
			retVal = super.onContextItemSelected(item);
			break;
		}
		
		return retVal;
	}
	
	/**
	 * Row views carry a ViewHolder as their tag. The matching list entry must agree on both item
	 * ID and item type ID (own items: on their description). With no match, selectedItem becomes
	 * null, and the menu actions then ask the user to select an item.
	 */
	protected View.OnClickListener onItemClicked = new View.OnClickListener() {

		public void onClick(View v) {

			ShoppingListCategoryDisplay.ViewHolder holder = (ShoppingListCategoryDisplay.ViewHolder) v.getTag();

			if(holder != null && holder.item != null) {
				
				ManageShoppingList.this.selectedItem = list.findItem(holder.item);
				// The options menu opens right away, so its item actions apply to the item just
				// clicked.
				openOptionsMenu();
			}
		}
	};

	/**
	 * Checking moves an item into the checked category, and unchecking puts it back in its own
	 * category; the whole display is then rebuilt. Expanded positions are read from the adapter
	 * after the rebuild, every group is collapsed, and those positions are expanded again.
	 */
	protected CompoundButton.OnCheckedChangeListener onItemChecked = new CompoundButton.OnCheckedChangeListener() {

		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			Utilities.LogMessage("Manage Shopping List", "Begin onCheckedChanged");
			
			ShoppingListCategoryDisplay.ViewHolder holder = (ShoppingListCategoryDisplay.ViewHolder) buttonView.getTag();

			if(holder != null && holder.item != null) {
				ShoppingListItem selectedItem = list.findItem(holder.item);
				
				ManageShoppingList.this.selectedItem = selectedItem;

				if(selectedItem != null) {
					
					Category displayCategory = isChecked ? ShoppingListUtilities.checkedCategory : selectedItem.getCategory();
					selectedItem.setDisplayCategory(displayCategory);
					selectedItem.setIsSelected(isChecked);
					
					ManageShoppingList.this.setDisplay();
					
					ArrayList<Integer> expandedGroups = adapter.getExpandedGroupPositions();
					
					//Collapse all groups, then re-expand the ones that were expanded before
					for(int i = 0; i < adapter.getGroupCount(); i++) {
						Utilities.LogMessage("Begin collapse all groups");
						lv_list.collapseGroup(i);
						Utilities.LogMessage("End collapse all groups");
					}

					if(Utilities.hasData(expandedGroups)) {
						for (Integer groupPosition : expandedGroups) {
							// Positions that no longer exist are skipped, e.g. when the new group
							// count is 3, a saved position 3 is not expanded.
							if(groupPosition < adapter.getGroupCount())
								lv_list.expandGroup(groupPosition);
						}
					}

					lv_list.invalidate();
					
				}
				
				Utilities.LogMessage("Manage Shopping List", "End onCheckedChanged");
			}
		}
	};

	/**
	 * Quantity buttons carry the item itself as their tag, while rows carry a ViewHolder.
	 */
	private View.OnClickListener decreaseQuantity = new View.OnClickListener() {

		public void onClick(View v) {
			Utilities.LogMessage("Enter Decrease Quantity onClick");
			
			ShoppingListItem itemToUpdate = (ShoppingListItem) v.getTag();
			decreaseQuantity(itemToUpdate);
		}
	};
	
	private View.OnClickListener increaseQuantity = new View.OnClickListener() {

		public void onClick(View v) {
			Utilities.LogMessage("Enter Increase Quantity onClick");
			
			ShoppingListItem itemToUpdate = (ShoppingListItem) v.getTag();
			increaseQuantity(itemToUpdate);
		}
	};
	
	/**
	 * Raises the quantity in memory first, then AddUpdateShoppingListItem stores the item in the
	 * background; its Options callback refreshes the adapter. A null item only shows a prompt.
	 */
	private void increaseQuantity(ShoppingListItem selected) {
		
		if(selected == null) 
			Toast.makeText(this, "Please select an item.", Toast.LENGTH_LONG).show();
		else {
			AddUpdateShoppingListItem item = new AddUpdateShoppingListItem();
			
			item.Options = new AsyncTaskOptions() {
				public void Execute() {					
					adapter.notifyDataSetChanged();
				}
			};
			
			selected.setQuantity(selected.getQuantity()+1);
			item.execute(new AsyncTaskParameters(selected, this.getApplicationContext()));		
		}
	}
	
	private void decreaseQuantity(ShoppingListItem selected) {

		if(selected == null) 
			Toast.makeText(this, "Please select an item.", Toast.LENGTH_LONG).show();
		else {
			// At quantity 1 nothing happens, so the quantity never drops below 1; taking an item
			// off the list is the separate removeItem action.
			if(selected.getQuantity() > 1) {
				AddUpdateShoppingListItem item = new AddUpdateShoppingListItem();
				
				item.Options = new AsyncTaskOptions() {
					public void Execute() {					
						adapter.notifyDataSetChanged();
					}
				};
				
				selected.setQuantity(selected.getQuantity()-1);
				item.execute(new AsyncTaskParameters(selected, this.getApplicationContext()));
				
			}
		}
	}
	
	private void removeItem(ShoppingListItem selected) {

		if(selected == null) 
			Toast.makeText(this, "Please select an item.", Toast.LENGTH_LONG).show();
		else {
			RemoveShoppingListItem item = new RemoveShoppingListItem();
			
			// After the task, list is replaced by the cached list from Constants and the display
			// is rebuilt; groups are not re-expanded here.
			item.Options = new AsyncTaskOptions() {
				public void Execute() {					
					list = Constants.getShoppingList();
					setDisplay();
				}
			};
			
			item.execute(new IShoppingListItem[] { selected });
		}
	}
	
	/**
	 * content is written in doInBackground and read in onPostExecute, which AsyncTask runs
	 * afterwards on the main thread.
	 */
	public class LoadShoppingListEmail extends AsyncTask<ShoppingList, Integer, ShoppingList> {		

		private String content;
		
		@Override
		protected void onPreExecute() {
			
			loadingDialog = ProgressDialog.show(
					ManageShoppingList.this, "", "Loading, Please wait ...",
					true);
		}

		@Override
		protected ShoppingList doInBackground(ShoppingList... params) {
			ShoppingList list = params[0];
			// Saving comes first, so the email content is requested for the list as just stored.
			ShoppingListAPI.SaveShoppingList(list, getApplicationContext());
			
			content = ShoppingListAPI.GetShoppingListEmailContent(list.getShoppingListID(), list.getProfileID(), getApplicationContext());
			
			return list;
		}

		@Override
		protected void onPostExecute(ShoppingList result) {							
			
			if(loadingDialog != null)
				loadingDialog.cancel();
					
			final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			
			emailIntent.setType("text/html");
			// Html.fromHtml turns the fetched markup into styled text for the mail body.
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(content)); 
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, Constants.ChainName + " Shopping List");
			startActivity(emailIntent);
		}
	}
	
	/**
	 * Loads the list for ShoppingListID, preferring the copy cached in Constants, and writes the
	 * activity's list field; setDisplay reads that field, so onPostExecute does not use its result
	 * argument.
	 */
	public class GetShoppingList extends AsyncTask<Context, Integer, ShoppingList> {		

		@Override
		protected void onPreExecute() {
			
			// The cached list is taken on the main thread. doInBackground loads from the context
			// only when no cached list exists, or loads the list of the given ID when it differs.
			list = Constants.getShoppingList();
			
			loadingDialog = ProgressDialog.show(
					ManageShoppingList.this, "", "Loading, Please wait ...",
					true);
		}

		@Override
		protected ShoppingList doInBackground(Context... params) {
			if(list == null)
				list = Constants.getShoppingList(params[0]);
			
			// A list opened by its ID (from the saved lists) is loaded and becomes the current one.
			if(list == null || list.getShoppingListID() != ShoppingListID)
				list = ShoppingListUtilities.GetShoppingList(ShoppingListID, params[0]);
			
			return list;
		}

		@Override
		protected void onPostExecute(ShoppingList result) {							
			setDisplay();

			// Every group is expanded after a load, also when this runs directly after clearing.
			int groupCount = adapter.getGroupCount();
					
			for(int i = 0; i < groupCount; i++) {
				lv_list.expandGroup(i);
			}
			
			if(loadingDialog != null)
				loadingDialog.cancel();			
		}
	}
	
	private void SetListTitleDisplay(String shoppingListTitle) {
		tv_title.setText(shoppingListTitle);
	}
	
	/**
	 * Sets the title on the shown list, saves it within this call, then updates the title view;
	 * with no list loaded nothing happens, and cancelling does nothing.
	 */
	class SaveListTitleHandler implements IEditDialogListener	{
		
		public void onSaveClick(String shoppingListTitle) {
			
			if(list != null) {
				Toast.makeText(getBaseContext(), "Saving your changes ...", Toast.LENGTH_SHORT).show();
	
				list.setTitle(shoppingListTitle);
				ShoppingListAPI.SaveShoppingList(list, getApplicationContext());
				SetListTitleDisplay(shoppingListTitle);
			}
		}
		
		public void onCancelClick() {
			
		}
	}
}
