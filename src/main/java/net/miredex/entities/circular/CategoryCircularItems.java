/*
 * Builds a circular item group for one category. The constructor takes the category's ID and name.
 * populate requests the store's items for that category ID, narrows them to pages of the group's
 * type and keeps the result on the group.
 */
package net.miredex.entities.circular;

import android.content.Context;

import net.miredex.data.IJSONBindable;
import net.miredex.entities.category.Category;
import net.miredex.utilities.Utilities;

public class CategoryCircularItems extends CircularItemGroup implements
		IJSONBindable {

	public CategoryCircularItems(Category category,
			StoreCircularSummary summ, Integer typeID) {
		if (category != null) {
			this.setGroupID(category.getCategoryID());
			this.setGroupName(category.getName());
		}

		this.setStoreCircularSummary(summ);
		this.setCircularTypeID(typeID);
	}

	public CategoryCircularItems populate(Context c) {
		try {
			CircularItemsPaged items = new CircularItemsPaged(this.getStoreCircularSummary(), null, null);
			// With a null category the group ID stays 0, so the request still sends categoryid 0
			// rather than leaving it out.
			items.setCategoryID(this.getGroupID());
			items.populate(c);
			
			CircularItem[] itemList = items.getCircularItems();
			CircularItem[] currentItems = filterItems(itemList, this.getCircularTypeID());
			this.setCircularItems(currentItems);
		
		} catch (Exception e) {
			Utilities.logError(e);
		}		
		
		return this;
	}

}
