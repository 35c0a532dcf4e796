/*
 * Stand-in for the Google Maps v1 add-on (com.google.android.maps), which no registry serves. It
 * renders nothing: it only lets the map screen run. Holds just the members the app calls.
 */
package com.google.android.maps;

import android.app.Activity;

/**
 * Base activity for a screen that shows a {@link MapView}.
 */
public abstract class MapActivity extends Activity {

	/**
	 * Whether the map currently shows route information.
	 */
	protected abstract boolean isRouteDisplayed();
}
