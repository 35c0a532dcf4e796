/*
 * Builds a circular item group for one brand. The constructor copies the brand's ID and name,
 * along with the store summary and type ID. populate requests that store's items filtered by brand
 * name, then narrows them to pages of the group's type.
 */
package net.miredex.entities.circular;

import android.content.Context;

import net.miredex.entities.Brand;
import net.miredex.utilities.Utilities;

public class BrandCircularItems extends CircularItemGroup {
	
	public BrandCircularItems(Brand brand, StoreCircularSummary summ, Integer typeID) {
		if (brand != null) {
			this.setGroupID(brand.getBrandID());
			this.setGroupName(brand.getBrandName());
		}

		this.setStoreCircularSummary(summ);
		this.setCircularTypeID(typeID);
	}
	
	public BrandCircularItems populate(Context c) {
		try {
			CircularItemsPaged items = new CircularItemsPaged(this.getStoreCircularSummary(), null, null);
			items.setBrandName(this.getGroupName());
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
