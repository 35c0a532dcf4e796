/*
 * Stand-in for the Google Maps v1 add-on (com.google.android.maps), which no registry serves. It
 * renders nothing: it only keeps what the app sets on it (overlays, centre, zoom and modes).
 */
package com.google.android.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A map view inflated from a layout. Draws no map.
 */
public class MapView extends View {

	private final List<Overlay> overlays = Collections.synchronizedList(new ArrayList<Overlay>());
	private final MapController controller = new MapController();
	private boolean satellite;
	private boolean streetView;
	private boolean zoomControls;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return controller;
	}

	public GeoPoint getMapCenter() {
		return controller.getCenter();
	}

	public int getZoomLevel() {
		return controller.getZoom();
	}

	/**
	 * The live list of overlays drawn over the map, in drawing order.
	 */
	public List<Overlay> getOverlays() {
		return overlays;
	}

	public void setSatellite(boolean on) {
		satellite = on;
	}

	public void setStreetView(boolean on) {
		streetView = on;
	}

	/**
	 * takeFocus is ignored and no controls appear, unlike the real view, which shows them.
	 */
	public void displayZoomControls(boolean takeFocus) {
		zoomControls = true;
	}
}
