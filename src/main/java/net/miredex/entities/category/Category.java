/*
 * One product category, filled from JSON or from an id and a name, and usable as an IGroup whose
 * group id and name are the category's own. toString writes the id, name and parent id as JSON
 * text, which Categories uses when caching the list. getArray turns a JSON array into categories,
 * and compareTo orders groups by name.
 */
package net.miredex.entities.category;

import net.miredex.entities.IGroup;
import net.miredex.utilities.Utilities;

import org.json.JSONArray;
import org.json.JSONObject;

public class Category implements IGroup, Comparable<IGroup> {
	/**
	 * These id/name pairs label the two entries that Categories and CategoryUtilities append when
	 * the list lacks them.
	 */
	public static int miscCategoryID = -1;
	public static String miscCategoryName = "Misc.";
	public static int recipeIngredientCategoryID = -2;
	public static String recipeIngredientCategoryName = "Ingredients";

	public int categoryID;
	public String name;
	public String largeImageUrl;
	public String smallImageUrl;
	public int parentID;

	public Category() {

	}

	public Category(JSONObject json) {
		populate(json);
	}

	public Category(int categoryid, String categoryname) {
		this.categoryID = categoryid;
		name = categoryname;
	}

	private void populate(JSONObject json) {
		if (json != null) {
			categoryID = json.optInt("CategoryID");
			// Tries "CategoryName" first and falls back to "Name", the key toString writes, so
			// both server replies and cached text load a name.
			name = Utilities.getString(json, "CategoryName");
			if (Utilities.isNullOrEmpty(name)) {
				name = Utilities.getString(json, "Name");
			}
			parentID = json.optInt("ParentID");
			largeImageUrl = json.optString("LargeImageURL");
			smallImageUrl = json.optString("SmallImageURL");
		}
	}

	public int getCategoryID() {
		return categoryID;
	}

	public void setCategoryID(int categoryID) {
		this.categoryID = categoryID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLargeImageUrl() {
		return largeImageUrl;
	}

	public void setLargeImageUrl(String largeImageUrl) {
		this.largeImageUrl = largeImageUrl;
	}

	public String getSmallImageUrl() {
		return smallImageUrl;
	}

	public void setSmallImageUrl(String smallImageUrl) {
		this.smallImageUrl = smallImageUrl;
	}

	public int getParentID() {
		return parentID;
	}

	public void setParentID(int parentID) {
		this.parentID = parentID;
	}

	@Override
	public int getGroupID() {
		return getCategoryID();
	}

	@Override
	public String getGroupName() {
		return getName();
	}

	@Override
	public String toString() {
		String categoryIDValue = this.categoryID + ",";
		String categoryNameValue = "\"" + this.name + "\",";
		// For example, id 5, name Dairy and parent 0 give
		// {"CategoryID":5,"Name":"Dairy","ParentID":0}.
		return "{\"CategoryID\":" + categoryIDValue + "\"Name\":" + categoryNameValue
				+ "\"ParentID\":" + this.parentID + "}";
	}

	public static Category[] getArray(JSONArray json) {
		Category[] output = null;
		if (json != null) {
			output = new Category[json.length()];
			for (int i = 0; i < output.length; i++) {
				// optJSONObject gives null for an element that is not an object, and the
				// constructor then leaves that Category at its defaults (id 0, null name).
				JSONObject item = json.optJSONObject(i);
				output[i] = new Category(item);
			}
		}
		return output;
	}

	@Override
	public int compareTo(IGroup other) {
		// Starts at -1, which is returned when other is null or only other lacks a name; two
		// unnamed groups give 0 and an unnamed one before a named one gives 1, so unnamed groups
		// sort last.
		int output = -1;
		if (other != null) {
			if (getGroupName() != null) {
				if (other.getGroupName() != null) {
					output = getGroupName().compareTo(other.getGroupName());
				}
			} else {
				if (other.getGroupName() == null) {
					output = 0;
				} else {
					output = 1;
				}
			}
		}
		return output;
	}
}
