/*
 * Static helpers that locate, create, cache and query the user's single shopping list. The main
 * path reads the saved list ID from preferences. With no ID it creates a list through
 * ShoppingListAPI. Otherwise it loads the cached JSON copy and, when online, fetches from the
 * service if that copy is missing or its MD5 differs from the server's. Fetched lists are cached
 * and stored in Constants, which the add, remove and lookup helpers read from. Concurrent fetches
 * by ID share the static isGettingShoppingList flag, and the remaining helpers group or filter a
 * list's items by category.
 */
package net.miredex.entities.shoppinglist;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import net.miredex.entities.Profile;
import net.miredex.entities.category.Category;
import net.miredex.utilities.Constants;
import net.miredex.utilities.Network;
import net.miredex.utilities.Preferences;
import net.miredex.utilities.Utilities;

import org.json.JSONObject;

public class ShoppingListUtilities {

	public static String checkedCategoryName = "In Cart";
	public static Integer checkedCategoryID = Integer.MAX_VALUE;
	/**
	 * Category for checked items, built once at class load from the two fields above, so changing
	 * those fields later does not change this object.
	 */
	public static Category checkedCategory = new Category(checkedCategoryID,
			checkedCategoryName);

	/**
	 * Fallback category built from Category's misc ID and name.
	 */
	public static Category defaultCategory = new Category(
			Category.miscCategoryID, Category.miscCategoryName);
	
	/**
	 * Raised while GetShoppingList(int, Context) is fetching from the service; other calls to that
	 * method poll it and wait until it drops.
	 */
	public static Boolean isGettingShoppingList = false;

	/**
	 * Uses the cached ShoppingList ID to load the shopping list from cache or
	 * webservice. If no list ID is found, then it creates a new list.
	 */
	public static ShoppingList GetShoppingList(Context context) {

		return GetShoppingList(context, true);
	}

	/**
	 * Uses the cached ShoppingList ID to load the shopping list from cache or
	 * webservice. If no list ID is found, then it creates a new list.
	 * 
	 * @param checkRefresh checks to see if the list needs to be refreshed using the MD5 hash value
	 */
	public static ShoppingList GetShoppingList(Context context, boolean checkRefresh) {
		// Returns null when offline with no cache, when creation fails, or when an exception is
		// thrown before a list is found; offline, a cached copy is returned with no refresh check.
		ShoppingList list = null;
		boolean pullList = false;

		Utilities.LogMessage("ShoppingListUtilities", "Begin GetShoppingList");
		try {
			int shoppinglistid = Preferences.getValue(context,
					Preferences.Keys.ShoppingListID);

			Utilities.LogMessage("ShoppingListUtilities",
					"GetShoppingList - ShoppingListID: " + shoppinglistid);

			// when there is no list id, they should create a new one.
			if (shoppinglistid <= 0) {

				// A stored ID of zero or below means there is no list yet, so a new one is created
				// on the service, which gives null when offline.
				list = CreateShoppingList(context);

			} else {

				// The cached copy is the result when offline; online it may be replaced below.
				list = GetCachedShoppingList(shoppinglistid, context);
				
				if (Network.isConnected(context)) {

					// A cache miss forces a full fetch by ID.
					if (list == null)
						pullList = true;

					// Optionally request the list to be refreshed to see if a
					// full pull is needed
					if (checkRefresh && list != null && RefreshShoppingList(list, context)) {
						// RefreshShoppingList compares MD5 values with the service; a mismatch, or
						// a missing hash on either side, triggers the fetch.
						pullList = true;
					}

					if (pullList) {
						// The fetch result replaces the cached copy, so a null result here makes
						// the method return null.
						list = GetShoppingList(shoppinglistid, context);
					}
				}
			}

		} catch (Exception e) {
			Utilities.LogMessage(e);
		}

		Utilities.LogMessage("ShoppingListUtilities", "End GetShoppingList");

		return list;
	}

	/**
	 * Starts RunnableShoppingList on a new thread and returns at once; the context is set before
	 * start so the runnable has it when it runs.
	 */
	public static void LoadShoppingList_Background(Context context) {
		try {

			RunnableShoppingList rsl = new RunnableShoppingList();
			rsl.setContext(context);

			Thread thread = new Thread(rsl);
			thread.start();

		} catch (Exception e) {
			Utilities.LogMessage(e);
		}
	}

