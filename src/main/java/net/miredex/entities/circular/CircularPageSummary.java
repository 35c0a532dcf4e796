package net.miredex.entities.circular;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Summary of one circular page, filled from a JSON object whose keys match the field names.
 */
public class CircularPageSummary {

	public Integer CircularPageID;
	public String CircularType;
	public Integer CircularTypeID;
	public String ImageUrl;
	public Integer PageNumber;
	public String SmallImageUrl;
	public int ItemCount = 0;
	
	public CircularPageSummary(){}
	
	public CircularPageSummary(JSONObject source){
		populate(source);
	}
	
	/**
	 * A null source leaves every field unchanged. Missing keys do not: optInt stores 0 and
	 * optString stores an empty string, so the Integer fields become 0 rather than null after any
	 * populate call.
	 */
	public void populate(JSONObject source){
		if(source != null){
			this.CircularPageID = source.optInt("CircularPageID");
			this.CircularTypeID = source.optInt("CircularTypeID");
			this.CircularType = source.optString("CircularType");
			this.PageNumber = source.optInt("PageNumber");
			this.ItemCount = source.optInt("ItemCount");
			this.SmallImageUrl = source.optString("SmallImageUrl");
			this.ImageUrl = source.optString("ImageUrl");
		}
	}
	
	/**
	 * Returns null for a null array and an array of the same length otherwise. A non-object entry
	 * gives a summary built from null, so all its fields keep their defaults.
	 */
	public static CircularPageSummary[] getArray(JSONArray source){
		CircularPageSummary[] array = null;
		if(source != null){
			array = new CircularPageSummary[source.length()];
			for(int i = 0; i < source.length(); i++){
				array[i] = new CircularPageSummary(source.optJSONObject(i));
			}
		}
		return array;
	}

	
	/**
	 * 
	 * @return a unique reference to this Circular Page
	 */
	public Integer getCircularPageID() {
		return CircularPageID;
	}
	
	/**
	 * 
	 * @param circularPageID uniquely identifies this circular page
	 */
	public void setCircularPageID(Integer circularPageID) {
		CircularPageID = circularPageID;
	}
	
	/**
	 * 
	 * @return a reference to the type of circular this page belongs to
	 */
	public Integer getCircularTypeID() {
		return CircularTypeID;
	}
	
	/**
	 * 
	 * @param circularTypeID a reference to the type of circular this page belongs to
	 */
	public void setCircularTypeID(Integer circularTypeID) {
		CircularTypeID = circularTypeID;
	}
	
	/**
	 * 
	 * @return the type of circular this item belongs to
	 */
	public String getCircularType() {
		return CircularType;
	}

	/**
	 * 
	 * @param circularType the type of circular this item belongs to
	 */
	public void setCircularType(String circularType) {
		CircularType = circularType;
	}
	
	/**
	 * 
	 * @return the page number of this circular page
	 */
	public Integer getPageNumber() {
		return PageNumber;
	}
	
	/**
	 * 
	 * @param pageNumber the page number of this circular page
	 */
	public void setPageNumber(Integer pageNumber) {
		PageNumber = pageNumber;
	}

	/**
	 * 
	 * @return the url to a small image that represents this circular page
	 */
	public String getSmallImageUrl() {
		return SmallImageUrl;
	}
	
	/**
	 * 
	 * @param smallImageUrl the url to a small image that represents this circular page
	 */
	public void setSmallImageUrl(String smallImageUrl) {
		SmallImageUrl = smallImageUrl;
	}
	
	/**
	 * 
	 * @return the url to a large image that represents this circular page
	 */
	public String getImageUrl() {
		return ImageUrl;
	}
	
	/**
	 * 
	 * @param imageUrl the url to a large image that represents this circular page
	 */
	public void setImageUrl(String imageUrl) {
		ImageUrl = imageUrl;
	}
	
	/**
	 * 
	 * @return the number of items on this page
	 */
	public int getItemCount() {
		return ItemCount;
	}

	/**
	 * 
	 * @param ItemCount the number of items on this page
	 */
	public void setItemCount(int ItemCount) {
		this.ItemCount = ItemCount;
	}

	/**
	 * Combines every field, so any setter call changes the hash. Keep it in step with equals,
	 * which compares the same seven fields.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((CircularPageID == null) ? 0 : CircularPageID.hashCode());
		result = prime * result
				+ ((CircularType == null) ? 0 : CircularType.hashCode());
		result = prime * result
				+ ((CircularTypeID == null) ? 0 : CircularTypeID.hashCode());
		result = prime * result
				+ ((ImageUrl == null) ? 0 : ImageUrl.hashCode());
		// ItemCount is a primitive, so it is added directly with no null check.
		result = prime * result + ItemCount;
		result = prime * result
				+ ((PageNumber == null) ? 0 : PageNumber.hashCode());
		result = prime * result
				+ ((SmallImageUrl == null) ? 0 : SmallImageUrl.hashCode());
		return result;
	}

	/**
	 * Exact class match, so a subclass instance never equals a plain summary even with identical
	 * fields.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		CircularPageSummary other = (CircularPageSummary) obj;
		if (CircularPageID == null) {
			if (other.CircularPageID != null)
				return false;
		} else if (!CircularPageID.equals(other.CircularPageID))
			return false;
		if (CircularType == null) {
			if (other.CircularType != null)
				return false;
		} else if (!CircularType.equals(other.CircularType))
			return false;
		if (CircularTypeID == null) {
			if (other.CircularTypeID != null)
				return false;
		} else if (!CircularTypeID.equals(other.CircularTypeID))
			return false;
		if (ImageUrl == null) {
			if (other.ImageUrl != null)
				return false;
		} else if (!ImageUrl.equals(other.ImageUrl))
			return false;
		if (ItemCount != other.ItemCount)
			return false;
		if (PageNumber == null) {
			if (other.PageNumber != null)
				return false;
		} else if (!PageNumber.equals(other.PageNumber))
			return false;
		if (SmallImageUrl == null) {
			if (other.SmallImageUrl != null)
				return false;
		} else if (!SmallImageUrl.equals(other.SmallImageUrl))
			return false;
		return true;
	}
}
