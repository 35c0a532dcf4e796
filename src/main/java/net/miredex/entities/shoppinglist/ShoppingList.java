/*
 * A shopping list with its items and categories, tracking unsaved changes through IsDirty. It
 * produces three text forms: toString for the network, toCacheString for the local cache written
 * by cache(), and getMD5 as a change fingerprint. Items enter through addItem, which uses getItem
 * and findItem, so adding an item already present raises that entry's quantity by one instead of
 * duplicating it, and it registers the item's category. populate fills the fields from JSON,
 * unwraps a "d" wrapper and links items to categories by ID.
 */
package net.miredex.entities.shoppinglist;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import net.miredex.data.IJSONBindable;
import net.miredex.entities.NetworkBase;
import net.miredex.entities.category.Category;
import net.miredex.utilities.Network;
import net.miredex.utilities.Utilities;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingList extends NetworkBase implements Comparable<ShoppingList>, IJSONBindable {

    /**
     * Null, 0 or negative means the list has no cache key (see getCacheKey).
     */
    public Integer ShoppingListID;
    public int ProfileID;
    public String Title;
    public int StoreNumber;
    public List<ShoppingListItem> Items;
    public List<Category> Categories;
    public boolean IsSaved;
    /**
     * Filled from JSON only; getMD5 computes its own string and does not read this field.
     */
    public String MD5;
    /**
     * Set by most setters, addItem and removeItem, and cleared only through setIsDirty.
     */
    private boolean IsDirty;

    /**
     * Items and Categories start empty and non-null; toString, toCacheString and
     * getSumItemQuantity index Items without a null check.
     */
    public ShoppingList() {
        Items = new ArrayList<ShoppingListItem>();
        Categories = new ArrayList<Category>();
    }

    /**
     * this() runs first, so Items and Categories stay empty rather than null when the source lacks
     * those arrays.
     */
    public ShoppingList(JSONObject source) {
        this();
        populate(source);
    }

    public ShoppingList populate(){
        return null;
    }

    public Integer getShoppingListID() {
        return ShoppingListID;
    }

    /**
     * Unlike the other setters, changing the ID does not mark the list dirty.
     */
    public void setShoppingListID(Integer shoppingListID) {
        this.ShoppingListID = shoppingListID;
    }

    public int getProfileID() {
        return ProfileID;
    }

    public void setProfileID(int profileID) {
        IsDirty = true;
        this.ProfileID = profileID;
    }

    public int getStoreNumber() {
        return StoreNumber;
    }

    public void setStoreNumber(int storeNumber) {
        IsDirty = true;
        this.StoreNumber = storeNumber;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        IsDirty = true;
        this.Title = title;
    }

    public boolean isIsSaved() {
        return IsSaved;
    }

    public void setIsSaved(boolean isSaved) {
        IsDirty = true;
        this.IsSaved = isSaved;
    }

    public List<ShoppingListItem> getItems() {
        return Items;
    }

    /**
     * Stores the given reference as is, so later changes to the caller's list show up here.
     */
    public void setItems(List<ShoppingListItem> items) {
        IsDirty = true;
        this.Items = items;
    }

    /**
     * Builds the fingerprint by joining fields with no separator and no hashing, and adds weight
     * only when it is positive. Example: ID 5, store 12, title "Week", profile 3 and one item with
     * ID 40, type 1, quantity 2 and weight 0 give "512Week34012".
     */
    public String getMD5() {
        StringBuilder str = new StringBuilder();

        str.append(ShoppingListID);
        str.append(StoreNumber);
        str.append(Title);
        str.append(ProfileID);

        if (Utilities.hasData(Items)) {
            for(ShoppingListItem item : Items) {
                str.append(item.getItemID());
                str.append(item.getItemTypeID());
                str.append(item.getQuantity());

                if (item.getWeight() > 0)
                    str.append(item.getWeight());
            }
        }
        return str.toString();
    }

    public void setMD5(String MD5) {
        this.MD5 = MD5;
    }

    /**
     * JSON sent over the network: StoreNumber is left out when 0 or less, Items when empty.
     * Scalars are written as quoted strings by PropValue, including numbers and booleans, and null
     * as null.
     */
    @Override
    public String toString() {
        // A null item, or one whose toString does not parse as a JSON object, is logged and left
        // out while the rest are still sent.
        JSONArray jsonItems = new JSONArray();

        for(int x = 0; x < Items.size(); x++) {
            try {
                if (Items.get(x) != null) {
                    jsonItems.put(new JSONObject(Items.get(x).toString()));
                }
            }
            catch(Exception e) {
                Utilities.LogMessage(e);
            }
        }

        ArrayList<PropValue> properties = new ArrayList<PropValue>();

        // A null ID is written as a bare null by PropValue.
        properties.add(new PropValue("ShoppingListID", ShoppingListID));
        properties.add(new PropValue("ProfileID", ProfileID));

        if (StoreNumber > 0) {
            properties.add(new PropValue("StoreNumber", StoreNumber));
        }

        properties.add(new PropValue("Title", Title));
        properties.add(new PropValue("IsSaved", IsSaved));

        if (Items.size() > 0) {
            properties.add(new PropValue("Items", jsonItems));
        }

        StringBuilder output = new StringBuilder();

        output.append("{");
        // Commas go between entries only, so the last property has no trailing comma.
        for(int i = 0; i < properties.size(); i++) {
            output.append(properties.get(i).toString());

            if (i != properties.size() - 1) {
                output.append(",");
            }
        }

        output.append("}");

        return output.toString();
    }

    /**
     * Unlike toString, this always writes StoreNumber, adds Categories, and uses each item's
     * toCacheString.
     */
    private String toCacheString() {
        JSONArray jsonItems = new JSONArray();

        for(int x = 0; x < Items.size(); x++) {
            try {
                jsonItems.put(new JSONObject(Items.get(x).toCacheString()));
            } catch (JSONException e) {
                Utilities.LogMessage(e);
            }
        }

        JSONArray jsonCategories = new JSONArray();
        for(int x = 0; x < Categories.size(); x++) {
            try {
                // Each category's toString must parse as a JSON object, or that category is logged
                // and left out of the cache.
                jsonCategories.put(new JSONObject(Categories.get(x).toString()));
            } catch (JSONException e) {
                Utilities.LogMessage(e);
            }
        }

        ArrayList<PropValue> properties = new ArrayList<PropValue>();

        properties.add(new PropValue("ShoppingListID", ShoppingListID));
        properties.add(new PropValue("ProfileID", ProfileID));
        properties.add(new PropValue("StoreNumber", StoreNumber));
        properties.add(new PropValue("Title", Title));
        properties.add(new PropValue("IsSaved", IsSaved));

        if (Items.size() > 0) {
            properties.add(new PropValue("Items", jsonItems));
        }

        if (Categories.size() > 0) {
            properties.add(new PropValue("Categories", jsonCategories));
        }

        StringBuilder output = new StringBuilder();

        output.append("{");
        for(int i = 0; i < properties.size(); i++) {
            output.append(properties.get(i).toString());

            if (i != properties.size() - 1) {
                output.append(",");
            }
        }
        output.append("}");

        return output.toString();
    }

    /**
     * getItem either returns the existing entry with its quantity raised by one or builds a new
     * ShoppingListItem carrying this list's ID. That entry is marked dirty, appended only when not
     * already present, and its category registered. Returns true whenever item is non-null.
     */
    public boolean addItem(IShoppingListItem item, Context context) {
        boolean success = false;

        ShoppingListItem slItem = getItem(item, context);

        if (item != null) {
            if (Items == null){
                Items = new ArrayList<ShoppingListItem>();
            }

            slItem.setIsDirty(true);

            // Prevents a second copy when getItem returned an entry already in Items; the quantity
            // increase has already been applied to it.
            if (!Items.contains(slItem)) {
                Items.add(slItem);
                addCategory(slItem.getCategory());
            }

            success = true;
            IsDirty = true;
        }

        return success;
    }

    /**
     * Always returns true and marks the list dirty, even when no match was found. The item's
     * category stays in Categories.
     */
    public boolean removeItem(IShoppingListItem item) {
        ShoppingListItem i = findItem(item);

        if (i != null && Items.contains(i)) {
            Items.remove(i);
        }
        IsDirty = true;

        return true;
    }

    /**
     * Returns the first entry matching both the item ID and the type ID, or null.
     */
    public ShoppingListItem findItem(int itemID, int itemTypeID) {
        ShoppingListItem output = null;
        if (Utilities.hasData(Items)) {
            for(ShoppingListItem i : Items) {
                if (i.getItemID() == itemID && i.getItemTypeID() == itemTypeID) {
                    output = i;
                    break;
                }
            }
        }

        return output;
    }

    /**
     * Matches by ID and type first. Own items have ID 0, so they skip that match and fall back to
     * an exact, case-sensitive description match.
     */
    public ShoppingListItem findItem(IShoppingListItem search) {
        ShoppingListItem output = null;
        if (Utilities.hasData(Items) && (search.getItemID() != 0 || search.getItemTypeID() != ShoppingListItemType.OwnItem.getTypeID())) {
            for(ShoppingListItem i : Items) {
                if (i.getItemID() == search.getItemID() && i.getItemTypeID() == search.getItemTypeID()) {
                    output = i;
                    break;
                }
            }
        }

        if (output == null && Items != null && search.getItemTypeID() == ShoppingListItemType.OwnItem.getTypeID()) {
            Utilities.LogMessage("Shopping List", "findItem() is an OwnItem");

            // String.compareTo needs a non-null description on both sides, so own items without a
            // description cannot be matched here.
            for(ShoppingListItem i : Items) {
                if (i.getItemTypeID() == ShoppingListItemType.OwnItem.getTypeID()) {

                    Utilities.LogMessage("Shopping List", String.format("findItem() A:%s - B:%s", i.getShoppingListDescription(), search.getShoppingListDescription()));

                    if (i.getShoppingListDescription().compareTo(search.getShoppingListDescription()) == 0) {
                        Utilities.LogMessage("Shopping List", "Item found.");
                        output = i;
                        break;
                    }
                }
            }
        }

        return output;
    }

    @Override
    public int compareTo(ShoppingList another) {
        // Case-sensitive ordering by Title; a null Title on this list throws.
        return this.Title.compareTo(another.getTitle());
    }

    @Override
    public String getKey() {
        // Null for a list without a positive ID.
        return getCacheKey(ShoppingListID);
    }

    public void cache(Context context) {
        Utilities.LogMessage("ShoppingListCache: " + toCacheString());
        // toCacheString is built a second time here; the first call only feeds the log line.
        Network.cacheObject(getKey(), toCacheString(), false, context);
    }

    /**
     * Name/value pair that writes one JSON property. Both constructors store the same fields.
     * Example: ("ProfileID", 3) gives "ProfileID":"3", while a JSONArray value is written
     * unquoted.
     */
    private class PropValue {
        public String Name;
        public Object Value;

        public PropValue(String name, Object value) {

            Name = name;
            Value = value;
        }

        public PropValue(String name, JSONArray value) {
            Name = name;
            Value = value;
        }

        public String toString() {
            // JSONArray values and null are written raw; everything else is quoted and escaped.
            if (Value == null || Value.getClass() == JSONArray.class) {
                return "\"" + Name + "\":" + Value;
            }

            return "\"" + Name + "\":" + JSONObject.quote(Value.toString());
        }
    }

    public String getListEmailFormatted() {
        String listEmail = getTitle();

        listEmail += "\r\n";
        listEmail += "Items:";

        return listEmail;
    }

    @Override
    public void populate(JSONObject source) {

        if (source != null){

            // A {"d": {...}} wrapper is unwrapped by recursing on the inner object.
            if (source.has("d")) {
                populate(source.optJSONObject("d"));
            }
            else {
                // optInt yields 0 for a missing ID, so the field becomes 0 rather than null, and
                // getCacheKey then returns null.
                ShoppingListID = source.optInt("ShoppingListID");
                IsSaved = source.optBoolean("IsSaved");
                MD5 = Utilities.getString(source, "MD5");
                ProfileID = source.optInt("ProfileID");
                StoreNumber = source.optInt("StoreNumber");
                Title = Utilities.getString(source, "Title");
                ShoppingListItem[] items = ShoppingListItem.getArray(source.optJSONArray("Items"));

                // Items is replaced only when the source has an array; otherwise it stays as it
                // was.
                if (items != null) {
                    Items = new ArrayList<ShoppingListItem>();
                    Items.addAll(Arrays.asList(items));
                }

                // Categories are replaced and linked only when the source has a "Categories"
                // array. Items whose category ID matches none keep the category they already had.
                Category[] categories = Category.getArray(source.optJSONArray("Categories"));

                if (categories != null) {
                    Categories = new ArrayList<Category>();
                    Categories.addAll(Arrays.asList(categories));

                    // Links each item to its loaded category by ID.
                    for (Category category : Categories) {
                        for (ShoppingListItem item : Items) {
                            if (item.getCategoryID() == category.getCategoryID()) {
                                item.setCategory(category);
                            }
                        }
                    }
                }
            }
        }
    }

    public boolean getIsDirty(){
        return IsDirty;
    }

    public void setIsDirty(boolean isDirty) {

        this.IsDirty = isDirty;
    }

    /**
     * Total units rather than distinct entries. Example: quantities 2, 1 and 3 give 6.
     */
    public int getSumItemQuantity() {
        int numOfItems = 0;

        for (int i = 0; i < Items.size(); i++) {
            numOfItems += Items.get(i).getQuantity();
        }
        return numOfItems;
    }

    /**
     * Collects entries whose own dirty flag is set, which addItem and AddUpdateShoppingListItem
     * set.
     */
    public ArrayList<ShoppingListItem> getDirtyItems() {
        ArrayList<ShoppingListItem> output = new ArrayList<ShoppingListItem>();
        if (Utilities.hasData(Items)) {
            for(ShoppingListItem item : Items) {
                if (item.getIsDirty()) {
                    output.add(item);
                }
            }
        }

        return output;
    }

    /**
     * One ShoppingList per element, same length as the source; a null source gives null.
     */
    public static ShoppingList[] getArray(JSONArray source) {
        ShoppingList[] lists = null;

        if (source != null) {
            lists = new ShoppingList[source.length()];

            for (int i = 0; i < source.length(); i++) {
                lists[i] = new ShoppingList(source.optJSONObject(i));
            }
        }
        return lists;
    }

    /**
     * Example: 42 gives "ShoppingList_42"; null, 0 or negative gives null.
     */
    public static String getCacheKey(Integer listID) {

        if (listID != null && listID > 0) {
            return "ShoppingList_".concat(Integer.toString(listID));
        }
        return null;
    }

    /**
     * Has a side effect: when findItem finds an entry, its quantity is incremented before the
     * entry is returned.
     */
    private ShoppingListItem getItem(IShoppingListItem source, Context context) {
        ShoppingListItem output = findItem(source);

        if (output == null) {
            Utilities.LogMessage("ShoppingList", "getItem() Item is null");
            output = new ShoppingListItem(ShoppingListID, source, context);
        }
        else {
            Utilities.LogMessage("ShoppingList", "getItem() has Item");
            output.setQuantity(output.getQuantity() + 1);
        }

        return output;
    }

    /**
     * First category with the given ID, or null when none matches.
     */
    private Category getCategory(int categoryID) {
        Category output = null;

        if (Utilities.hasData(Categories)) {
            for(Category category : Categories) {

                if (category.getCategoryID() == categoryID) {
                    output = category;
                    break;
                }
            }
        }
        return output;
    }

    /**
     * Ignores null and any category whose ID is already present, so Categories holds at most one
     * entry per ID.
     */
    private void addCategory(Category category) {

        if (category != null) {
            if(Categories == null) {
                Categories = new ArrayList<Category>();
            }

            if (getCategory(category.getCategoryID()) == null) {
                Categories.add(category);
            }
        }
    }
}
