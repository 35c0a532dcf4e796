/*
 * Runs off the UI thread to put an item on the shared shopping list held by Constants. If a
 * matching entry already exists, its quantity is overwritten with the incoming one; otherwise a
 * new entry is added. Either way the entry is marked dirty and the list is stored back.
 * onPostExecute ignores the result and only fires the optional Options callback.
 */
package net.miredex.entities.shoppinglist;

import android.content.Context;
import android.os.AsyncTask;

import net.miredex.entities.AsyncTaskOptions;
import net.miredex.entities.AsyncTaskParameters;
import net.miredex.utilities.Constants;
import net.miredex.utilities.Utilities;

public class AddUpdateShoppingListItem extends AsyncTask<AsyncTaskParameters, Integer, ShoppingListItem> {
    public AsyncTaskOptions Options;
    private ShoppingList list;

    @Override
    protected ShoppingListItem doInBackground(AsyncTaskParameters... params) {

        Utilities.LogMessage("Begin AddUpdateShoppingListItem doInBackground");

        ShoppingListItem slItem = null;

        try {
            IShoppingListItem item = params[0].item;
            Context context = params[0].context;

            list = Constants.getShoppingList(context);

            slItem = list.findItem(item);

            if (slItem != null){
                Utilities.LogMessage("ShoppingList", "Item previously existed.");

                // The incoming quantity replaces the stored one rather than adding to it.
                slItem.setQuantity(item.getQuantity());
            }
            else {
                Utilities.LogMessage("ShoppingList", "New Item");
                list.addItem(item, context);

                // addItem returns only a success flag, so the new entry is looked up again to get
                // the object that was stored.
                slItem = list.findItem(item);
            }

            Utilities.LogMessage("ShoppingList", String.format("ItemID: %s: Name: %s: CategoryID: %s", slItem.getItemID(), slItem.getDescription(), slItem.getCategoryID()));
            slItem.setIsDirty(true);
            Constants.setShoppingList(list, context);

        } catch (Exception e) {
            Utilities.LogMessage("ShoppingList", "Error adding Item to List");
            Utilities.LogMessage(e);
        }

        Utilities.LogMessage("End AddUpdateShoppingListItem doInBackground");
        // Null when any step above threw, since the exception is logged and swallowed.
        return slItem;
    }

    @Override
    protected void onPostExecute(ShoppingListItem result){
        if(Options != null) {
            Options.Execute();
        }
    }
}
