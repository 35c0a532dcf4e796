/*
 * Loads the current shopping list on whatever thread runs it and publishes it through
 * Constants.setShoppingList. The list ID is read from preferences: 0 or less creates a new list,
 * and otherwise the cached copy is taken and fully re-fetched only when RefreshShoppingList
 * reports a change. setContext must be called before run.
 */
package net.miredex.entities.shoppinglist;

import android.content.Context;

import net.miredex.utilities.Constants;
import net.miredex.utilities.Preferences;
import net.miredex.utilities.Utilities;

public class RunnableShoppingList implements Runnable {
    private Context context;
    private Integer shoppinglistid;
    private boolean success = false;
    private ShoppingList list;
    private boolean callComplete = false;

    @Override
    public void run() {
        Utilities.LogMessage("Begin run() in RunnableShoppingList");

        try {
            // This overwrites any ID passed to setShoppingListID, so the stored preference always
            // decides which list is loaded.
            shoppinglistid = Preferences.getValue(context, Preferences.Keys.ShoppingListID);

            if (shoppinglistid <= 0) {
                list = ShoppingListUtilities.CreateShoppingList(context);
            }
            else {
                // Check to see if we have a cached version
                list = ShoppingListUtilities.GetCachedShoppingList(shoppinglistid, context);

                //  Check for updates
                if (list != null) {
                    boolean updated = ShoppingListUtilities.RefreshShoppingList(list, context);

                    if (updated) {
                        list = ShoppingListUtilities.GetShoppingList(shoppinglistid, context);
                    }
                }
            }

            Constants.setShoppingList(list);
        }
        catch (Exception e) {
            Utilities.LogMessage("Error in run() in RunnableShoppingList");
            Utilities.LogMessage(e);
        }

        Utilities.LogMessage("Exit run() in RunnableShoppingList");

        // Set whether or not an exception occurred, so it only signals that run has finished.
        callComplete = true;
    }

    public void setShoppingListID(Integer shoppingListID) {
        shoppinglistid = shoppingListID;
    }

    public void setContext(Context c) {
        context = c;
    }
}
