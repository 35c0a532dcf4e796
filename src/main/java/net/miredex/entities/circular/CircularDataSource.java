/*
 * Pages one store's circular items into a growing list. loadNextGroup asks CircularItemsPaged for
 * the next pageLength items, starting at the current count. It appends only items whose ID is not
 * yet held and sets allItemsLoaded from the size of the page returned. getLoadMoreData decides
 * from a list position whether a new load should start, reading the isLoading and allItemsLoaded
 * flags that loadNextGroup sets. The summary passed in supplies the store ID and the expiry check.
 */
package net.miredex.entities.circular;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.miredex.utilities.Utilities;

public class CircularDataSource {

	private Integer circularTypeID;
	private List<CircularItem> circularItems = new ArrayList<CircularItem>();
	/**
	 * Becomes true once a reply holds a count other than pageLength, or no array at all; nothing
	 * in this class resets it.
	 */
	private boolean allItemsLoaded = false;
	private boolean isLoading = false;
	/**
	 * Fixed at 10; it is both the request size and the boundary that getLoadMoreData tests
	 * positions against.
	 */
	private int pageLength = 10;
	private StoreCircularSummary storeCircularSummary;
	private int storeID;

	public CircularDataSource(StoreCircularSummary storeSummary) {
		this.storeCircularSummary = storeSummary;
		// With a null summary storeID stays 0.
		if (storeSummary != null) {
			this.storeID = storeSummary.StoreID;
		}
	}

	public int getStoreID() {
		return storeID;
	}

	public void setStoreID(int storeID) {
		this.storeID = storeID;
	}

	public Integer getCircularTypeID() {
		return circularTypeID;
	}

	public void setCircularTypeID(Integer circularTypeID) {
		this.circularTypeID = circularTypeID;
	}

	public List<CircularItem> getCircularItems() {
		return circularItems;
	}

	public void setCircularItems(List<CircularItem> circularItems) {
		this.circularItems = circularItems;
	}

	public StoreCircularSummary getStoreCircularSummary() {
		return storeCircularSummary;
	}

	/**
	 * used to set an updated storeCircularSummary.
	 * @param value
	 */
	public void setStoreCircularSummary(StoreCircularSummary value) {
		
		this.storeCircularSummary = value;
	}

	/**
	 * A missing summary counts as expired, so the data is treated as stale until a summary is set.
	 */
	public boolean circularDataExpired() {
		boolean expired = true;
		if (storeCircularSummary != null) {
			expired = storeCircularSummary.isExpired();
		}

		return expired;
	}

	public boolean allItemsLoaded() {
		return allItemsLoaded;
	}

	public boolean isLoading() {
		return isLoading;
	}

	public int getItemCount() {
		int count = 0;
		if (circularItems != null) {
			// Locks on the list object itself, the same lock addCircularItem takes while
			// appending.
			synchronized (circularItems) {
				count = circularItems.size();
			}
		}

		return count;
	}

	public void loadNextGroup(Context context) {

		Utilities.LogMessage("Circular Data Source", "begin loadNextGroup()");
		isLoading = true;
		// The start index is the number of distinct items held, since addCircularItem drops
		// repeated IDs; after two full pages the request starts at index 20.
		int startIndex = this.getItemCount();
		CircularItemsPaged itemsGroup = new CircularItemsPaged(this.storeCircularSummary, startIndex, this.pageLength);
		itemsGroup.setCircularTypeID(this.circularTypeID);
		try {
			// Make request
			itemsGroup = itemsGroup.populate(context);
			if (itemsGroup.getCircularItems() != null) {
				for (CircularItem item : itemsGroup.getCircularItems()) {
					
					addCircularItem(item);
				}
			}

			// check if we have all items
			if (itemsGroup.getCircularItems() != null) {
				// A short page marks the end: with pageLength 10, a reply of 7 items sets
				// allItemsLoaded true, while exactly 10 leaves it false so another page can be
				// requested.
				this.allItemsLoaded = itemsGroup.getCircularItems().length != this.pageLength;
			} else {
				this.allItemsLoaded = true;
			}

		} catch (Exception e) {
			// On failure the error is only logged and allItemsLoaded keeps its old value; the
			// finally block clears isLoading either way, so later loads are not blocked.
			Utilities.logError(e);
		} finally {
			Utilities.LogMessage("Circular Data Source", "end loadNextGroup()");
			this.isLoading = false;
		}
	}

	/**
	 * get circularItem by list position
	 * @param position
	 * @return
	 */
	public CircularItem getItem(int position) {
		// Positions that are negative or not below the size return null instead of throwing.
		CircularItem item = null;
		if (circularItems != null) {
			if (position >= 0 && position < circularItems.size()) {
				item = circularItems.get(position);
			}
		}

		return item;
	}

	/**
	 * get circularItem by id.
	 * @param circularItemID
	 * @return
	 */
	public CircularItem getItemById(long circularItemID) {
		return findItem(circularItemID);
	}

	private void addCircularItem(CircularItem item) {
		// Null items are ignored, and the list is recreated if setCircularItems set it to null.
		if (item != null) {
			if (circularItems == null) {
				circularItems = new ArrayList<CircularItem>();
			}

			// check if already present.
			CircularItem current = findItem(item.getItemID());
			// Items are matched by getItemID, so a repeated ID from an overlapping page is dropped
			// and the first copy is kept.
			if (current == null) {
				// add the item.
				synchronized (circularItems) {
					circularItems.add(item);
				}
			}
		}
	}

	/**
	 * Linear scan returning the first item with the ID, or null when none matches or the list is
	 * null.
	 */
	private CircularItem findItem(long circularItemID) {
		CircularItem item = null;
		if (circularItems != null) {
			for (CircularItem c : circularItems) {
				if (c.getItemID() == circularItemID) {
					item = c;
					break;
				}
			}
		}

		return item;
	}

	public boolean getLoadMoreData(int itemPosition) {
		boolean loadMoreData = false;
		int itemCount = getItemCount();
		// Returns false while a load runs, once everything is loaded, while the position is still
		// inside the held items, or when the position is not a multiple of pageLength. Only
		// positions such as 10 or 20 that are at or past the item count reach the final check.
		if (this.isLoading) {
			// do nothing currently loading
		} else if (this.allItemsLoaded()) {
			// do nothing all loaded
		} else if (itemPosition < itemCount) {
			// can load data ahead of requesting item.
		} else if ((itemPosition % pageLength) != 0) {
			// only request data at range boundary
		} else {
			int x = itemPosition;
			while (x > pageLength) {
				x = x - pageLength;
			}

			loadMoreData = x == 1;
		}

		return loadMoreData;
	}
}
