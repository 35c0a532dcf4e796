/*
 * Holds one static content record built from a JSON object, with getArray converting a JSON array
 * into an array of records. The constructor reads every field with org.json opt lookups. Missing
 * numbers therefore become 0 and missing strings become empty strings rather than null.
 */
package net.miredex.staticcontent;

import net.miredex.utilities.Utilities;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StaticContent {
	
	private int staticContentID;
	private int staticPageTypeID;
	private int chainID;
	private int storeID;
	private String title;
	private String description;
	private String imageURL;
	private Integer sortBy;
	
	public StaticContent(){	}
	
	public StaticContent(JSONObject json)
	{
		if(json!=null)
		{
			try
			{
				// optInt yields 0 for an absent or non-numeric field, and optString yields "", so
				// sortBy is never null after JSON construction even though it is an Integer.
				staticContentID = json.optInt("StaticContentID");
				staticPageTypeID = json.optInt("StaticPageTypeID");
				chainID = json.optInt("ChainID");
				
				if(json.has("StoreID"))
				{
					storeID = json.optInt("StoreID");
				}
				title = json.optString("Title");
				description = json.optString("Description");
				imageURL = json.optString("Image");
				sortBy = json.optInt("SortBy");
				
			}
			catch (Exception ex)
			{
				Utilities.LogMessage(ex);
			}
		}
	}
	
	public int getStaticContentID() {
		return staticContentID;
	}
	public void setStaticContentID(int staticContentID) {
		this.staticContentID = staticContentID;
	}
	public int getStaticPageTypeID() {
		return staticPageTypeID;
	}
	public void setStaticPageTypeID(int staticPageTypeID) {
		this.staticPageTypeID = staticPageTypeID;
	}
	public int getChainID() {
		return chainID;
	}
	public void setChainID(int chainID) {
		this.chainID = chainID;
	}
	public int getStoreID() {
		return storeID;
	}
	public void setStoreID(int storeID) {
		this.storeID = storeID;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getImageURL() {
		return imageURL;
	}
	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}
	public Integer getSortBy() {
		return sortBy;
	}
	public void setSortBy(Integer sortBy) {
		this.sortBy = sortBy;
	}

	public static StaticContent[] getArray(JSONArray json)
	{
		// The output has one slot per input element; an element that is not a JSON object is
		// logged and its slot stays null, so callers may receive null entries.
		StaticContent[] output = new StaticContent[json.length()];
		for(int i = 0; i < json.length(); i++)
		{
			try {
				output[i] = new StaticContent(json.getJSONObject(i));
			} catch (JSONException ex) {
				Utilities.LogMessage(ex);
			}
		}
		return output;
	}
	
	

}
