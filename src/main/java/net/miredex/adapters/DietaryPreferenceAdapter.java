/*
 * Binds dietary preferences to rows that show a title and a spinner of that preference's levels,
 * preselecting the level stored in the hosting ProfileActivity's profile. The adapter is also
 * every spinner's selection listener, so a choice in any row is written straight back to that
 * profile. Preference data come from a DietaryPreferences object, and a null one yields an empty
 * list.
 */
package net.miredex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import net.miredex.FestivalFoods.R;
import net.miredex.entities.DietaryPreference;
import net.miredex.entities.DietaryPreferenceLevel;
import net.miredex.entities.DietaryPreferences;
import net.miredex.ui.profile.ProfileActivity;
import net.miredex.utilities.Utilities;

public class DietaryPreferenceAdapter extends BaseAdapter implements AdapterView.OnItemSelectedListener {
    private LayoutInflater layoutInflater;
    private DietaryPreferences dietaryPreferences;
    private Context context;
    /**
     * Kept as ProfileActivity rather than plain Context because getView and onItemSelected both
     * use its profile field.
     */
    private ProfileActivity activity;

    public DietaryPreferenceAdapter(ProfileActivity _activity, DietaryPreferences list) {
        dietaryPreferences = list;
        activity = _activity;
        context = _activity;
        layoutInflater = LayoutInflater.from(context);
    }

    public int getCount() {
        int count = 0;
        if (dietaryPreferences != null)
            count = dietaryPreferences.getPreferencesCount();
        return count;
    }

    public DietaryPreference getItem(int i) {
        DietaryPreference preference = null;
        if (dietaryPreferences != null)
            preference = dietaryPreferences.getDietaryPreference(i);
        return preference;
    }

    public long getItemId(int i) {
        long itemID = 0;
        DietaryPreference preference = getItem(i);
        if (preference != null) {
            itemID = preference.DietaryPreferenceID;
        }
        return itemID;
    }

    /**
     * Each bind gives the spinner a fresh ArrayAdapter, so a recycled row always lists the levels
     * of the preference now at this position.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        DietaryPreference preference = getItem(position);

        try {
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.dietarypreference_item, null);
                holder = new ViewHolder();
                holder.ddl_levels = (Spinner) convertView.findViewById(R.id.dietarypreference_item_ddl_level);
                holder.tv_title = (TextView) convertView.findViewById(R.id.dietarypreference_item_tv_title);
                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();

            //set the title
            Utilities.setValue(holder.tv_title, preference.Description);

            //setup the drop down list for dietary preference levels
            ArrayList<DietaryPreferenceLevel> levels = dietaryPreferences.getDietaryPreferenceLevels(preference);
            DietaryPreferenceLevel[] levelsArray = levels.toArray(new DietaryPreferenceLevel[levels.size()]);
            ArrayAdapter<DietaryPreferenceLevel> levelAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, levelsArray);

            holder.ddl_levels.setAdapter(levelAdapter);

            // Example: with level IDs 3, 5 and 7 and a stored level of 5, the loop picks index 1;
            // with no match, index 0 stays selected, and with repeated IDs the last match wins.
            int levelID = activity.profile.getDietaryPreferenceLevel(preference.DietaryPreferenceID);
            int selectedIndex = 0;
            if(levelsArray != null) {
                for (int iterator = 0; iterator < levelsArray.length; iterator++) {
                    if (levelsArray[iterator].DietaryPreferenceLevelID == levelID)
                        selectedIndex = iterator;
                }
            }
            holder.ddl_levels.setSelection(selectedIndex);
            // Any selection the spinner reports afterwards, including one raised by this
            // preselection, is written to the profile by onItemSelected.
            holder.ddl_levels.setOnItemSelectedListener(this);
        } catch (Exception e) {
            // Any error while binding, such as a null preference, is printed and the row is
            // returned partly filled.
            e.printStackTrace();
        }

        return convertView;
    }

    static class ViewHolder {
        public TextView tv_title;
        public Spinner ddl_levels;
    }

    public void setDietaryPreferences(DietaryPreferences dietaryPreferences) {
        this.dietaryPreferences = dietaryPreferences;
    }

    public DietaryPreferences getDietaryPreferences() {
        return dietaryPreferences;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Reads the spinner's current item rather than using the position; a null level leaves the
        // profile unchanged.
        DietaryPreferenceLevel level = (DietaryPreferenceLevel) parent.getSelectedItem();
        if(level != null)
            activity.profile.setDietaryPreferenceLevel(level);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        //Do nothing here
    }
}
