/*
 * A level within a dietary preference, linked to its parent through DietaryPreference and ordered
 * by DisplayOrder when sorted.
 */
package net.miredex.entities;

public class DietaryPreferenceLevel implements Comparable<DietaryPreferenceLevel> {
    public double HighValue;
    public double LowValue;
    public int LegacyID;
    public int DisplayOrder;
    public int DietaryPreferenceLevelID;
    public DietaryPreference DietaryPreference;
    public String Description;

    public boolean isChildOf(int dietaryPreferenceID) {
        boolean isChild = false;

        // A level with no parent preference is never a child of any ID.
        if (this.DietaryPreference != null) {
            if (this.DietaryPreference.DietaryPreferenceID == dietaryPreferenceID) {
                isChild = true;
            } else {
                isChild = false;
            }
        }

        return isChild;
    }

    @Override
    public String toString() {
        return Description;
    }


    @Override
    public int compareTo(DietaryPreferenceLevel o) {
        // Sorts ascending by DisplayOrder: this 2 against other 5 gives -1, equal orders give 0,
        // and a null argument gives 1.
        int value = 1;
        if (o != null) {

            if (o.DisplayOrder > this.DisplayOrder) {
                value = -1;
            } else {
                if (o.DisplayOrder == this.DisplayOrder) {
                    value = 0;
                }
            }
        }
        return value;
    }
}
