/*
 * Holds a user's saved shopping lists. The lists come either from a JSON object whose "d" array
 * contains list objects, or from populate(int, Context), which returns a new instance from
 * ShoppingListAPI. sort orders the lists by title.
 */
package net.miredex.entities.shoppinglist;

import android.accounts.NetworkErrorException;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;
import org.json.JSONObject;

public class SavedShoppingLists {

    @JsonProperty("d")
    private ArrayList<ShoppingList> lists;

    public SavedShoppingLists() {

    }

    public SavedShoppingLists(JSONObject source) {
        populate(source);
    }

    public List<ShoppingList> getLists(){
        return lists;
    }

    /**
     * Returns a separate object and leaves this instance's lists untouched; callers must use the
     * return value.
     */
    public SavedShoppingLists populate(int ProfileID, Context context) throws NetworkErrorException{
        return ShoppingListAPI.GetSavedShoppingLists(ProfileID, context);
    }

    public void sort() {
        if (lists != null && lists.size() > 0) {
            // Uses ShoppingList.compareTo, which compares Title case-sensitively.
            Collections.sort(lists);
        }
    }

    private void populate(JSONObject source) {

        ShoppingList[] shoppingLists = ShoppingList.getArray(source.optJSONArray("d"));
        lists = new ArrayList<ShoppingList>();

        for (ShoppingList list : shoppingLists){
            lists.add(list);
        }
    }
}
