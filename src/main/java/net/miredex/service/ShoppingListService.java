/*
 * Runs as an Android started service that pushes the locally held shopping list to the server each
 * time it receives a start command. onCreate and onDestroy raise and clear
 * Constants.isShoppingListServiceAlive. saveShoppingList reads the list through Constants and
 * saves either the whole list or its dirty items through ShoppingListAPI. It then writes the list
 * back through Constants.setShoppingList so that cleared dirty flags persist.
 */
package net.miredex.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;

import net.miredex.entities.shoppinglist.ShoppingList;
import net.miredex.entities.shoppinglist.ShoppingListAPI;
import net.miredex.entities.shoppinglist.ShoppingListItem;
import net.miredex.utilities.Constants;
import net.miredex.utilities.Utilities;

public class ShoppingListService extends Service {
	
	private ShoppingList shoppingList;

	@Override
	public IBinder onBind(Intent intent) {

		// Binding is not supported; clients can only start the service.
		return null;
	}
	
	@Override
	public void onCreate()
	{
		Constants.isShoppingListServiceAlive = true;
		Utilities.LogMessage("Shopping List Service", "onCreate");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startID)
	{
		Utilities.LogMessage("Shopping List Service", "onStartCommand.  StartID:" + startID);
		// The save runs synchronously inside onStartCommand, which Android calls on the main
		// thread.
		saveShoppingList();
		
		// START_STICKY lets the system recreate the service after killing it and call
		// onStartCommand again, possibly with a null intent, which this method never reads.
		return Service.START_STICKY;//start in sticky mode
	  
	}
	
	@Override
	public void onDestroy()
	{
		Constants.isShoppingListServiceAlive = false;
		Utilities.LogMessage("Shopping List Service", "onDestroy");
	}
	

	
	private void saveShoppingList()
	{
		Utilities.LogMessage("Shopping List Service", "Begin saveShoppingList");
		shoppingList = Constants.getShoppingList(getApplicationContext());
		if(shoppingList==null)
		{
			Utilities.LogMessage("Shopping List Service", "No Shopping List to Save");
			return;
		}
		
		// A dirty list is saved as a whole; in that case the items are not also saved one by one.
		if(shoppingList.getIsDirty())
		{
			//Save List
			boolean succeed = ShoppingListAPI.SaveShoppingList(shoppingList, getApplicationContext());
			if(succeed)
			{
				// The flag is cleared and the list stored back only on success; after a failure
				// the list stays dirty, so the next start command retries.
				shoppingList.setIsDirty(false);
				Constants.setShoppingList(shoppingList, getApplicationContext());
				Utilities.LogMessage("Shopping List Service", "List Successfully Saved");

			}
			else
			{
				Utilities.LogMessage("Shopping List Service", "List Save Unsuccessful", Log.ERROR);
			}
		}
		else
		{
			ArrayList<ShoppingListItem> items = shoppingList.getDirtyItems();
			
			if(Utilities.hasData(items))
			{
				for(ShoppingListItem item : items)
				{
					// Items are saved one at a time. A failed item keeps its dirty flag, and the
					// list is stored after the loop either way, so successful items stay cleared.
					boolean succeed = ShoppingListAPI.SaveShoppingListItem(item, shoppingList.getProfileID(), this.getApplicationContext());
					if(succeed)
					{
						item.setIsDirty(false);
						Utilities.LogMessage("Shopping List Service", "Item Successfully Saved");
					}
					else
					{
						Utilities.LogMessage("Shopping List Service", "Item Save Unsuccessful", Log.ERROR);
					}
				}
				Constants.setShoppingList(shoppingList, getApplicationContext());
			}
			else
			{
				Utilities.LogMessage("Shopping List Service", "List does not need to be saved");
				// The service stops itself only when nothing needed saving; after a save, or when
				// no list exists, it keeps running.
				this.stopSelf();
			}
		}
		
	}
	
	
	

}
