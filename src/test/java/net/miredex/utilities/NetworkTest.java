/*
 * Checks Network's cache and error reporting against the backend started before each test. A
 * StoreLocator fetched once must come back from the cache when the host is unreachable. A cached
 * circular whose dates are long past must be dropped and fetched again. A web method that fails
 * with HTTP 500 must return false and lead to one POST to the error log service that carries a
 * stacktrace field.
 */
package net.miredex.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.List;
import java.util.TimeZone;

import net.miredex.Backend;
import net.miredex.FakeService;
import net.miredex.entities.alert.AlertUtilities;
import net.miredex.entities.circular.StoreCircularSummary;
import net.miredex.entities.store.Store;
import net.miredex.entities.store.StoreLocator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

	private Context context;

	@Before
	public void setUp() {
		Backend.start();
		context = RuntimeEnvironment.getApplication();
	}

	@Test
	public void storesAreRequestedOnceThenReadFromTheCache() throws Exception {
		StoreLocator first = new StoreLocator().populate(context);
		// The host now refuses connections, so the second locator can only be filled from the
		// cache written by the first.
		Constants.ServiceHost = "http://localhost:1/";
		StoreLocator second = new StoreLocator().populate(context);

		assertEquals("Milwaukee", first.getStoreById(33).City);
		assertEquals(4, second.ArrayOfGenericStore.size());
		assertEquals("Grocery Circulars West", second.getStoreById(32).StoreName);
	}

	@Test
	public void staleCachedCircularIsDroppedAndFetchedAgain() throws Exception {
		Store store = new Store(31);
		// The raw offset in ms divided by 60000 gives minutes, e.g. UTC-5: -18000000 / 60000 =
		// -300.0, so the store's offset equals the default zone's.
		store.TimeZoneOffSet = TimeZone.getDefault().getRawOffset() / 60000.0;
		Constants.setCurrentStore(store);
		StoreCircularSummary summary = new StoreCircularSummary(31);
		// The cached circular ran in January 2001 and has no pages, so it is expired and must not
		// be used as is.
		Network.cacheObject(summary.getKey(),
				"{\"StoreCircularSummary\":{\"StartDate\":\"2001-01-01T00:00:00\",\"EndDate\":\"2001-01-07T23:59:59\",\"Pages\":[]}}",
				true, context);

		// After populate, three pages and the new text in the cache show that the old entry was
		// replaced by a fresh fetch.
		summary.populate(context);

		assertFalse(summary.isExpired());
		assertEquals(3, summary.Pages.size());
		assertEquals(3, (int) summary.getItemCountByType(2));
		assertTrue(Network.getObjectFromCache(summary.getKey(), false, context).contains("Health & Beauty Savings"));
	}

	@Test
	public void aFailedWebMethodIsReportedToTheErrorLog() throws Exception {
		FakeService service = new FakeService();
		try {
			Constants.ServiceHost = service.url();
			String errorPath = "/" + Constants.ErrorLogService;
			// The body says true, but the 500 status alone must make the call report failure.
			service.reply("/Webservice/Alert.asmx/UpdateConsumerAlertStatus", 500, "{\"d\":true}");

			assertFalse(AlertUtilities.UpdateConsumerAlertStatus(4, 2));
			// The error report arrives on another thread, so the test waits until the error path
			// has seen a request.
			Backend.waitFor(() -> !service.requests(errorPath).isEmpty());
			List<FakeService.Request> reports = service.requests(errorPath);
			assertEquals(1, reports.size());
			assertEquals("POST", reports.get(0).method);
			assertTrue(reports.get(0).body.contains("stacktrace="));
		} finally {
			service.stop();
		}
	}
}
