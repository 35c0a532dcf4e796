package net.miredex.entities.store;

import android.content.Context;

import net.miredex.utilities.Constants;
import net.miredex.utilities.Utilities;

public class StoreUtilities {

	private static Boolean isGettingStores = false ;
	
	
	
	/**
	 * Returns the cached current store when its ID matches; otherwise loads it over the network
	 * and caches it. Returns null for IDs below 1 or when loading fails.
	 */
	public static synchronized Store getStore(Integer storeID, Context context)
	{
		
		
		Store store = null;
		
		// storeID is unboxed here, so a null ID throws NullPointerException before any lookup.
		if(storeID < 1) return store;
		
		
		//Check to see if we are already getting a store, if we are, wait...
	
		while (isGettingStores)
		{
			
			Thread t = new Thread(){
				
				@Override
				public void run(){
					
					try {
						sleep(100);
					} catch (InterruptedException e) {
						Utilities.LogMessage(e);
						
					}
					
				}
				
			};
			t.run();
		
		}
		
		try
		{
			// The flag is cleared in finally, so an exception or early return never leaves later
			// callers waiting.
			isGettingStores = true;
			
			store = Constants.getCurrentStore();
			
			String txt;
			if(store!=null)
			{
				txt = Integer.toString(store.StoreID);
			}
			else
			{
				txt="none";
			}
			Utilities.LogMessage("StoreID in memory:" + txt + "; StoreID to pull:" + Integer.toString(storeID));
			
			
			if(store != null && storeID.compareTo(store.StoreID)==0) 
			{	
				//Return store data if it is in memory
				return store;
			}
			
			Utilities.LogMessage("Loading Store from Network.  StoreID:" + Integer.toString(storeID));
			
			//If the store is not in memory refresh from the web.
			store = new Store(storeID).populate(context);
			
			if(store!=null) Constants.setCurrentStore(store);
			
		}
		catch(Exception ex)
		{
			Utilities.LogMessage("Error Getting Store.  StoreID:" + Integer.toString(storeID));
			Utilities.LogMessage(ex);
		}
		finally
		{
			isGettingStores = false;
		}
		
		
		return store;
	}
	
}
