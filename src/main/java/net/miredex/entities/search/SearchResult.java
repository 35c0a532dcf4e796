/*
 * One search hit read from JSON, holding display text, price text, rating, review count and a
 * relevance score. getArray maps a JSON array to an equal-length array of hits.
 */
package net.miredex.entities.search;

import net.miredex.data.IJSONBindable;
import net.miredex.utilities.Utilities;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchResult implements IJSONBindable {
	
	// Members
	public String ImageUrl;
	public String ItemAttributes;
	public int ItemID;
	public String ItemName;
	public String ItemText;
	public String PriceString;
	public int Rating;
	public double Relevance;
	public int ReviewCount;
	public int SearchTypeID;
	
	// Accessors
	public String getImageUrl() {
		return ImageUrl;
	}
	public void setImageUrl(String imageUrl) {
		ImageUrl = imageUrl;
	}
	public String getItemAttributes() {
		return ItemAttributes;
	}
	public void setItemAttributes(String itemAttributes) {
		ItemAttributes = itemAttributes;
	}
	public int getItemID() {
		return ItemID;
	}
	public void setItemID(int itemID) {
		ItemID = itemID;
	}
	public String getItemName() {
		return ItemName;
	}
	public void setItemName(String itemName) {
		ItemName = itemName;
	}
	public String getItemText() {
		return ItemText;
	}
	public void setItemText(String itemText) {
		ItemText = itemText;
	}
	public String getPriceString() {
		return PriceString;
	}
	public void setPriceString(String priceString) {
		PriceString = priceString;
	}
	public int getRating() {
		return Rating;
	}
	public void setRating(int rating) {
		Rating = rating;
	}
	public double getRelevance() {
		return Relevance;
	}
	public void setRelevance(double relevance) {
		Relevance = relevance;
	}
	public int getReviewCount() {
		return ReviewCount;
	}
	public void setReviewCount(int reviewCount) {
		ReviewCount = reviewCount;
	}
	public int getSearchTypeID() {
		return SearchTypeID;
	}
	public void setSearchTypeID(int searchTypeID) {
		SearchTypeID = searchTypeID;
	}
	
	// Constructors
	public SearchResult(){
		
	}
	
	public SearchResult(JSONObject searchResult){
		populate(searchResult);
	}

	@Override
	public void populate(JSONObject searchResult) {
		if (searchResult != null){
			ItemID = searchResult.optInt("ItemID");
			ImageUrl = Utilities.getString(searchResult, "ImageUrl");
			ItemAttributes = Utilities.getString(searchResult, "ItemAttributes");
			ItemName = Utilities.getString(searchResult, "ItemName");
			ItemText = Utilities.getString(searchResult, "ItemText");
			PriceString = Utilities.getString(searchResult, "PriceString");
			Rating = searchResult.optInt("Rating");
			// Unlike optInt, optDouble returns NaN rather than 0 when Relevance is missing or not
			// numeric. Comparisons and sorts on Relevance must therefore allow for NaN.
			Relevance = searchResult.optDouble("Relevance");
			ReviewCount = searchResult.optInt("ReviewCount");
			SearchTypeID = searchResult.optInt("SearchTypeID");
		}
	}
	
	/**
	 * Null input returns null. A non-object element yields a hit with null strings and zero or NaN
	 * numbers rather than a null slot.
	 */
	public static SearchResult[] getArray(JSONArray searchResultArray){
		SearchResult[] results = null;
		
		if (searchResultArray != null){
			results = new SearchResult[searchResultArray.length()];
			for(int i=0; i<results.length; i++){
				JSONObject searchResult = searchResultArray.optJSONObject(i);
				results[i] = new SearchResult(searchResult);
			}
		}
		
		return results;
	}

}
