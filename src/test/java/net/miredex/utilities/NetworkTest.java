package net.miredex.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.List;
import java.util.TimeZone;

import net.miredex.FakeService;
import net.miredex.entities.Profile;
import net.miredex.entities.alert.AlertUtilities;
import net.miredex.entities.circular.StoreCircularSummary;
import net.miredex.entities.store.Store;
import net.miredex.entities.store.StoreLocator;
import net.miredex.security.Cryptography;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

	private static final String DATA = "/" + Constants.DataService;

	private FakeService service;
	private Context context;

	@Before
	public void setUp() throws Exception {
		service = new FakeService();
		Constants.ServiceHost = service.url();
		context = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		Constants.setCurrentStore(null);
		service.stop();
	}

	@Test
	public void storesAreRequestedOnceThenReadFromTheCache() throws Exception {
		service.reply(DATA, 200, "{\"MobileRequest\":{\"ArrayOfGenericStore\":[{\"StoreID\":5,\"StoreName\":\"North\",\"City\":\"Avon\"}]}}");

		StoreLocator first = new StoreLocator().populate(context);
		StoreLocator second = new StoreLocator().populate(context);

		assertEquals("North", first.getStoreById(5).StoreName);
		assertEquals("Avon", second.getStoreById(5).City);
		List<FakeService.Request> requests = service.requests(DATA);
		assertEquals(1, requests.size());
		assertEquals("GET", requests.get(0).method);
		assertTrue(requests.get(0).query.contains("objectname=stores"));
		assertTrue(requests.get(0).query.contains("chainid=" + Constants.ChainID));
	}

	@Test
	public void staleCachedCircularIsDroppedAndFetchedAgain() throws Exception {
		Store store = new Store(3);
		store.TimeZoneOffSet = TimeZone.getDefault().getRawOffset() / 60000.0;
		Constants.setCurrentStore(store);
		StoreCircularSummary summary = new StoreCircularSummary(3);
		Network.cacheObject(summary.getKey(),
				"{\"StoreCircularSummary\":{\"StartDate\":\"2001-01-01T00:00:00\",\"EndDate\":\"2001-01-07T23:59:59\",\"Pages\":[]}}",
				true, context);
		service.reply(DATA, 200,
				"{\"MobileRequest\":{\"StoreCircularSummary\":{\"StartDate\":\"2000-01-01T00:00:00\",\"EndDate\":\"2099-12-31T23:59:59\",\"Pages\":[{\"CircularPageID\":9}]}}}");

		summary.populate(context);

		assertFalse(summary.isExpired());
		assertEquals(9, (int) summary.Pages.get(0).CircularPageID);
		assertEquals(1, service.requests(DATA).size());
		assertTrue(Network.getObjectFromCache(summary.getKey(), false, context).contains("2099"));
	}

	@Test
	public void rejectedProfileSaveKeepsStatusAndServerMessage() {
		String path = "/" + Constants.ProfileService;
		Profile profile = new Profile();
		profile.ProfileID = 7;
		profile.UserName = "ann@example.com";
		profile.Password = "secret";
		service.reply(path, 400, Cryptography.encrypt(profile.ConsumerGuid, "Please sign in again."));

		profile.saveProfile(context);

		assertEquals(400, profile.getStatusCode());
		assertEquals("Please sign in again.", profile.getMessage());
		FakeService.Request request = service.requests(path).get(0);
		assertEquals("POST", request.method);
		assertTrue(request.contentType.startsWith("application/x-www-form-urlencoded"));
		assertTrue(request.body.contains("profileid=7"));
		assertTrue(request.body.contains("profile="));
	}

	@Test
	public void webMethodPostsOneJsonObjectAndAFailureIsReported() throws Exception {
		String path = "/Webservice/Alert.asmx/UpdateConsumerAlertStatus";
		String errorPath = "/" + Constants.ErrorLogService;
		service.reply(path, 200, "{\"d\":true}");

		assertTrue(AlertUtilities.UpdateConsumerAlertStatus(4, 2));
		FakeService.Request request = service.requests(path).get(0);
		assertEquals("POST", request.method);
		assertTrue(request.contentType.startsWith("application/json"));
		JSONObject body = new JSONObject(request.body);
		assertEquals(4, body.getInt("consumerAlertID"));
		assertEquals(2, body.getInt("statusID"));

		service.reply(path, 500, "{\"d\":true}");
		assertFalse(AlertUtilities.UpdateConsumerAlertStatus(4, 2));
		for (int i = 0; i < 50 && service.requests(errorPath).isEmpty(); i++) {
			Thread.sleep(100);
		}
		List<FakeService.Request> reports = service.requests(errorPath);
		assertEquals(1, reports.size());
		assertEquals("POST", reports.get(0).method);
		assertTrue(reports.get(0).body.contains("stacktrace="));
	}
}