	/**
	 * Loads the list from the local cache with no network call. An ID of zero or below falls back
	 * to the saved ID; a missing or empty cache entry, or JSON that fails to parse, yields null.
	 */
	public static ShoppingList GetCachedShoppingList(int shoppingListID,
			Context context) {

		ShoppingList list = null;
		Utilities.LogMessage("ShoppingListUtilities",
				"Begin GetCachedShoppingList");

		if (shoppingListID <= 0)
			shoppingListID = Preferences.getValue(context,
					Preferences.Keys.ShoppingListID);

		String key = ShoppingList.getCacheKey(shoppingListID);
		String data = Network.getObjectFromCache(key, false, context);
		if (!Utilities.isNullOrEmpty(data)) {
			try {
				JSONObject json = new JSONObject(data);

				list = new ShoppingList(json);
				if (list != null) {
					// Cached items may carry only a category ID, so they are linked back to the
					// list's Category objects.
					ShoppingListUtilities.RemapItemCategories(list);
				}

			} catch (Exception e) {
				Utilities.LogMessage(e);
			}
		}

		Utilities.LogMessage("ShoppingListUtilities",
				"End GetCachedShoppingList");

		return list;
	}

	/**
	 * Create a new shopping list for a profile
	 */
	public static ShoppingList CreateShoppingList(Context context) {
		ShoppingList list = null;

		Utilities.LogMessage("ShoppingListUtilities", "Begin CreateShoppingList");

		try {
			// Gets profile from constants
			Profile profile = Constants.getProfile(context);
			
			// Creation needs a connection; offline the method returns null.
			if (Network.isConnected(context)) {
				list = ShoppingListAPI.CreateShoppingList(profile.ProfileID,
						null, context);
			}
			
			// When successful, then set the shopping list to constants
			if (list != null && list.getShoppingListID() > 0) {
				// Only a list with a positive ID is stored in Constants; a list with ID zero or
				// below is still returned but not stored.
				Constants.setShoppingList(list, context);
			}

		} catch (Exception e) {
			// Any exception, for example from the profile lookup or the API call, discards a
			// partly built result.
			list = null;
			Utilities.LogMessage(e);
		}

		Utilities.LogMessage("ShoppingListUtilities", "End CreateShoppingList");

		return list;
	}

	/**
	 * Gets a specific shopping list by ID
	 */
	public static ShoppingList GetShoppingList(int shoppinglistid,
			Context context) {
		ShoppingList list = null;

		// Records whether this call had to wait for another fetch.
		boolean hasSlept = false;
		
		// Wait until any request already in progress has finished
		while(isGettingShoppingList){
			
			Thread t = new Thread() {
				public void run() {
					try {
						sleep(100);
					} catch (InterruptedException e) {
						Utilities.LogMessage(e);
					}
				}
			}; // end Thread
			
			hasSlept = true;
			// run() is called directly, so the sleep happens on the calling thread: each pass
			// blocks the caller for 100 ms and then re-checks the flag.
			t.run();
		}
		
		try {
			
			// Let's double check to see if we have a shopping list from constants
			if(hasSlept){
				// After waiting, the list the other fetch stored in Constants is returned instead
				// of fetching again; this path leaves the flag untouched.
				list = Constants.getShoppingList();
				if(list != null){
					return list;
				}
			}

			// Gets profile from constants
			Profile profile = Constants.getProfile(context);
			
			// Set before the network call so concurrent callers wait; it is cleared on both the
			// normal path and the exception path below.
			isGettingShoppingList = true;

			if (Network.isConnected(context)) {
				list = ShoppingListAPI.GetShoppingList(shoppinglistid,
						profile.getProfileID(), context);
	
				// Cache locally
				if (list != null) {
					// The list is cached and stored in Constants only on success; offline the
					// result is null and nothing is cached.
					list.cache(context);
					
					// When successful, then set the shopping list to constants
					Constants.setShoppingList(list, context);
				}
			}

			isGettingShoppingList = false;
			
		} catch (Exception e) {

			isGettingShoppingList = false;
			Utilities.LogMessage("Error ShoppingListUtilities.GetShoppingList");
			Utilities.LogMessage(e);
		}

		return list;
	}

