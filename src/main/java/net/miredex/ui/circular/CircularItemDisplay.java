package net.miredex.ui.circular;

import android.accounts.NetworkErrorException;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.miredex.FestivalFoods.R;
import net.miredex.adapters.GroupedCircularItemAdapter;
import net.miredex.adapters.PagedCircularItemAdapter;
import net.miredex.entities.Brand;
import net.miredex.entities.IGroup;
import net.miredex.entities.category.Category;
import net.miredex.entities.circular.CircularDataSource;
import net.miredex.entities.circular.CircularItem;
import net.miredex.entities.circular.StoreCircularBrands;
import net.miredex.entities.circular.StoreCircularCategories;
import net.miredex.entities.circular.StoreCircularSummary;
import net.miredex.entities.search.SearchType;
import net.miredex.entities.shoppinglist.IShoppingListItem;
import net.miredex.entities.shoppinglist.ShoppingList;
import net.miredex.entities.store.Store;
import net.miredex.ui.base.GSN_Activity;
import net.miredex.ui.search.GenericSearchDisplay;
import net.miredex.ui.shoppinglist.OwnItemDisplay;
import net.miredex.utilities.Constants;
import net.miredex.utilities.Utilities;

/**
 * Shows the items of one circular type for a store (or of all types when no type is given), a
 * page at a time as the list scrolls, or grouped by department or by brand. "Add To List" puts
 * an item on the current shopping list and takes it off again.
 */
