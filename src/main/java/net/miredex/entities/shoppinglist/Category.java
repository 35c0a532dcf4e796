/*
 * Category record that is filled from a JSON object by populate, or built directly from an ID and
 * a name. getArray turns a JSON array into an array of the same length, one Category per element.
 * Missing numeric keys read as 0.
 */
package net.miredex.entities.shoppinglist;

import net.miredex.data.IJSONBindable;
import net.miredex.utilities.Utilities;

import org.codehaus.jackson.annotate.JsonProperty;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Represents a Category
 */
public class Category implements IJSONBindable {

    @JsonProperty
    private int CategoryID;
    @JsonProperty
    private String Name;
    @JsonProperty
    private int ParentID;

    public int getCategoryID() {
        return CategoryID;
    }

    public void setCategoryID(int categoryid) {
        CategoryID = categoryid;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public int getParentID() {
        return ParentID;
    }

    public void setParentID(int parentID) {
        ParentID = parentID;
    }

    public Category() {

    }

    public Category(int categoryid, String name) {

        this.CategoryID = categoryid;
        this.Name = name;
    }

    public Category(JSONObject source) {
        populate(source);
    }

    /**
     * A null source leaves every field at its current value, so getArray turns a non-object array
     * element into a Category with ID 0, a null name and parent 0.
     */
    public void populate(JSONObject source) {

        if (source != null) {
            CategoryID = source.optInt("CategoryID");
            Name = Utilities.getString(source, "Name");
            ParentID = source.optInt("ParentID");
        }
    }

    public String toString() {

        String output = "{";

        output += String.format("\"CategoryID\":%s;,", CategoryID);
        output += String.format("\"Name\":%s;,", Name);
        output += String.format("\"ParentID\":%s;", ParentID);

        output += "}";

        return output;
    }

    /**
     * A null source gives a null array, not an empty one, so callers must check before iterating.
     */
    public static Category[] getArray(JSONArray source) {
        Category[] entries = null;

        if (source != null) {
            entries = new Category[source.length()];

            for (int i = 0; i < entries.length; i++) {
                entries[i] = new Category(source.optJSONObject(i));
            }
        }
        return entries;
    }
}
