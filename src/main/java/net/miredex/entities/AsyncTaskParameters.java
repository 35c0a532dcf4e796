/*
 * Pairs a shopping list item with an Android Context so that both can be passed together as one
 * argument.
 */
package net.miredex.entities;

import android.content.Context;

import net.miredex.entities.shoppinglist.IShoppingListItem;

public class AsyncTaskParameters {
	public AsyncTaskParameters(IShoppingListItem item, Context context) {
		this.item = item;
        this.context = context;
	}
	public IShoppingListItem item;
    public Context context;
}
