/*
 * Shows one store on a satellite map with a single marker, using the latitude/longitude pair,
 * store ID and name that StoreLocator passes in the intent. onCreate opens a progress dialog and
 * reads the extras before it starts LoadMap. The task's background step posts all map setup to the
 * UI thread, and onPostExecute only closes the dialog. When no location arrives, the map is left
 * as it is.
 */
package net.miredex.ui.store;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.util.List;

import net.miredex.FestivalFoods.R;
import net.miredex.entities.store.StoreMapOverlay;
import net.miredex.ui.base.GSN_MapActivity;
import net.miredex.utilities.Constants;

/**
 * Displays the store location on a satellite map view with a marker for the
 * store location.
 * 
 */
public class StoreMap extends GSN_MapActivity {
	private ProgressDialog loadingDialog;
	private MapController mapController;
	private double[] latLng;
	private StoreMapOverlay storeOverlay;
	/**
	 * Bundle.getInt returns 0 when the StoreID extra is missing.
	 */
	private Integer storeid;
	private String storeName;

	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);

		super.setContentView(R.layout.storelocator_map);

		Constants.putDebug("View", "store.StoreMap");

		loadingDialog = ProgressDialog
				.show(this, "", "Loading, Please wait ...", true);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			latLng = extras.getDoubleArray("Location");
			storeid = extras.getInt("StoreID");
			storeName = extras.getString("StoreName");
		}

		new LoadMap().execute(getApplicationContext());
		
		// Set the Subheader text to the store name.
		super.setSubHeaderText(storeName);
	}

	private class LoadMap extends AsyncTask<Context, Void, Void> {		
		@Override
		protected Void doInBackground(Context... params) {
			// Without a location nothing is set on the map, but onPostExecute still closes the
			// dialog.
			if (latLng != null) {
				final Context context = params[0];

				loadDirections();

				// The map's views are set up on the UI thread, before onPostExecute closes the dialog.
				runOnUiThread(new Runnable() {
					public void run() {
						MapView storeMap = (MapView) findViewById(R.id.storelocator_map_mapStoreMap);
						storeMap.setSatellite(true);
						storeMap.setStreetView(false);
						storeMap.displayZoomControls(true);
						storeMap.setTag(storeid);

						mapController = storeMap.getController();
						mapController.setZoom(17);

						// GeoPoint takes integer microdegrees, so a latitude of 44.81 becomes
						// 44810000, and the cast drops any further decimals.
						GeoPoint point = new GeoPoint((int) (latLng[0] * 1E6), (int) (latLng[1] * 1E6));
						mapController.setCenter(point);

						List<Overlay> mapOverlays = storeMap.getOverlays();
						Drawable mapIcon = context.getResources().getDrawable(R.drawable.homeicon_storelocator);
						// The overlay gets the marker icon and the same store ID that was used as
						// the map's tag.
						storeOverlay = new StoreMapOverlay(mapIcon, context, storeid);
						storeOverlay.addOverlay(new OverlayItem(point, "Store Title", "Store Snippit"));
						mapOverlays.add(storeOverlay);
					}
				});
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {			
			if (loadingDialog != null) {
				loadingDialog.cancel();
			}
		}

		protected void loadDirections() {
		}
	}
}
