package net.miredex.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import net.miredex.FakeService;
import net.miredex.entities.Profile;
import net.miredex.entities.shoppinglist.ShoppingList;
import net.miredex.entities.shoppinglist.ShoppingListUtilities;
import net.miredex.security.Cryptography;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConstantsTest {

	private FakeService service;
	private Context context;

	@Before
	public void setUp() throws Exception {
		service = new FakeService();
		Constants.ServiceHost = service.url();
		context = RuntimeEnvironment.getApplication();
		Constants.setProfile(null, null);
		Constants.setShoppingList(null);
	}

	@After
	public void tearDown() {
		Constants.setProfile(null, null);
		Constants.setShoppingList(null);
		service.stop();
	}

	@Test
	public void currentListIsRememberedCachedReplacedAndRemoved() throws Exception {
		ShoppingList list = new ShoppingList(new JSONObject(
				"{\"ShoppingListID\":42,\"ProfileID\":7,\"Title\":\"Week\",\"Items\":[],\"Categories\":[]}"));

		Constants.setShoppingList(list, context);
		assertEquals(42, (int) Preferences.getValue(context, Preferences.Keys.ShoppingListID));
		assertEquals("Week", ShoppingListUtilities.GetCachedShoppingList(0, context).getTitle());

		list.setTitle("Weekend");
		Constants.setShoppingList(list, context);
		assertEquals("Weekend", ShoppingListUtilities.GetCachedShoppingList(0, context).getTitle());

		Network.removeCachedObject(list.getKey(), context);
		assertNull(ShoppingListUtilities.GetCachedShoppingList(0, context));
	}

	@Test
	public void firstProfileIsAnonymousFromTheServiceThenCached() throws Exception {
		String path = "/" + Constants.ProfileService;
		service.reply(path, 200, Cryptography.encrypt(Constants.DefaultKey, "{\"ProfileID\":12,\"PrimaryStoreID\":3}"));

		Profile profile = Constants.getProfile(context);
		assertEquals(12, profile.ProfileID);
		assertSame(profile, Constants.getProfile(context));
		assertTrue(service.requests(path).get(0).query.contains("profileid=0"));

		Constants.setProfile(null, null);
		assertEquals(3, Constants.getProfile(context).PrimaryStoreID);
		assertEquals(1, service.requests(path).size());
	}

	@Test
	public void profileIsNeverNullWithoutCacheOrService() {
		service.stop();

		Profile profile = Constants.getProfile(context);

		assertNotNull(profile);
		assertEquals(0, profile.ProfileID);
	}
}
