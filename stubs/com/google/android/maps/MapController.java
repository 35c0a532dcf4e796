/*
 * Stand-in for the Google Maps v1 add-on (com.google.android.maps), which no registry serves. It
 * renders nothing: it only keeps the centre and zoom level set on its map.
 */
package com.google.android.maps;

/**
 * Moves and zooms a {@link MapView}.
 */
public final class MapController {

	private static final int MIN_ZOOM = 1;
	private static final int MAX_ZOOM = 21;

	private int zoomLevel = MIN_ZOOM;
	private GeoPoint center;

	MapController() {
	}

	/**
	 * Sets the zoom level, kept between 1 and 21 inclusive.
	 *
	 * @return the zoom level now set
	 */
	public int setZoom(int zoomLevel) {
		this.zoomLevel = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoomLevel));
		return this.zoomLevel;
	}

	public void setCenter(GeoPoint point) {
		this.center = point;
	}

	int getZoom() {
		return zoomLevel;
	}

	GeoPoint getCenter() {
		return center;
	}
}
