/*
 * Runs a search against the data service and parses the reply into categories, results, result
 * categories and suggestions. The handler constructor copies the term and type from the handler
 * and the store and profile IDs from Constants, then fetches synchronously on the calling thread
 * and populates itself. getRequestData turns those fields into a cached parameter list, and getKey
 * is derived from it. populate(JSONObject) strips one container node per recursive call until it
 * reaches the body, and populate(Context) fetches raw text and returns a fresh instance through
 * parse.
 */
package net.miredex.entities.search;

import android.accounts.NetworkErrorException;
import android.content.Context;

import net.miredex.data.IJSONBindable;
import net.miredex.entities.NetworkBase;
import net.miredex.entities.Profile;
import net.miredex.entities.RequestObject;
import net.miredex.entities.store.Store;
import net.miredex.utilities.Constants;
import net.miredex.utilities.Network;
import net.miredex.utilities.NetworkException;
import net.miredex.utilities.Utilities;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class GenericSearch extends NetworkBase implements IJSONBindable  {
	
	// The primary attributes of the Generic Search object
	public int ChainID;
	public int CompanyID;
	public int ConsumerID;
	public int SaleItemHeaderID;
	public SearchCategory[] SearchCategories;
	public SearchResultCategory[] SearchResultCategories;
	public SearchResult[] SearchResults;
	public String SearchString;
	public SearchSuggestion[] SearchSuggestions;
	public int SearchTypeID;
	public String SearchTerm;
	public int StoreID;
	
	// Object name
	public static String OBJECT_NAME = "genericsearch";
	
	// Accessors
	public int getCompanyID() {
		return CompanyID;
	}
	public void setCompanyID(int companyID) {
		CompanyID = companyID;
	}
	public int getChainID() {
		return ChainID;
	}
	public void setChainID(int chainID) {
		ChainID = chainID;
	}
	public int getConsumerID() {
		return ConsumerID;
	}
	public void setConsumerID(int consumerID) {
		ConsumerID = consumerID;
	}
	public int getSaleItemHeaderID() {
		return SaleItemHeaderID;
	}
	public void setSaleItemHeaderID(int saleItemHeaderID) {
		SaleItemHeaderID = saleItemHeaderID;
	}
	public SearchCategory[] getSearchCategories() {
		return SearchCategories;
	}
	public void setSearchCategories(SearchCategory[] searchCategories) {
		SearchCategories = searchCategories;
	}
	public SearchResultCategory[] getSearchResultCategories() {
		return SearchResultCategories;
	}
	public void setSearchResultCategories(
			SearchResultCategory[] searchResultCategories) {
		SearchResultCategories = searchResultCategories;
	}
	public SearchResult[] getSearchResults() {
		return SearchResults;
	}
	public void setSearchResults(SearchResult[] searchResults) {
		SearchResults = searchResults;
	}
	public String getSearchString() {
		return SearchString;
	}
	public void setSearchString(String searchString) {
		SearchString = searchString;
	}
	public String getSearchTerm() {
		return SearchTerm;
	}
	public void setSearchTerm(String searchTerm) {
		SearchTerm = searchTerm;
	}
	public int getSearchTypeID() {
		return SearchTypeID;
	}
	public void setSearchTypeID(int searchTypeID) {
		SearchTypeID = searchTypeID;
	}
	public int getStoreID() {
		return StoreID;
	}
	public void setStoreID(int storeID) {
		StoreID = storeID;
	}
		
	// Constructors
	public GenericSearch(){		
	}
	
	// This will parse a standard JSONObject into the class 
	public GenericSearch(JSONObject genericSearch){
		populate(genericSearch);		
	}
	
	// Constructor that takes the search type and search term from the handler and issues the call for that data
	public GenericSearch(GenericSearchHandler search) throws Exception{
		// A null handler leaves every field at its default and sends no request. StoreID and
		// ConsumerID must be set before the fetch, because getRequestData adds them only when
		// positive.
		if (search != null){
			ChainID = Constants.ChainID;				
			SearchTerm = search.getSearchTerm();
			SearchTypeID = search.getSearchTypeId();
			Store store = Constants.getCurrentStore();
			if (store != null) 	StoreID = store.getStoreID();
			Profile profile = Constants.getProfile();
			if (profile != null) ConsumerID = profile.getProfileID();
			try {
				JSONObject jo = Network.getJSONObject(this, search.getContext());
				populate(jo);
			}  catch (Exception e) {
					// The cause is discarded, so a caller reading getMessage always sees "Failed",
					// whether the network or the parse step threw.
					throw new Exception("Failed");
			}
		}
	}
	
	@Override
	public String getKey() {
		// Unlike Recipe, the colon appears once, giving
		// "genericsearch:CompanyCode=...&OutPut=...&" and so on in parameter order.
		String key = OBJECT_NAME + ":";
		
		RequestObject ro = getRequestData();
		
		for(NameValuePair p : ro.getParams()){
			key += String.format("%s=%s&", p.getName(), p.getValue());
		}
		
		return key;
	}
	
	@Override
	public RequestObject getRequestData() {
		
		// Use the cached request object if it already exists
		if (this.requestData != null) return this.requestData;
		
		// Otherwise we'll have to build it
		this.requestData = new RequestObject();
		this.requestData.setUrl(Constants.ServiceHost + Constants.DataService);
		this.requestData.AddParam("CompanyCode", Constants.CompanyCode);
		this.requestData.AddParam("OutPut", Constants.OutPut);
		this.requestData.AddParam("ChainID", Integer.toString(Constants.ChainID));
		// With no current store or profile the ID stays 0 and the parameter is left out entirely
		// rather than sent as 0.
		if (StoreID > 0) this.requestData.AddParam("StoreID", Integer.toString(this.StoreID));
		if (ConsumerID > 0)this.requestData.AddParam("ConsumerID", Integer.toString(this.ConsumerID));
		this.requestData.AddParam("ObjectName", OBJECT_NAME);
		this.requestData.AddParam("SearchTerm", this.SearchTerm);
		this.requestData.AddParam("SearchType", Integer.toString(this.SearchTypeID));
		this.requestData.AddParam("Count", Integer.toString(Constants.MaxResultCount));
		
		// Return this to the caller
		return this.requestData;
	}
	
	@Override
	public GenericSearch populate(Context c) throws NetworkErrorException {
		
		// Only NetworkException is converted to NetworkErrorException. Unparseable text makes
		// parse return null, so the caller receives null rather than an exception.
		GenericSearch gs = null;
       	try{ 
       		// Get the response as a string
    		String response = Network.getData(this, c);
       	    // Parse here
       	    gs = parse(response);
        } catch(NetworkException ex){
			throw new NetworkErrorException("Request Failed", ex);
		}
		
		return gs;
	}

	/**
	 * Leaves this instance unchanged and returns a new one. It returns null for null text or text
	 * that is not a JSON object.
	 */
	public GenericSearch parse(String result){
		GenericSearch parsed = null;
		
		if (result != null){
			try {
				JSONObject gs = new JSONObject(result);
				parsed = new GenericSearch(gs);				
			} catch (Exception e) {
			}
		}
		
		return parsed;
	}
	
	@Override
	public void populate(JSONObject json) {
		
		// Containers are tested in this order, and a matching one is the only thing handled in
		// that call. The recursive call peels the next level, so MobileRequest, then
		// ArrayOfGenericSearch, then GenericSearch unwraps fully; a container whose value is not
		// an object reaches the recursion as null and sets nothing.
		if (json != null){
			// Strip off the container node if it exists
			if (json.has("MobileRequest")) 					populate(json.optJSONObject("MobileRequest"));
			else if (json.has("ArrayOfGenericSearch"))  	populate(json.optJSONObject("ArrayOfGenericSearch"));
			else if (json.has("GenericSearch"))  			populate(json.optJSONObject("GenericSearch"));
			else{
				// Every field is overwritten from the reply, so the request-time ConsumerID,
				// StoreID and SearchTypeID are replaced, becoming 0 when the reply omits them.
				ChainID = json.optInt("ChainID");
				CompanyID = json.optInt("CompanyID");
				ConsumerID = json.optInt("ConsumerID");
				SaleItemHeaderID = json.optInt("SaleItemHeaderID");
				SearchCategories = SearchCategory.getArray(Utilities.getJSONArray(json, "SearchCategories", "SearchCategory"));
				SearchResultCategories = SearchResultCategory.getArray(Utilities.getJSONArray(json, "SearchResultCategories", "SearchResultCategory"));
				SearchResults = SearchResult.getArray(Utilities.getJSONArray(json, "SearchResults", "SearchResult"));
				SearchString = Utilities.getString(json, "SearchString");
				SearchSuggestions = SearchSuggestion.getArray(Utilities.getJSONArray(json, "SearchSuggestions", "SearchSuggestion"));
				SearchTypeID = json.optInt("SearchTypeID");
				StoreID = json.optInt("StoreID");
			}
		}
	}
}
