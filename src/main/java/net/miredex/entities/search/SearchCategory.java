/*
 * A search category read from JSON: a name, a parent category ID and a search type. getArray
 * converts a JSON array one element at a time.
 */
package net.miredex.entities.search;

import net.miredex.data.IJSONBindable;
import net.miredex.utilities.Utilities;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchCategory implements IJSONBindable {
	
	// The attributes of a search category
	public String CategoryName;
	public int ParentCategoryID;
	public int SearchCategoryID;
	public int SearchTypeID;
	
	// Accessors
	public int getSearchCategoryID() {
		return SearchCategoryID;
	}
	public void setSearchCategoryID(int searchCategoryID) {
		SearchCategoryID = searchCategoryID;
	}
	public int getSearchTypeID() {
		return SearchTypeID;
	}
	public void setSearchTypeID(int searchTypeID) {
		SearchTypeID = searchTypeID;
	}
	public String getCategoryName() {
		return CategoryName;
	}
	public void setCategoryName(String categoryName) {
		CategoryName = categoryName;
	}
	public int getParentCategoryID() {
		return ParentCategoryID;
	}
	public void setParentCategoryID(int parentCategoryID) {
		ParentCategoryID = parentCategoryID;
	}
	
	// Constructors
	public SearchCategory(){		
	}
	
	public SearchCategory(JSONObject searchCategory) {
		populate(searchCategory);
	}

	// IJSONBindable Implementation
	@Override
	public void populate(JSONObject jsonObject) {		
		if (jsonObject != null){
			CategoryName = Utilities.getString(jsonObject, "CategoryName");
			// optInt returns 0 for a missing or non-numeric value, so a top-level category with no
			// parent in the reply reads as parent 0.
			ParentCategoryID = jsonObject.optInt("ParentCategoryID");
			SearchCategoryID = jsonObject.optInt("SearchCategoryID");
			SearchTypeID = jsonObject.optInt("SearchTypeID");			
		}
	}
	
	/**
	 * Null input gives null, not an empty array. Otherwise the output has the same length as the
	 * input, and an element that is not an object becomes a category with default fields.
	 */
	public static SearchCategory[] getArray(JSONArray searchCategoryArray){
		SearchCategory[] results = null;
		
		if (searchCategoryArray != null){
			results = new SearchCategory[searchCategoryArray.length()];
			for(int i=0; i<results.length; i++){
				JSONObject searchCategory = searchCategoryArray.optJSONObject(i);
				results[i] = new SearchCategory(searchCategory);
			}
		}
		
		return results;
	}

}
