/*
 * Read-only view of an item that ShoppingList matches by item ID, type ID and, for own items, by
 * description.
 */
package net.miredex.entities.shoppinglist;

public interface IShoppingListItem {
    long getItemID();
    int getCategoryID();
    int getItemTypeID();
    int getQuantity();
    String getShoppingListDescription();
    double getWeight();
    String getImageURL();
    String getComment();
}
