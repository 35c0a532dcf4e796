/*
 * Map overlay of store markers built on the Google Maps ItemizedOverlay. Items are kept in a list
 * that the base class reads through size and createItem, and any tap is forwarded to a single
 * click listener.
 */
package net.miredex.entities.store;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

public class StoreMapOverlay extends ItemizedOverlay<OverlayItem> {

	private ArrayList<OverlayItem> items = new ArrayList<OverlayItem>();

	public View.OnClickListener onClick;

	public StoreMapOverlay(Drawable marker) {
		super(boundCenterBottom(marker));
	}

	public StoreMapOverlay(Drawable marker, Context context, int storeid) {
		super(boundCenterBottom(marker));
	}

	@Override
	protected OverlayItem createItem(int i) {
		return (items.get(i));
	}

	public void addOverlay(OverlayItem overlay) {
		items.add(overlay);
		// populate() has the base class re-read the items through size and createItem after each
		// add.
		populate();
	}

	@Override
	public int size() {
		return items.size();
	}

	@Override
	protected boolean onTap(int index) {
		if (onClick != null) {
			// The listener gets a null view and no index, so it cannot tell which marker was
			// tapped; returning true marks the tap handled.
			onClick.onClick(null);
		}

		return true;
	}
}
