/*
 * Checks that entities read the service's JSON leniently. StoreLocator.populate must accept a
 * store array wrapped in MobileRequest, a GenericStore holding one object or an array, or a plain
 * array. Store must turn missing or JSON-null text into Java null.
 */
package net.miredex.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import net.miredex.Backend;
import net.miredex.entities.store.Store;
import net.miredex.entities.store.StoreLocator;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonReadersTest {

	@Before
	public void setUp() {
		Backend.start();
	}

	@Test
	public void storeListsAreReadFromWrappedSingleWrappedManyAndPlainShapes() throws Exception {
		StoreLocator locator = new StoreLocator();

		// A lone GenericStore object, not an array, still yields a one-element list.
		locator.populate(new JSONObject("{\"MobileRequest\":{\"ArrayOfGenericStore\":{\"GenericStore\":{\"StoreID\":1}}}}"));
		assertEquals(1, locator.ArrayOfGenericStore.size());

		// Each populate replaces the list rather than appending: two stores give index 1 = StoreID
		// 3, not StoreID 2.
		locator.populate(new JSONObject("{\"ArrayOfGenericStore\":{\"GenericStore\":[{\"StoreID\":2},{\"StoreID\":3}]}}"));
		assertEquals(3, locator.ArrayOfGenericStore.get(1).StoreID);

		locator.populate(new JSONObject("{\"ArrayOfGenericStore\":[{\"StoreID\":4}]}"));
		assertEquals(4, locator.ArrayOfGenericStore.get(0).StoreID);

		// JSON with no store array leaves the earlier list (StoreID 4) in place.
		locator.populate(new JSONObject("{\"Other\":[]}"));
		assertEquals(4, locator.ArrayOfGenericStore.get(0).StoreID);
	}

	@Test
	public void missingAndNullTextIsNull() throws Exception {
		// City is JSON null and must not become the text "null"; PrimaryAddress is absent
		// altogether.
		Store store = new Store(new JSONObject("{\"StoreName\":\"North\",\"City\":null}"));

		assertNull(store.City);
		assertNull(store.PrimaryAddress);
		assertEquals("North", store.getDisplayName());
	}
}
