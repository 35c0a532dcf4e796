package net.miredex.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Calendar;

import net.miredex.Backend;
import net.miredex.entities.circular.StoreCircularSummary;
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

		locator.populate(new JSONObject("{\"MobileRequest\":{\"ArrayOfGenericStore\":{\"GenericStore\":{\"StoreID\":1}}}}"));
		assertEquals(1, locator.ArrayOfGenericStore.size());

		locator.populate(new JSONObject("{\"ArrayOfGenericStore\":{\"GenericStore\":[{\"StoreID\":2},{\"StoreID\":3}]}}"));
		assertEquals(3, locator.ArrayOfGenericStore.get(1).StoreID);

		locator.populate(new JSONObject("{\"ArrayOfGenericStore\":[{\"StoreID\":4}]}"));
		assertEquals(4, locator.ArrayOfGenericStore.get(0).StoreID);

		locator.populate(new JSONObject("{\"Other\":[]}"));
		assertEquals(4, locator.ArrayOfGenericStore.get(0).StoreID);
	}

	@Test
	public void missingAndNullTextIsNull() throws Exception {
		Store store = new Store(new JSONObject("{\"StoreName\":\"North\",\"City\":null}"));

		assertNull(store.City);
		assertNull(store.PrimaryAddress);
		assertEquals("North", store.getDisplayName());
	}

	@Test
	public void circularDatesAreReadInIsoAndDotNetForms() throws Exception {
		StoreCircularSummary summary = new StoreCircularSummary(new JSONObject(
				"{\"StoreCircularSummary\":{\"StartDate\":\"2011-05-04T08:30:00\",\"EndDate\":\"/Date(1305071999000-0500)/\"}}"));

		Calendar start = Calendar.getInstance();
		start.clear();
		start.set(2011, Calendar.MAY, 4, 8, 30, 0);
		assertEquals(start.getTime(), summary.StartDate);
		assertEquals(1305071999000L, summary.EndDate.getTime());

		assertNull(new StoreCircularSummary(new JSONObject("{\"EndDate\":null}")).StartDate);
	}
}
