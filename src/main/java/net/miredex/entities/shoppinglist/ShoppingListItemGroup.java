/*
 * Keeps a named, numbered group of shopping-list items in an array that addItem and removeItem
 * replace with a new array rather than editing in place. Both identify an item by its ItemID and
 * ItemTypeID pair. Count and position lookups go through Utilities helpers and return defaults
 * when no item is there.
 */
package net.miredex.entities.shoppinglist;

import com.google.common.collect.Iterables;

import java.util.ArrayList;

import net.miredex.utilities.Utilities;

public class ShoppingListItemGroup {
	private String groupName;
	private Integer groupID;
	private ShoppingListItem[] items = null;
		
	public ShoppingListItemGroup(String name, Integer id, ArrayList<ShoppingListItem> items) {
		this.groupName = name;
		this.groupID = id;
		this.setItems(items);
	}
	
	public String getGroupName() { return groupName; }
	public void setGroupName(String name) { groupName = name; }
	
	public Integer getGroupID() { return groupID; }
	public void setGroupID(Integer id) { groupID = id; }	
	
	public ShoppingListItem[] getItems() {
		return this.items;		
	}
	
	/**
	 * A null list keeps the current array, which is still null right after construction.
	 */
	public void setItems(ArrayList<ShoppingListItem> items) {
		if (items != null) {
			this.items = Iterables.toArray(items, ShoppingListItem.class);
		}
	}
	
	public void addItem(ShoppingListItem newItem) {		
		boolean itemAlreadyExists = false;
		
		// Starts from an empty array when Utilities.hasData reports no items, so the loop and copy
		// below have an array to read.
		if (!Utilities.hasData(this.items)) {
			items = new ShoppingListItem[0];
		}
		
		for(ShoppingListItem item : this.items) {
			// Duplicates are judged by the id pair alone, e.g. an existing (5, 3) blocks a new (5,
			// 3) whatever its description or list.
			if (item.getItemID() == newItem.getItemID() && item.getItemTypeID() == newItem.getItemTypeID()) {
				itemAlreadyExists = true;
				break;
			}
		}
		
		if (!itemAlreadyExists) {
			// Copies into an array one slot longer and puts the new item last, so items stay in
			// insertion order.
			ShoppingListItem[] newList = new ShoppingListItem[items.length + 1];
			for(int i = 0; i < this.items.length; i++) {
				newList[i] = items[i];
			}
			
			newList[newList.length - 1] = newItem;
			this.items = newList;
		}
	}
	
	public void removeItem(ShoppingListItem removeItem) {
		ArrayList<ShoppingListItem> newItems = new ArrayList<ShoppingListItem>();
		
		if (items == null) {
			return;
		}
		
		for(ShoppingListItem item : items) {
			// Every item matching both ids is dropped, so duplicates all go; the array is rebuilt
			// even when nothing matched.
			if (item.getItemID() != removeItem.getItemID() || item.getItemTypeID() != removeItem.getItemTypeID()) {
				newItems.add(item);
			}
		}
		
		items = Iterables.toArray(newItems, ShoppingListItem.class);
	}
	
	public int getItemCount() {    	
		return (Utilities.hasData(this.items)) ? this.items.length : 0;
	}
	
	public long getItemID(int position) {
		ShoppingListItem item = getItem(position);
		// Integer.MIN_VALUE, widened to long, marks a position with no item.
		return (item != null) ? item.getItemID() : Integer.MIN_VALUE;
	}
	
	public ShoppingListItem getItem(int position) {
		return Utilities.getItemAtIndex(this.items, position);
	}			
}
