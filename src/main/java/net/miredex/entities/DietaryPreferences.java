/*
 * Holds the dietary preferences and their levels fetched through Network.GetData. It gives indexed
 * access to the preferences and returns the levels of one preference sorted by DisplayOrder. The
 * request is built once from Constants and cached, and the object uses a fixed key and is marked
 * as not purgeable.
 */
package net.miredex.entities;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;

import net.miredex.utilities.Constants;
import net.miredex.utilities.Network;

public class DietaryPreferences extends NetworkBase {
    public DietaryPreference[] Preferences;
    public DietaryPreferenceLevel[] PreferenceLevels;

    public static String OBJECT_NAME = "dietarypreferences";


    public int getPreferencesCount() {
        int count = 0;
        if (this.Preferences != null) {
            count = this.Preferences.length;
        }
        return count;
    }

    public DietaryPreference getDietaryPreference(int index) {

        DietaryPreference result = null;
        // Out-of-range indexes, negative ones included, and a missing array give null.
        if (this.Preferences != null && this.Preferences.length > index && index >= 0) {
            result = this.Preferences[index];
        }
        return result;
    }

    public ArrayList<DietaryPreferenceLevel> getDietaryPreferenceLevels(DietaryPreference dietaryPreference) {

        // A null preference gives null, whereas the ID overload always returns a list, possibly
        // empty.
        ArrayList<DietaryPreferenceLevel> result = null;

        if (dietaryPreference != null) {
            result = getDietaryPreferenceLevels(dietaryPreference.DietaryPreferenceID);
        }

        return result;
    }

    /**
     * Filter the Dietary Preference Levels Collection based on DietaryPreferenceID.
     *
     * @param dietaryPreferenceID Dietary Preference ID to filter Dietary Preference levels.
     * @return the matching levels sorted by DisplayOrder
     */
    public ArrayList<DietaryPreferenceLevel> getDietaryPreferenceLevels(int dietaryPreferenceID) {
        // A fresh list is built on each call. For ID 7, levels with DisplayOrder 3, 1, 2 come back
        // as 1, 2, 3; Collections.sort is stable, so levels with equal orders keep their array
        // order.
        ArrayList<DietaryPreferenceLevel> result = new ArrayList<DietaryPreferenceLevel>();

        if (this.PreferenceLevels != null) {

            for (DietaryPreferenceLevel level : this.PreferenceLevels) {
                // Levels without a parent preference are skipped, because isChildOf is false for
                // them.
                if (level.isChildOf(dietaryPreferenceID)) {
                    result.add(level);
                }
            }
        }

        // Sort Dietary Preference Levels by DisplayOrder
        Collections.sort(result);
        return result;
    }

    @Override
    public DietaryPreferences populate(Context context) {
        return Network.GetData(this, context);

    }

    @Override
    public RequestObject getRequestData() {

        // Lazily built and cached; unlike ChainStates, this request uses the filter
        // DietaryPreferences.
        if (requestData == null) {

            requestData = new RequestObject();
            requestData.setUrl(Constants.ServiceHost
                    + Constants.DataService);
            requestData.setFilter("DietaryPreferences");
            requestData.AddParam("companycode", Constants.CompanyCode);
            requestData.AddParam("output", Constants.OutPut);
            requestData.AddParam("chainid", Integer.toString(Constants.ChainID));
            requestData.AddParam("objectname", OBJECT_NAME);

        }

        return requestData;
    }

    @Override
    public String getKey() {
        // The key has no chain ID, so the same key is used whatever Constants.ChainID is.
        return OBJECT_NAME;
    }

    @Override
    public boolean getCanPurge() {
        return false;
    }
}
