/*
 * Drives StoreLocator through finding stores near a GPS fix or a typed ZIP and choosing a store.
 * It also covers calling or emailing a store, directions from the phone or a typed address, and
 * the store map. open and start switch the GPS provider on or off, switch the network provider
 * off, build the screen and, if asked, feed a fix. layout then lays the list out so that
 * getChildAt returns rows. tap clicks a row and rebuilds the options menu, whose items act on the
 * tapped store. OneAddressGeocoder replaces Geocoder only in the test whose Config names it.
 */
package net.miredex.ui.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import net.miredex.Backend;
import net.miredex.FestivalFoods.R;
import net.miredex.entities.store.StoreMapOverlay;
import net.miredex.ui.circular.CircularDisplay;
import net.miredex.ui.common.EditDialog;
import net.miredex.utilities.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** StoreLocator against the backend stand-in: find stores, choose one, call/email, directions, the store map. */
@RunWith(RobolectricTestRunner.class)
public class StoreLocatorTest {

	/** The device geocoder: knows one address in downtown Madison. */
	@Implements(Geocoder.class)
	public static class OneAddressGeocoder {
		/**
		 * Shadow of Geocoder.getFromLocationName: returns one Address for the exact text "2 E Main
		 * St, Madison" and an empty list for any other name; maxResults is ignored.
		 */
		@Implementation
		protected List<Address> getFromLocationName(String name, int maxResults) {
			List<Address> found = new ArrayList<Address>();
			// A null name would throw here.
			if (name.equals("2 E Main St, Madison")) {
				Address address = new Address(Locale.US);
				address.setLatitude(43.0747);
				address.setLongitude(-89.3841);
				found.add(address);
			}
			return found;
		}
	}

	/**
	 * Set per test: locationManager in setUp, activity and stores in start.
	 */
	private LocationManager locationManager;
	private StoreLocator activity;
	private ListView stores;

	@Before
	public void setUp() {
		Backend.start();
		locationManager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
	}

	/** Opens the screen as the Home tile does; with a provider, the phone is at ZIP 53703. */
	private void open(boolean provider) {
		// With no provider there is also no fix, so the screen falls back to asking for a ZIP.
		start(provider, provider);
		Backend.waitFor(() -> stores.getAdapter() != null);
		layout();
	}

