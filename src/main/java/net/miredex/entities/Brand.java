/*
 * Holds a brand's ID and name, filled by hand or from a JSON object. Through IGroup it exposes
 * them as group ID and name, so brands can be handled and sorted alongside other groups.
 */
package net.miredex.entities;

import net.miredex.data.IJSONBindable;
import net.miredex.utilities.Utilities;

import org.json.JSONArray;
import org.json.JSONObject;

public class Brand implements IJSONBindable, IGroup,  Comparable<IGroup> {

    public Brand() {

    }

    public Brand(JSONObject source) {
        populate(source);
    }

    public Brand(Integer brandID, String brandName) {
        setBrandID(brandID);
        setBrandName(brandName);
    }

    private Integer brandID;

    public Integer getBrandID() {
        return brandID;
    }

    public void setBrandID(Integer value) {
        brandID = value;
    }

    private String brandName;

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String value) {
        brandName = value;
    }

    @Override
    public void populate(JSONObject source) {
        if (source != null) {
            // optInt yields 0 when BrandID is absent or not numeric, so a missing ID becomes 0
            // rather than null.
            setBrandID(source.optInt("BrandID"));
            setBrandName(Utilities.getString(source, "BrandName"));
        }
    }

    //#region Static Methods
    public static Brand[] getArray(JSONArray source) {

        // A null source returns null, not an empty array.
        Brand[] array = null;

        if (source != null) {
            array = new Brand[source.length()];
            for (int i = 0; i < array.length; i++) {
                // optJSONObject gives null for a non-object element; populate then skips it,
                // leaving that Brand with a null ID and name.
                array[i] = new Brand(source.optJSONObject(i));
            }

        }
        return array;
    }
    //#endregion

    //#region IGroup

    @Override
    public int getGroupID() {
        return getBrandID();
    }

    @Override
    public String getGroupName() {
        return getBrandName();
    }
    //#endregion

    @Override
    public int compareTo(IGroup another) {
        // Orders by name. A null argument, or a null name on the other group, gives -1; two null
        // names give 0; a null own name against a set one gives 1, so nameless groups sort last.
        int value = -1;
        if (another != null) {
            if (getGroupName() != null) {
                if (another.getGroupName() != null) {
                    value = getGroupName().compareTo(another.getGroupName());
                }
            } else if (another.getGroupName() == null) {
                value = 0;
            } else {
                value = 1;
            }
        }
        return value;
    }
}
