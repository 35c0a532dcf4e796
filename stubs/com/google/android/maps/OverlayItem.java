/*
 * Stand-in for the Google Maps v1 add-on (com.google.android.maps), which no registry serves. It
 * renders nothing.
 */
package com.google.android.maps;

/**
 * One marked point of an {@link ItemizedOverlay}, with its title and snippet.
 */
public class OverlayItem {

	private final GeoPoint point;
	private final String title;
	private final String snippet;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
		this.title = title;
		this.snippet = snippet;
	}

	public GeoPoint getPoint() {
		return point;
	}
}
