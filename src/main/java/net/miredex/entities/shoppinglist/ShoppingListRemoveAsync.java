/*
 * Removes one item through ShoppingListUtilities.removeItemFromShoppingList on whatever thread
 * calls run, then fires the success or failure callback matching the result. With a Handler, the
 * callback is posted to that handler's thread; without one, it runs inline on the current thread.
 * A null callback is skipped.
 */
package net.miredex.entities.shoppinglist;

import android.content.Context;
import android.os.Handler;

public class ShoppingListRemoveAsync implements Runnable {

	private IShoppingListItem item;
	private Context context;
	private Handler handler;
	private Runnable onSucceed, onFail;
	public ShoppingListRemoveAsync(IShoppingListItem item, Context context, Handler handler, Runnable onSucceed, Runnable onFail) {
		this.item = item;
		this.context = context;
		this.handler = handler;
		this.onSucceed = onSucceed;
		this.onFail = onFail;
	}
	
	@Override
	public void run() {
		boolean succeeded = ShoppingListUtilities.removeItemFromShoppingList(item, context);
		if (succeeded) {
			if (onSucceed != null) {
				if (handler != null) {
					handler.post(onSucceed);
				} else {
					onSucceed.run();
				}
			}
		} else {
			if (onFail != null){
				if (handler != null) {
					handler.post(onFail);
				} else {
					onFail.run();
				}
			}
		}
	}

}
