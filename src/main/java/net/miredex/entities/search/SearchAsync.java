package net.miredex.entities.search;

/**
 * Runs a search off the UI thread; handler callbacks are invoked on this background thread, not
 * the UI thread.
 */
public class SearchAsync implements Runnable {
	
	GenericSearchHandler handler;
	
	public SearchAsync(GenericSearchHandler _handler){
		handler = _handler;
	}
	
	@Override
	public void run(){
		
		try {
			// Run the search
			GenericSearch gs = new GenericSearch(handler);
						
			// Add the search to the search cache
			SearchUtilities.setLastSearch(handler.getSearchTypeId(), gs);
			
			// Set the search results to the handler
			handler.setResults(gs);
			
			// Tell the handler the search results were a success
			handler.onSuccess(null);
			
		} catch(Exception ex){
			// Tell the handler the search results were a failure
			handler.onFail(ex.getMessage());
		}		
	}
}
