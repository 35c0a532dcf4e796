package net.miredex.ui.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import net.miredex.Backend;
import net.miredex.FestivalFoods.R;
import net.miredex.entities.store.StoreMapOverlay;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** StoreMap (a GSN_MapActivity) opened from a StoreLocator row's Map item. */
@RunWith(RobolectricTestRunner.class)
public class StoreMapTest {

	@Before
	public void setUp() {
		Backend.start();
	}

	@Test
	public void mapsTheChosenStoreAtItsZoomWithItsMarker() {
		LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		StoreLocator locator = Robolectric.buildActivity(StoreLocator.class).setup().get();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(43.0747);
		fix.setLongitude(-89.3841);
		shadowOf(locationManager).simulateLocation(fix);
		ListView stores = locator.findViewById(R.id.storelocator_lv_stores);
		Backend.waitFor(() -> stores.getAdapter() != null);
		stores.measure(0, 0);
		stores.layout(0, 0, 480, 2000);
		stores.performItemClick(stores.getChildAt(0), 0, 0);
		shadowOf(locator).clickMenuItem(R.id.menu_storelocator_map);

		StoreMap map = Robolectric.buildActivity(StoreMap.class, shadowOf(locator).getNextStartedActivity())
				.setup().get();
		Backend.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

		assertEquals("Grocery Circulars East", ((TextView) map.findViewById(R.id.header_txt_subtitle)).getText());
		assertEquals(View.VISIBLE, map.findViewById(R.id.header_btn_managelist).getVisibility());
		MapView view = map.findViewById(R.id.storelocator_map_mapStoreMap);
		assertEquals(17, view.getZoomLevel());
		GeoPoint centre = view.getMapCenter();
		assertTrue(Math.abs(centre.getLatitudeE6() - 43113000) <= 1);
		assertTrue(Math.abs(centre.getLongitudeE6() + 89318000) <= 1);
		assertEquals(1, view.getOverlays().size());
		StoreMapOverlay marker = (StoreMapOverlay) view.getOverlays().get(0);
		assertEquals(1, marker.size());
		assertEquals(centre, marker.getItem(0).getPoint());
	}
}