	/**
	 * Runs the add on a new thread through ShoppingListAddAsync, which receives the handler and
	 * both callbacks; this method returns at once.
	 */
	public static void addItemToShoppingList(IShoppingListItem item,
			Context context, Handler handler, Runnable onSucceed,
			Runnable onFail) {
		Runnable async = new ShoppingListAddAsync(item, context, handler,
				onSucceed, onFail);
		Thread thread = new Thread(async);
		thread.start();
	}

	/**
	 * Add an item to the shopping list without using network calls
	 */
	public static boolean addItemToShoppingList(IShoppingListItem item,
			Context context) {
		// False when Constants holds no list; otherwise whatever ShoppingList.addItem reports.
		boolean output = false;

		ShoppingList list = Constants.getShoppingList(context);

		if (list != null) {
			output = list.addItem(item, context);
		}

		return output;
	}

	/**
	 * Same threading pattern as the async add, using ShoppingListRemoveAsync.
	 */
	public static void removeItemFromShoppingList(IShoppingListItem item,
			Context context, Handler handler, Runnable onSucceed,
			Runnable onFail) {
		Runnable async = new ShoppingListRemoveAsync(item, context, handler,
				onSucceed, onFail);
		Thread thread = new Thread(async);
		thread.start();
	}

	public static boolean removeItemFromShoppingList(IShoppingListItem item,
			Context context) {
		// False when no list is held: removeItem on a null list throws, and the exception is
		// caught and logged here.
		boolean output = false;

		try {
			ShoppingList list = Constants.getShoppingList(context);			
			output = list.removeItem(item);
			
		} catch (Exception ex) {
			Utilities.LogMessage(ex);
		}

		return output;
	}

	/**
	 * Fetches the profile's saved lists straight from the service, with no connectivity check or
	 * caching; returns null on any exception.
	 */
	public static SavedShoppingLists GetSavedShoppingLists(Context context) {
		SavedShoppingLists output = null;

		try {

			Profile profile = Constants.getProfile(context);
			output = ShoppingListAPI.GetSavedShoppingLists(
					profile.getProfileID(), context);

		} catch (Exception e) {
			Utilities.LogMessage("Error ShoppingListUtilities.GetShavedShoppingLists");
			Utilities.LogMessage(e);
		}

		return output;
	}
	
	/**
	 * Tells whether the local list is stale; the list must be non-null. Example: local "ab12" and
	 * server "AB12" compare equal ignoring case, giving false. An empty local or server hash gives
	 * true, forcing a full fetch.
	 */
	public static Boolean RefreshShoppingList(ShoppingList list, Context context){
		
		Boolean output = false;
		
		String listMD5 = list.getMD5();
		
		// If the local list has no MD5 hash value, then try to fetch the 
		// list again
		if(Utilities.isNullOrEmpty(listMD5)){
			
			output = true;

		}else {

			String hash = ShoppingListAPI.GetShoppingListMD5Hash(
										list.getShoppingListID(),
										list.getProfileID(), context);

			if (Utilities.isNullOrEmpty(hash))
				output = true;

			else {
				Utilities.LogMessage("Local list MD5:" + listMD5
						+ "; Webservice MD5:" + hash);

				int comparison = hash.compareToIgnoreCase(listMD5);
				output = comparison != 0;
			}
		}
		
		return output;
	}

	/**
	 * False when Constants holds no list or findItem returns null for the item.
	 */
	public static boolean isInShoppingList(IShoppingListItem item, Context context) {
		boolean isInList = false;

		ShoppingList list = Constants.getShoppingList(context);
		
		if (list != null) {
			
			if (list.findItem(item) != null)
				isInList = true;
			else
				isInList = false;
		}

		return isInList;
	}

	public static void AddMultipleItemsToShoppingList(ShoppingList list,
			Context context, ArrayList<ShoppingListItem> items) {

	}

	/**
	 * Maps category ID to name, in name order, from list.Categories, which must not be null. The
	 * TreeSet treats names that compare equal as duplicates, so two categories sharing a name keep
	 * only the first added. The containsKey check keeps the first name seen for an ID.
	 */
	public static Map<Integer, String> GetDistinctCategories(ShoppingList list) {
		Map<Integer, String> output = new LinkedHashMap<Integer, String>();

		Comparator<Category> comparator = new Comparator<Category>() {
			public int compare(Category object1, Category object2) {
				return object1 == null ? 1
						: object2 == null ? -1
								: object1.getName()
										.compareTo(object2.getName());
			}
		};

		// Sort categories by name
		Set<Category> categories = new TreeSet<Category>(comparator);

		categories.addAll(list.Categories);

		for (Category category : categories) {
			if (!output.containsKey(category.getCategoryID())) {
				output.put(category.getCategoryID(), category.getName());
			}
		}

		return output;
	}
	