	/** Opens the screen; once located, the phone is at ZIP 53703. */
	private void start(boolean provider, boolean located) {
		// Only GPS can be on; the network provider is always off, so a fix can come only from
		// simulateLocation below.
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, provider);
		shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		activity = Robolectric.buildActivity(StoreLocator.class,
				new Intent(RuntimeEnvironment.getApplication(), StoreLocator.class)).setup().get();
		// The fix carries the current time and is fed only after the screen has been built and set
		// up.
		if (located) {
			Location fix = new Location(LocationManager.GPS_PROVIDER);
			fix.setLatitude(43.0747);
			fix.setLongitude(-89.3841);
			fix.setTime(System.currentTimeMillis());
			shadowOf(locationManager).simulateLocation(fix);
		}
		// The list is read from the new activity, so each call to start replaces it.
		stores = activity.findViewById(R.id.storelocator_lv_stores);
	}

	private void layout() {
		// Without measure and layout the ListView has no child rows; 2000 px of height is enough
		// for row 3 to be read.
		stores.measure(0, 0);
		stores.layout(0, 0, 480, 2000);
	}

	/**
	 * Reads one text view from a laid-out row; row is a child index, not an adapter position.
	 */
	private String text(int row, int id) {
		return ((TextView) stores.getChildAt(row).findViewById(id)).getText().toString();
	}

	/** Taps a row (which opens the store menu) and returns whether its email item is enabled. */
	private boolean tap(int row) {
		// Rebuilding the menu and idling the main looper make the email item's enabled state
		// follow the store just tapped.
		stores.performItemClick(stores.getChildAt(row), row, row);
		activity.invalidateOptionsMenu();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(activity).getOptionsMenu().findItem(R.id.menu_storelocator_email).isEnabled();
	}

	/**
	 * Waits for an EditDialog other than previous, so a dialog already handled is not taken again;
	 * null accepts the first one.
	 */
	private EditDialog findDialogAfter(Object previous) {
		Backend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof EditDialog
				&& ShadowDialog.getLatestDialog() != previous);
		return (EditDialog) ShadowDialog.getLatestDialog();
	}

	/**
	 * Types into the dialog's edit box and presses its Save button.
	 */
	private static void type(EditDialog dialog, String value) {
		((EditText) dialog.findViewById(R.id.dialog_edit_editText)).setText(value);
		dialog.findViewById(R.id.dialog_btn_save).performClick();
	}

	@Test
	public void listsTheStoresNearestThePhone() {
		open(true);

		// Four stores, nearest first: East at 4.3 mi., West at 6 mi., and Lakefront at row 3.
		assertEquals(4, stores.getAdapter().getCount());
		assertEquals("Grocery Circulars East", text(0, R.id.storelocator_item_txt_storename));
		assertEquals("4.3 mi.", text(0, R.id.storelocator_item_txt_distance));
		assertTrue(text(0, R.id.storelocator_item_txt_address).endsWith("Madison, WI 53704"));
		assertEquals("608-555-0131", text(0, R.id.storelocator_item_txt_phone));
		assertEquals("Grocery Circulars West", text(1, R.id.storelocator_item_txt_storename));
		assertEquals("6 mi.", text(1, R.id.storelocator_item_txt_distance));
		assertEquals("Grocery Circulars Lakefront", text(3, R.id.storelocator_item_txt_storename));
		// When stores are found near the fix, the ZIP box stays hidden.
		assertEquals(View.GONE, activity.findViewById(R.id.storelocator_rl_addressInput).getVisibility());
	}

	@Test
	public void aZipWithNoStoreNearItShowsTheZipBoxWhichFindsStoresForAnotherZip() {
		open(false);
		// Without a fix the screen opens a Find dialog first.
		EditDialog find = findDialogAfter(null);

		// ZIP 99950 finds no store, so a new Find dialog appears and the list is hidden behind the
		// ZIP box.
		type(find, "99950");
		EditDialog again = findDialogAfter(find);
		// the Find dialog that comes back after the search belongs to the screen (a dialog on the
		// application context cannot be shown on a device)
		assertEquals(activity, ((ContextThemeWrapper) again.getContext()).getBaseContext());
		assertEquals(View.GONE, stores.getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.storelocator_rl_addressInput).getVisibility());

		((EditText) activity.findViewById(R.id.storelocator_et_zipInput)).setText("53202");
		// Searching 53202 from the ZIP box lists Lakefront first and East second, at 71.4 mi.
		activity.findViewById(R.id.storelocator_btn_zipSearch).performClick();
		// A new EditDialog follows the ZIP search; the test waits for it before laying the list
		// out.
		findDialogAfter(again);
		layout();
		assertEquals(View.VISIBLE, stores.getVisibility());
		assertEquals("Grocery Circulars Lakefront", text(0, R.id.storelocator_item_txt_storename));
		assertEquals("Grocery Circulars East", text(1, R.id.storelocator_item_txt_storename));
		assertEquals("71.4 mi.", text(1, R.id.storelocator_item_txt_distance));
	}

	@Test
	public void aZipTypedWhenNothingWasFoundNearThePhoneFindsTheStoresNearTheZip() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null); // so the search near the phone finds nothing
		start(true, true);
		View zipBox = activity.findViewById(R.id.storelocator_rl_addressInput);
		// With no network the search near the fix finds nothing, and the ZIP box is shown instead
		// of the list.
		Backend.waitFor(() -> zipBox.getVisibility() == View.VISIBLE);

		// The network is restored before the ZIP search so that search can reach the backend.
		shadowOf(cm).setActiveNetworkInfo(online);
		((EditText) activity.findViewById(R.id.storelocator_et_zipInput)).setText("53202");
		activity.findViewById(R.id.storelocator_btn_zipSearch).performClick();
		Backend.waitFor(() -> stores.getAdapter() != null);
		layout();
		assertEquals("Grocery Circulars Lakefront", text(0, R.id.storelocator_item_txt_storename));
	}

	@Test
	public void choosingAStoreMakesItCurrentAndOpensItsCircular() {
		open(true);
		// Row 1 is West, store 32.
		tap(1);
		shadowOf(activity).clickMenuItem(R.id.menu_storelocator_setDefault);

		// Making it the default sets both the current store and the profile's primary store, then
		// starts CircularDisplay with StoreID 32.
		assertEquals(32, Constants.getCurrentStore().getStoreID());
		assertEquals(32, Constants.getProfile().getPrimaryStoreID());
		Intent circular = shadowOf(activity).getNextStartedActivity();
		assertEquals(CircularDisplay.class.getName(), circular.getComponent().getClassName());
		assertEquals(32, circular.getIntExtra("StoreID", 0));

		CircularDisplay display = Robolectric.buildActivity(CircularDisplay.class, circular).setup().get();
		TextView header = display.findViewById(R.id.header_txt_storedisplay);
		// The store header becomes visible only after the circular has loaded.
		Backend.waitFor(() -> header.getVisibility() == View.VISIBLE);
		assertTrue(header.getText().toString().startsWith("Store: Grocery Circulars West 7400 Mineral Point Rd"));
	}

	@Test
	public void callsOrEmailsTheStoreAndOffersNoEmailForAStoreWithout() {
		open(true);
		// tap returns the email item's enabled state; East has an address, so it is enabled.
		assertTrue(tap(0));
		shadowOf(activity).clickMenuItem(R.id.menu_storelocator_phone);
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The dial URI keeps digits only: 608-555-0131 becomes tel:6085550131.
		assertEquals("tel:6085550131", dial.getDataString());

		shadowOf(activity).clickMenuItem(R.id.menu_storelocator_email);
		Intent send = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/html", send.getType());
		assertEquals("east@example.com", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Grocery Circulars Contact Us", send.getStringExtra(Intent.EXTRA_SUBJECT));

		// West, at row 1, has no email, so the item is disabled.
		assertFalse(tap(1));
	}

	@Test
	public void directionsRunFromThePhoneToTheStore() {
		open(true);
		tap(0);
		shadowOf(activity).clickMenuItem(R.id.menu_storelocator_directions);

		Intent maps = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, maps.getAction());
		// saddr is the phone's fix and daddr is the East store's position, each given as
		// latitude,longitude.
		assertEquals("http://maps.google.com/maps?saddr=43.0747,-89.3841&daddr=43.113,-89.318", maps.getDataString());
	}

	@Test
	public void directionsBeforeThePhoneHasAFixAskForAnAddress() {
		// The provider is on but no fix is fed, so the list loads while the location stays
		// unknown.
		start(true, false);
		Backend.waitFor(() -> stores.getAdapter() != null);
		layout();
		tap(0);

		shadowOf(activity).clickMenuItem(R.id.menu_storelocator_directions);
		// Without a fix, directions show a toast and open an address dialog instead of starting
		// maps.
		assertEquals("Cannot get current phone location", ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowDialog.getLatestDialog() instanceof EditDialog);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	@Config(shadows = OneAddressGeocoder.class)
	public void withoutAProviderDirectionsRunFromATypedAddress() {
		open(false);
		EditDialog find = findDialogAfter(null);
		// Dismissed so that the next EditDialog found is the address prompt.
		find.dismiss();
		tap(1);

		shadowOf(activity).clickMenuItem(R.id.menu_storelocator_directions);
		assertEquals("Cannot get current phone location", ShadowToast.getTextOfLatestToast());
		EditDialog address = findDialogAfter(find);
		// An address the geocoder cannot find starts nothing and shows a toast.
		type(address, "nowhere at all");
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("Unable to find location", ShadowToast.getTextOfLatestToast());

		shadowOf(activity).clickMenuItem(R.id.menu_storelocator_directions);
		// A second try with the known address starts from its geocoded point and ends at West's
		// position, 43.059,-89.501.
		type(findDialogAfter(address), "2 E Main St, Madison");
		assertEquals("http://maps.google.com/maps?saddr=43.0747,-89.3841&daddr=43.059,-89.501",
				shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void mapsTheChosenStoreAtItsZoomWithItsMarker() {
		open(true);
		tap(0);
		shadowOf(activity).clickMenuItem(R.id.menu_storelocator_map);

		// Async tasks started while the map is built are held, then run on a separate thread, so
		// their background work runs off the main looper.
		List<Runnable> held = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		StoreMap map = Robolectric.buildActivity(StoreMap.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		ShadowPausedAsyncTask.overrideExecutor(null);
		Thread worker = new Thread(() -> held.forEach(Runnable::run));
		worker.start();
		try {
			worker.join();
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		// the map's views are left to the UI thread, which has not run since
		assertEquals(0, ((MapView) map.findViewById(R.id.storelocator_map_mapStoreMap)).getOverlays().size());
		// The loading dialog must close before the views are checked, by which time the main
		// thread has run the posted updates.
		Backend.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

		assertEquals("Grocery Circulars East", ((TextView) map.findViewById(R.id.header_txt_subtitle)).getText());
		assertEquals(View.VISIBLE, map.findViewById(R.id.header_btn_managelist).getVisibility());
		MapView view = map.findViewById(R.id.storelocator_map_mapStoreMap);
		// Zoom 17, and a centre at the store's position in micro-degrees, within 1 for rounding:
		// 43.113 becomes 43113000 and -89.318 becomes -89318000.
		assertEquals(17, view.getZoomLevel());
		GeoPoint centre = view.getMapCenter();
		assertTrue(Math.abs(centre.getLatitudeE6() - 43113000) <= 1);
		assertTrue(Math.abs(centre.getLongitudeE6() + 89318000) <= 1);
		// Exactly one overlay, holding one marker placed at the map centre.
		assertEquals(1, view.getOverlays().size());
		StoreMapOverlay marker = (StoreMapOverlay) view.getOverlays().get(0);
		assertEquals(1, marker.size());
		assertEquals(centre, marker.getItem(0).getPoint());
	}
}
