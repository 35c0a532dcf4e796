/*
 * Lists each kind of list entry with the integer code used as ItemTypeID, numbered 0 to 12 in
 * declaration order.
 */
package net.miredex.entities.shoppinglist;

public enum ShoppingListItemType {
	Unknown(0),
	Category(1),
	ManufacturerCoupon(2),
	Product(3),
	Recipe(4),
	RecipeIngredient(5),
    OwnItem(6),
    Ad(7),
    CircularItem(8),
    FeaturedProduct(9),
    StoreCoupon(10),
    CatalogItem(11),
    RecipeProductPlacement(12);
	
	private int code;
	ShoppingListItemType(int code) {
		this.code = code;
	}
	
	public int getTypeID() {
		return this.code;
	}
}
