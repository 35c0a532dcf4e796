/*
 * Adds one item to the shopping list on whatever thread runs it, then reports the outcome by
 * posting onSucceed or onFail to the handler, or by running it inline when no handler is given.
 */
package net.miredex.entities.shoppinglist;

import android.content.Context;
import android.os.Handler;

public class ShoppingListAddAsync implements Runnable {
	private IShoppingListItem item;
	private Context context;
	private Handler handler;
	private Runnable onSucceed;
	private Runnable onFail;
	
	public ShoppingListAddAsync(IShoppingListItem item, Context context, Handler handler, Runnable onSucceed, Runnable onFail)
	{
		this.item = item;
		this.context = context;
		this.handler = handler;
		this.onSucceed = onSucceed;
		this.onFail = onFail;
	}

	@Override
	public void run() {
		// Blocks until the add finishes; a null callback for the outcome is simply skipped.
		boolean succeeded = ShoppingListUtilities.addItemToShoppingList(item, context);
		
		// call the result runnable
		if (succeeded)
		{
			if (onSucceed != null)
			{
				if (handler != null)
					handler.post(onSucceed);
				else
					onSucceed.run();

			}
		} else
		{
			if (onFail != null)
			{
				if (handler != null)
					handler.post(onFail);
				else
					onFail.run();

			}
		}
	}

}
