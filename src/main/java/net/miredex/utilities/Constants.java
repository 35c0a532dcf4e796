package net.miredex.utilities;

import android.content.Context;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import net.miredex.entities.Profile;
import net.miredex.entities.shoppinglist.ShoppingList;
import net.miredex.entities.shoppinglist.ShoppingListUtilities;
import net.miredex.entities.store.Store;

/**
 * App-wide service settings and the current profile, store and shopping list.
 *
 * Service endpoints, all relative to ServiceHost:
 * <ul>
 * <li>DataService     "Webservice/DataService.ashx"    (every objectname request; GET, query params)</li>
 * <li>ProfileService  "Webservice/ProfileService.ashx" (profile get/sign in/save/recover; save is a form POST)</li>
 * <li>ErrorLogService "Webservice/ErrorLog.ashx"       (error reports; form POST)</li>
 * </ul>
 * The code also names "Webservice/external/v1/ExternalShoppingList.asmx/{method}" (ShoppingListAPI),
 * "Webservice/Alert.asmx/{method}" (AlertUtilities) and "Profile/PrivacyPolicy.aspx" (About).
 */
public final class Constants {

	/**
	 * Base address of the service; it ends with "/". A setting: the system property
	 * "miredex.servicehost" overrides the default, and tests may assign it before any request.
	 */
	public static String ServiceHost = withSlash(System.getProperty("miredex.servicehost", "http://localhost:8765/"));

	public static final String DataService = "Webservice/DataService.ashx";
	public static final String ProfileService = "Webservice/ProfileService.ashx";
	public static final String ErrorLogService = "Webservice/ErrorLog.ashx";

	public static final String CompanyCode = "GROCIRC";
	public static final int ChainID = 101;
	public static final String ChainName = "Grocery Circulars";
	/** Responses are parsed as JSON. */
	public static final String OutPut = "json";
	/** AES key (16 ASCII characters gives AES-128) and the anonymous profile's ConsumerGuid. */
	public static final String DefaultKey = "k7Qm2xVr9LpT4sWz";
	/** Milliseconds added to a store's TimeZoneOffSet, which is already relative to UTC. */
	public static final int DefaultOffSet = 0;
	public static final int MaxResultCount = 50;
	public static final String AdKeyword = "grocerycirculars";

	public static final String NetworkUnavailableError = "No network connection is available. Please try again later.";
	public static final String NetworkUnavailableMessage = "A network connection is not available. Please check your connection and try again.";

	public static boolean isLoggingActive = false;
	/**
	 * Volatile so a change made on one thread is seen on others without locking.
	 */
	public static volatile boolean isShoppingListServiceAlive = false;

	/**
	 * Volatile so values set on the UI thread are seen by background loaders, and the other way
	 * round.
	 */
	private static volatile Store currentStore;
	private static volatile Profile profile;
	private static volatile ShoppingList shoppingList;
	/**
	 * Separate locks, so a slow profile load does not hold up a shopping list load.
	 */
	private static final Object profileLock = new Object();
	private static final Object shoppingListLock = new Object();
	/**
	 * Keeps insertion order for the report. A repeated key replaces its value but keeps its first
	 * position.
	 */
	private static final Map<String, Object> debugInfo = new LinkedHashMap<String, Object>();

	private Constants() { }

	/**
	 * Applied only when ServiceHost is first set. A later assignment must end with "/" itself.
	 * Example: "host" becomes "host/".
	 */
	private static String withSlash(String host) {
		return host.endsWith("/") ? host : host + "/";
	}

	// Store

	public static Store getCurrentStore() {
		return currentStore;
	}

	public static void setCurrentStore(Store value) {
		currentStore = value;
	}

	/** The current store's local time, or null when no store is set. */
	public static Date getStoreTime() {
		// Read once into a local, so a store set to null between the check and the call cannot
		// fail it.
		Store store = currentStore;
		return store == null ? null : store.getStoreTime();
	}

	// Profile

	/** The profile in memory; null until one is loaded or set. */
	public static Profile getProfile() {
		return profile;
	}

	/**
	 * The profile in memory, else the cached one, else a new anonymous profile from the service
	 * (which is then cached), else an empty profile. Never null. The empty profile is not kept,
	 * so the next call asks the service again.
	 */
	public static Profile getProfile(Context context) {
		// The whole load runs under the lock, so callers arriving together make at most one
		// anonymous profile request.
		synchronized (profileLock) {
			if (profile == null) {
				Profile empty = new Profile();
				Profile result = null;

				String data = Network.getObjectFromCache(empty.getKey(), false, context);
				if (!Utilities.isNullOrEmpty(data)) {
					// If the cached data does not parse, the result stays null and the service is
					// asked instead.
					result = empty.parse(data);
				}

				if (result == null) {
					result = new Profile().getAnonymousProfile(context);
					// Without a context the profile is still kept in memory, just not cached.
					if (result != null && context != null) {
						result.cache(context);
					}
				}

				if (result == null) {
					return new Profile();
				}

				profile = result;
			}
			return profile;
		}
	}

	/** Sets the current profile and caches it. */
	public static void setProfile(Profile value, Context context) {
		synchronized (profileLock) {
			profile = value;
		}
		// A null value clears only the in-memory profile. The cached one stays, so
		// getProfile(context) reloads it.
		if (value != null && context != null) {
			value.cache(context);
		}
	}

	// Shopping list

	/** The shopping list in memory; may be null. */
	public static ShoppingList getShoppingList() {
		return shoppingList;
	}

	/**
	 * The shopping list in memory, else the one loaded by ShoppingListUtilities, kept in memory.
	 * One load at a time, so that screens loading together share one list.
	 */
	public static ShoppingList getShoppingList(Context context) {
		synchronized (shoppingListLock) {
			ShoppingList list = shoppingList;
			if (list == null) {
				list = ShoppingListUtilities.GetShoppingList(context);
				// A null load is not kept, so the next call tries again.
				if (list != null) {
					shoppingList = list;
				}
			}
			return list;
		}
	}

	/** Sets the shopping list in memory only. */
	public static void setShoppingList(ShoppingList value) {
		// Leaves the preferences and the cache as they were.
		shoppingList = value;
	}

	/** Sets the shopping list, remembers its ID in the preferences and caches it. */
	public static void setShoppingList(ShoppingList value, Context context) {
		shoppingList = value;
		if (value != null && context != null) {
			Integer id = value.getShoppingListID();
			// Only a positive ID is stored, so a list without an ID leaves the previously stored
			// ID in place.
			if (id != null && id > 0) {
				Preferences.setValue(context, Preferences.Keys.ShoppingListID, id);
			}
			try {
				value.cache(context);
			} catch (Exception ex) {
				// a list with a null item cannot build its cache string
				Utilities.LogMessage(ex);
			}
		}
	}

	// Debug information sent with error reports

	public static void putDebug(String key, Object value) {
		// Guarded by the map itself, which getDebugInfoData also locks while iterating.
		synchronized (debugInfo) {
			debugInfo.put(key, value);
		}
	}

	public static String getDebugInfoData() {
		StringBuilder output = new StringBuilder();
		synchronized (debugInfo) {
			for (Map.Entry<String, Object> entry : debugInfo.entrySet()) {
				// Example: entries View and StoreID give "View=circular.CircularItemDisplay;
				// StoreID=12; ".
				output.append(entry.getKey()).append('=').append(entry.getValue()).append("; ");
			}
		}
		return output.toString();
	}
}
