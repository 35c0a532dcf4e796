package net.miredex.entities.search;

import java.util.HashMap;

public class SearchUtilities {
	
	// Static Members
	private static HashMap<Integer, GenericSearch> lastSearches = new HashMap<Integer, GenericSearch>(); 
	
	// Static Methods
	
	// The getLastSearch static method will return the last search completed for a given type
	public static synchronized GenericSearch getLastSearch(SearchType type){
		return lastSearches.get(type.getTypeID());
	}

	// This method sets the value of the last search for a given search type
	public static synchronized void setLastSearch(SearchType type, GenericSearch lastSearch){
		lastSearches.put(type.getTypeID(), lastSearch);
	}
	
	// This method sets the value of the last search for a given search type by int
	public static synchronized void setLastSearch(Integer type, GenericSearch lastSearch){
		lastSearches.put(type, lastSearch);
	}
	
	
	/**
	 * Starts a new unpooled thread per call, so overlapping searches of one type can finish in any
	 * order, and the last to finish wins the cache.
	 */
	public static void runSearch(GenericSearchHandler handler){
		// Create the search
		SearchAsync search = new SearchAsync(handler);
		
		// Create the thread
		Thread searchThread = new Thread(search);
		
		// Start the search
		searchThread.start();
	}
}