public class CircularItemDisplay extends GSN_Activity {
	/**
	 * Both loading tasks share this field. Each task stores a new dialog when it starts and
	 * cancels the stored dialog when it finishes.
	 */
	private ProgressDialog loadingDialog;
	/**
	 * Null means all types. The value is passed to the data source, to the grouped adapter and to
	 * the page display.
	 */
	private Integer circularTypeID;
	private String displayType;
	private int storeID;
	private StoreCircularSummary summary;
	private ShoppingList shoppingList;
	/**
	 * The menu that onCreateOptionsMenu inflates. It switches to a group menu once the items are
	 * grouped.
	 */
	private int menuID = R.menu.circular_item_display_menu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.circularitemdisplay);
		Constants.putDebug("View", "circular.CircularItemDisplay");

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			displayType = extras.getString("CircularDisplayType");
			// An absent or zero type shows the items of all types.
			int typeID = extras.getInt("CircularTypeID");
			if (typeID > 0)
				circularTypeID = typeID;
			// A missing StoreID reads as 0, which starts the fallback below.
			storeID = extras.getInt("StoreID");
		}
		// Same fallback as StaticCircularPageDisplay: without a StoreID, the current store.
		if (storeID <= 0) {
			Store store = Constants.getCurrentStore();
			// With no current store either, storeID stays as read and goes to StoreCircularSummary
			// unchanged.
			if (store != null)
				storeID = store.getStoreID();
		}
		setSubHeaderText(Utilities.isNullOrEmpty(displayType) ? "Circular Items" : displayType);

		new LoadCircular().execute(getApplicationContext());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Clearing first leaves only the items of the current menuID when invalidateOptionsMenu
		// rebuilds the menu.
		menu.clear();
		getMenuInflater().inflate(menuID, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_circularitemdisplay_addownitem:
			startActivity(new Intent(getApplicationContext(), OwnItemDisplay.class));
			return true;
		case R.id.menu_circularitemdisplay_search:
			Intent search = new Intent(getApplicationContext(), GenericSearchDisplay.class);
			search.putExtra(GenericSearchDisplay.HANDLE, SearchType.CircularItem.toString());
			startActivity(search);
			return true;
		// The plain menu's department item and the brand menu's department item both regroup by
		// department.
		case R.id.menu_circularitemdisplay_department:
		case R.id.menu_groupedcircularitem_brand_department:
			new LoadGroups(R.menu.groupedcircularitem_department_menu).execute(getApplicationContext());
			return true;
		// The plain menu's brand item and the department menu's brand item both regroup by brand.
		case R.id.menu_circularitemdisplay_brand:
		case R.id.menu_groupedcircularitem_department_brand:
			new LoadGroups(R.menu.groupedcircularitem_brand_menu).execute(getApplicationContext());
			return true;
		case R.id.menu_groupedcircularitem_brand_page:
		case R.id.menu_groupedcircularitem_department_page:
			// The printed pages of this circular, with the extras StaticCircularPageDisplay reads.
			Intent pages = new Intent(getApplicationContext(), StaticCircularPageDisplay.class);
			pages.putExtra("CircularDisplayType", displayType);
			if (circularTypeID != null)
				pages.putExtra("CircularTypeID", circularTypeID.intValue());
			pages.putExtra("StoreID", storeID);
			startActivity(pages);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * The list's "Add To List" toggle: a selected item is added to the list, an unselected one
	 * removed, as RecipeFull does for ingredients.
	 */
	private void updateShoppingList(CircularItem item, boolean isSelected) {
		if (isSelected)
			addUpdateShoppingListItem(item);
		else
			new RemoveShoppingListItem().execute(new IShoppingListItem[] { item });
	}

	/**
	 * Items in pages; the adapter loads the next page when the list reaches its loading row.
	 */
	private void showPagedItems() {
		ListView lv_items = (ListView) findViewById(R.id.circularitemdisplay_lv_items);
		// The data source reads the loaded summary, so this runs only after LoadCircular has
		// succeeded.
		CircularDataSource source = new CircularDataSource(summary);
		source.setCircularTypeID(circularTypeID);
		final PagedCircularItemAdapter adapter = new PagedCircularItemAdapter(getApplicationContext(),
				source, shoppingList);
		adapter.onItemClicked = new View.OnClickListener() {
			public void onClick(View v) {
				updateShoppingList(adapter.getSelectedItem(), adapter.getSelectedItemIsSelected());
			}
		};
		lv_items.setAdapter(adapter);
	}

	/**
	 * Items by department or brand; the adapter loads one group after another.
	 */
	private void showGroupedItems(List<IGroup> groups, int groupMenuID) {
		// GSN_Activity.setContentView adds to the content area, so the current list goes first.
		((ViewGroup) findViewById(R.id.contentView)).removeAllViews();
		setContentView(R.layout.circularitemdisplay_group);
		// Must be set before invalidateOptionsMenu so the rebuilt menu is the group menu.
		menuID = groupMenuID;
		invalidateOptionsMenu();

		ExpandableListView lv_groups = (ExpandableListView) findViewById(R.id.circularitemdisplay_group_lv_items);
		final GroupedCircularItemAdapter adapter = new GroupedCircularItemAdapter(summary, groups,
				getApplicationContext(), shoppingList);
		// A null type ID groups the items of all types, as in the paged list.
		adapter.setCircularTypeID(circularTypeID);
		adapter.OnItemClick = new View.OnClickListener() {
			public void onClick(View v) {
				updateShoppingList(adapter.getSelectedItem(), adapter.getSelectedItemIsSelected());
			}
		};
		lv_groups.setAdapter(adapter);
	}

	private class LoadCircular extends AsyncTask<Context, Integer, Context> {
		/**
		 * Set only after both the summary and the shopping list were read. onPostExecute uses it
		 * to show the list or the retry dialog.
		 */
		private boolean success = false;

		@Override
		protected void onPreExecute() {
			loadingDialog = ProgressDialog.show(CircularItemDisplay.this, "", "Loading, Please wait ...", true);
		}

		@Override
		protected Context doInBackground(Context... params) {
			Context context = params[0];
			try {
				summary = new StoreCircularSummary(storeID).populate(context);
				// Constants.getShoppingList allows one load at a time, so this screen shares its
				// list with other screens loading together.
				shoppingList = Constants.getShoppingList(context);
				success = true;
			} catch (Exception e) {
				Utilities.LogMessage("Error Loading StoreCircularSummary");
				Utilities.LogMessage(e);
			}
			return context;
		}

		@Override
		protected void onPostExecute(final Context context) {
			if (loadingDialog != null)
				loadingDialog.cancel();

			if (success) {
				showPagedItems();
			} else {
				getAlertDialog(new View.OnClickListener() {
					public void onClick(View v) {
						// A new task is needed because an AsyncTask runs only once. The retry
						// reuses the same context.
						new LoadCircular().execute(context);
					}
				}).show();
			}
		}
	}

	/**
	 * Reads the store circular's departments or brands, then shows the items grouped by them.
	 */
	private class LoadGroups extends AsyncTask<Context, Integer, List<IGroup>> {
		private final int groupMenuID;

		LoadGroups(int groupMenuID) {
			this.groupMenuID = groupMenuID;
		}

		@Override
		protected void onPreExecute() {
			loadingDialog = ProgressDialog.show(CircularItemDisplay.this, "", "Loading, Please wait ...", true);
		}

		@Override
		protected List<IGroup> doInBackground(Context... params) {
			Context context = params[0];
			List<IGroup> groups = new ArrayList<IGroup>();
			try {
				// The brand menu loads brands. Any other menu ID loads departments.
				if (groupMenuID == R.menu.groupedcircularitem_brand_menu) {
					Brand[] brands = new StoreCircularBrands(summary).populate(context).getBrands();
					if (Utilities.hasData(brands))
						Collections.addAll(groups, brands);
				} else {
					List<Category> categories = new StoreCircularCategories(summary).populate(context)
							.getArrayOfCategory();
					if (Utilities.hasData(categories))
						groups.addAll(categories);
				}
			} catch (NetworkErrorException e) {
				Utilities.LogMessage(e);
			}
			return groups;
		}

		@Override
		protected void onPostExecute(List<IGroup> groups) {
			if (loadingDialog != null)
				loadingDialog.cancel();

			// The grouped view replaces the paged list even when no groups were found.
			showGroupedItems(groups, groupMenuID);
		}
	}
}
