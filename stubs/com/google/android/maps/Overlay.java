/*
 * Stand-in for the Google Maps v1 add-on (com.google.android.maps), which no registry serves. It
 * renders nothing.
 */
package com.google.android.maps;

/**
 * Something drawn over a {@link MapView}.
 */
public abstract class Overlay {
}
