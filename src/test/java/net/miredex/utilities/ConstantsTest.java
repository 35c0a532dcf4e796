/*
 * Checks, under Robolectric, how Constants keeps the current shopping list and the user's profile.
 * setShoppingList must store the list's ID in Preferences and write the list where
 * ShoppingListUtilities.GetCachedShoppingList reads it. getProfile must return a profile from the
 * service first, then the same cached profile, and an empty profile with ID 0 when it has neither
 * a cache nor a reachable service.
 */
package net.miredex.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import net.miredex.Backend;
import net.miredex.entities.Profile;
import net.miredex.entities.shoppinglist.ShoppingList;
import net.miredex.entities.shoppinglist.ShoppingListUtilities;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConstantsTest {

	private Context context;

	@Before
	public void setUp() {
		Backend.start();
		context = RuntimeEnvironment.getApplication();
	}

	@Test
	public void currentListIsRememberedCachedReplacedAndRemoved() throws Exception {
		ShoppingList list = new ShoppingList(new JSONObject(
				"{\"ShoppingListID\":42,\"ProfileID\":7,\"Title\":\"Week\",\"Items\":[],\"Categories\":[]}"));

		// Setting the list writes two places at once, the stored ID (42) and the cached copy, and
		// the next two asserts check each of them.
		Constants.setShoppingList(list, context);
		assertEquals(42, (int) Preferences.getValue(context, Preferences.Keys.ShoppingListID));
		assertEquals("Week", ShoppingListUtilities.GetCachedShoppingList(0, context).getTitle());

		list.setTitle("Weekend");
		// Setting a list with the same ID again replaces the cached copy, so the new title is read
		// back instead of "Week".
		Constants.setShoppingList(list, context);
		assertEquals("Weekend", ShoppingListUtilities.GetCachedShoppingList(0, context).getTitle());

		// Removing the entry under the list's own key leaves nothing to read, so the cached lookup
		// returns null rather than an old copy.
		Network.removeCachedObject(list.getKey(), context);
		assertNull(ShoppingListUtilities.GetCachedShoppingList(0, context));
	}

	@Test
	public void firstProfileIsAnonymousFromTheServiceThenCached() {
		Profile profile = Constants.getProfile(context);
		assertTrue(profile.ProfileID > 0);
		assertNotEquals(Constants.DefaultKey, profile.ConsumerGuid);
		// A second call hands back the very same object, so no new request is made.
		assertSame(profile, Constants.getProfile(context));

		// the service would hand out a new anonymous profile: the same ID comes from the cache
		Constants.setProfile(null, null);
		assertEquals(profile.ProfileID, Constants.getProfile(context).ProfileID);
	}

	@Test
	public void profileIsNeverNullWithoutCacheOrService() {
		// Port 1 on the loopback refuses connections, so the service call fails and getProfile
		// must still return an object.
		Constants.ServiceHost = "http://localhost:1/";

		Profile profile = Constants.getProfile(context);

		assertNotNull(profile);
		assertEquals(0, profile.ProfileID);
	}
}
