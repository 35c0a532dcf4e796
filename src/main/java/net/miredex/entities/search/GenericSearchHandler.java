package net.miredex.entities.search;

import android.content.Context;

/*
 * This interface describes the methods that must be implemented for Async Search 
 */
public interface GenericSearchHandler {
	// This sets the results of the search to the data received from server
	void setResults(GenericSearch results);
	// Returns the Search Type ID for this Search Handler
	int getSearchTypeId();
	// This must return the context of the UI thread that is waiting on these results
	Context getContext();
	// Called when the search succeeds
	void onSuccess(String response);
	// Called when the search fails
	void onFail(String response);
	// This must return the search term that needs to be processed
	String getSearchTerm();
}