	/**
	 * Same approach over the items' display categories. Items whose display category names compare
	 * equal collapse into one set entry, which is enough because only one map entry per category
	 * is needed. Items with a missing or empty display category name sort last, and those with a
	 * null category are skipped.
	 */
	public static Map<Integer, String> GetDistinctDisplayCategories(ShoppingList list) {
		Map<Integer, String> output = new LinkedHashMap<Integer, String>();

		Comparator<ShoppingListItem> comparator = new Comparator<ShoppingListItem>() {
			public int compare(ShoppingListItem item0, ShoppingListItem item1) {
				
				Category c0 = item0.getDisplayCategory();
				Category c1 = item1.getDisplayCategory();
				
				if(c0 == null || Utilities.isNullOrEmpty(c0.getName()))
					return 1;
				if(c1 == null || Utilities.isNullOrEmpty(c1.getName()))
					return -1;
				
				return c0.getName().compareTo(c1.getName());
			}
		};

		// Sort Shopping List Items by Category Name
		Set<ShoppingListItem> items = new TreeSet<ShoppingListItem>(comparator);

		items.addAll(list.Items);

		for (ShoppingListItem item : items) {

			Category category = item.getDisplayCategory();

			if (category != null && !output.containsKey(category.getCategoryID())) {
				output.put(category.getCategoryID(), category.getName());
			}
		}

		return output;
	}

	/**
	 * Returns a new list of the items whose checked flag is set, in list order; the shopping list
	 * itself is unchanged.
	 */
	public static ArrayList<ShoppingListItem> GetCheckedItems(ShoppingList list) {
		
		ArrayList<ShoppingListItem> output = new ArrayList<ShoppingListItem>();

		for (ShoppingListItem item : list.getItems()) {
			if (item.getChecked())
				output.add(item);
		}

		return output;
	}

	/**
	 * Rebuilds the whole distinct-category map on each call. The result is null when the item's
	 * category ID is not among list.Categories, or when its entry was dropped because another
	 * category shares its name.
	 */
	public static String GetShoppingListItemCategoryName(ShoppingList list,
			ShoppingListItem item) {
		Map<Integer, String> categories = GetDistinctCategories(list);
		return categories.get(item.getCategoryID());
	}

	/**
	 * Matches on the item's own category ID.
	 */
	public static ArrayList<ShoppingListItem> getItemsByCategoryID(
			ShoppingList list, int categoryid) {
		
		ArrayList<ShoppingListItem> output = new ArrayList<ShoppingListItem>();

		for (ShoppingListItem item : list.getItems()) {
			if (item.getCategoryID() == categoryid) {
				output.add(item);
			}
		}

		return output;
	}
	
	/**
	 * Matches on the item's display category instead, skipping items that have none.
	 */
	public static ArrayList<ShoppingListItem> getItemsByDisplayCategoryID(
			ShoppingList list, int categoryid) {
		
		ArrayList<ShoppingListItem> output = new ArrayList<ShoppingListItem>();

		for (ShoppingListItem item : list.getItems()) {
			Category cat = item.getDisplayCategory();
			if (cat != null && cat.getCategoryID() == categoryid) {
				output.add(item);
			}
		}

		return output;
	}
	
	/**
	 * 
	 * For each shopping list item, if there is no local category association 
	 * then map the category
	 * @param list
	 */
	public static void RemapItemCategories(ShoppingList list){
		
		// Nothing to do when the list is null or has no categories.
		if(list == null || !Utilities.hasData(list.Categories))
			return;
		
		for (ShoppingListItem item : list.Items) {
			
			// Only items with a positive category ID and no linked Category are touched; each gets
			// the first category with that ID, and items with no match stay unlinked.
			if(item.getCategoryID() > 0 && item.getCategory() == null){
				//Map
				for(Category category : list.Categories){
					
					if(category.getCategoryID() == item.getCategoryID()){					
						item.setCategory(category);
						break;
					}
				}
			}
		}
	}

}
