/*
 * Links an item ID to a search type and a search category, all read from JSON. Its fields are
 * private, unlike the other search entities, so access goes through the accessors.
 */
package net.miredex.entities.search;

import net.miredex.data.IJSONBindable;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchResultCategory implements IJSONBindable {
	
	// Members
	private int ItemID;
	private int SearchTypeID;
	private int SearchCategoryID;
	
	// Accessors
	public int getItemID() {
		return ItemID;
	}
	public void setItemID(int itemID) {
		ItemID = itemID;
	}
	public int getSearchTypeID() {
		return SearchTypeID;
	}
	public void setSearchTypeID(int searchTypeID) {
		SearchTypeID = searchTypeID;
	}
	public int getSearchCategoryID() {
		return SearchCategoryID;
	}
	public void setSearchCategoryID(int searchCategoryID) {
		SearchCategoryID = searchCategoryID;
	}
	
	// Constructors
	public SearchResultCategory(){
		
	}
	
	public SearchResultCategory(JSONObject searchResultCategory){
		this.populate(searchResultCategory);
	}
	
	// IJSONBindable Implementation
	@Override
	public void populate(JSONObject searchResultCategory) {
		if (searchResultCategory != null){
			// Each ID falls back to 0 through optInt when the key is absent or not numeric.
			ItemID = searchResultCategory.optInt("ItemID");
			SearchTypeID = searchResultCategory.optInt("SearchTypeID");
			SearchCategoryID = searchResultCategory.optInt("SearchCategoryID");
		}
	}
	
	/**
	 * Returns null for null input; otherwise one entry per element, with non-object elements
	 * becoming all-zero entries.
	 */
	public static SearchResultCategory[] getArray(JSONArray searchResultCategoryArray) {
		
		SearchResultCategory[] results = null;
		
		if (searchResultCategoryArray != null){
			results = new SearchResultCategory[searchResultCategoryArray.length()];
			for(int i=0; i< results.length; i++){
				JSONObject searchResultCategory = searchResultCategoryArray.optJSONObject(i);
				results[i] = new SearchResultCategory(searchResultCategory);
			}
		}
		
		return results;
	}

}
