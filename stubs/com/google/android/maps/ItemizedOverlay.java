/*
 * Stand-in for the Google Maps v1 add-on (com.google.android.maps), which no registry serves. It
 * renders nothing: it only keeps the marker and the items a subclass hands it through populate().
 */
package com.google.android.maps;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * An overlay of items that share one marker. A subclass supplies the items through
 * {@link #size()} and {@link #createItem(int)} and calls {@link #populate()} after each change.
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	private final Drawable defaultMarker;
	private final List<Item> items = new ArrayList<Item>();

	/**
	 * The marker is only kept here; the real overlay draws it at every item's point.
	 */
	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	/**
	 * Sets the marker's bounds so that its bottom centre lies on the item's point.
	 */
	protected static Drawable boundCenterBottom(Drawable balloon) {
		if (balloon != null) {
			int width = balloon.getIntrinsicWidth();
			int height = balloon.getIntrinsicHeight();
			balloon.setBounds(-width / 2, -height, width - width / 2, 0);
		}
		return balloon;
	}

	protected abstract Item createItem(int i);

	/**
	 * The item read at index by the last {@link #populate()}.
	 */
	public final Item getItem(int position) {
		synchronized (items) {
			return items.get(position);
		}
	}

	public abstract int size();

	/**
	 * Reads every item from the subclass again.
	 */
	protected final void populate() {
		synchronized (items) {
			items.clear();
			for (int i = 0; i < size(); i++) {
				items.add(createItem(i));
			}
		}
	}

	/**
	 * Called when the item at index is tapped.
	 *
	 * @return true when the tap was handled
	 */
	protected boolean onTap(int index) {
		return false;
	}
}
