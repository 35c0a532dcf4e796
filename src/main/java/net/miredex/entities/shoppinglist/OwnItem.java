/*
 * A user-typed item with no catalog entry. Its ID stays 0 and its type is OwnItem, which makes
 * ShoppingList.findItem match it by description instead of by ID.
 */
package net.miredex.entities.shoppinglist;

public class OwnItem implements IShoppingListItem {
    private String description;
    private long itemid;
    /**
     * There are no setters, so quantity stays 1, weight stays 0.0 and comment stays null after
     * construction.
     */
    private int quantity = 1;
    private int categoryid;
    private double weight = 0.0;
    private String comment;

    public OwnItem(String description, int categoryID) {
        this.description = description;
        this.categoryid = categoryID;
    }

    @Override
    public int getCategoryID() { return this.categoryid; }

    @Override
    public String getComment() { return this.comment; }

    @Override
    public long getItemID() { return this.itemid; }

    @Override
    public int getItemTypeID() { return ShoppingListItemType.OwnItem.getTypeID(); }

    @Override
    public int getQuantity() { return this.quantity; }

    @Override
    public String getShoppingListDescription() {
        return description;
    }

    @Override
    public double getWeight() { return this.weight; }

    @Override
    public String getImageURL(){ return null; }
}
