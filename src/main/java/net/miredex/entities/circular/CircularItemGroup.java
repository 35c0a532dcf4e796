/*
 * Base for groups of circular items that share one ID and name, such as a brand or a category.
 * Subclasses supply populate(Context); the brand and category groups fetch items and pass them
 * through filterItems, so only items on pages of the group's circular type remain. The store
 * summary and type ID set on the group drive that filter. The group can also be filled directly
 * from a JSON reply.
 */
package net.miredex.entities.circular;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.miredex.data.IJSONBindable;
import net.miredex.entities.IGroup;
import net.miredex.utilities.Utilities;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class CircularItemGroup implements IJSONBindable, IGroup  {

	private int groupID;
	private String groupName;
	/**
	 * Null until populated; getCircularItemCount then reports 0.
	 */
	private CircularItem[] circularItems;
	private StoreCircularSummary storeCircularSummary;
	private Integer circularTypeID;
	
	@Override
	public int getGroupID() {
		return groupID;
	}

	public void setGroupID(int groupID) {
		this.groupID = groupID;
	}

	@Override
	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public CircularItem[] getCircularItems() {
		return circularItems;
	}

	public void setCircularItems(CircularItem[] circularItems) {
		this.circularItems = circularItems;
	}

	public StoreCircularSummary getStoreCircularSummary() {
		return storeCircularSummary;
	}

	public void setStoreCircularSummary(StoreCircularSummary storeCircularSummary) {
		this.storeCircularSummary = storeCircularSummary;
	}
	
	public Integer getCircularTypeID() {
		return circularTypeID;
	}
	
	public void setCircularTypeID(Integer circularTypeID) {
		this.circularTypeID = circularTypeID;
	}
	
	public int getCircularItemCount() {
		int result = 0;
		if (circularItems != null) {
			result = circularItems.length;
		}
		
		return result;
	}
	
	public CircularItem getCircularItem(int position) {
		return Utilities.getItemAtIndex(circularItems, position);
	}
	
	public abstract CircularItemGroup populate(Context c);
	
	/**
	 * A MobileRequest wrapper is unwrapped recursively. Without an ArrayOfStoreCircularItem array
	 * the items become null.
	 */
	public void populate(JSONObject source) {
		if (source != null) {
			if (source.has("MobileRequest")) {
				populate(source.optJSONObject("MobileRequest"));
			} else {

				JSONArray circularItemList = source.optJSONArray("ArrayOfStoreCircularItem");
				this.circularItems = CircularItem.getArray(circularItemList);
			}
		}
	}
	
	protected CircularItem[] filterItems(CircularItem[] items, Integer itemTypeID) {
		// The input is returned unchanged when itemTypeID, items or the store summary is null.
		// Otherwise the pages are looked up with the group's own circularTypeID, so itemTypeID
		// only decides whether filtering happens.
		CircularItem[] result = items;

		if (itemTypeID != null) {
			if (items != null) {
				if (getStoreCircularSummary() != null) {
					ArrayList<CircularItem> filteredItems = new ArrayList<CircularItem>();

					List<CircularPageSummary> typePages = getStoreCircularSummary().getPagesByType(this.getCircularTypeID());
					// With no pages of that type the result is an empty array, not the input.
					if (Utilities.hasData(typePages) ) {
						// Items keep their order: with type pages 5 and 6 and items on pages 5, 7
						// and 6, the first and third items are kept. The break stops at the first
						// matching page, so each item is added at most once.
						for (CircularItem item : items) {
							for (CircularPageSummary page : typePages) {
								if (page.getCircularPageID() == item.getCircularPageID()) {
									filteredItems.add(item);
									break;
								}
							}
						}
					}

					CircularItem[] filteredItemsArray = new CircularItem[filteredItems.size()];
					result = filteredItems.toArray(filteredItemsArray);
				}
			}
		}

		return result;
	}


}
