/*
 * Shows an array of nutrients, one row each, with a text line built from the description, amount
 * and unit, and the percent of daily value in a second view. Rows are recycled through a holder
 * kept as the view's tag.
 */
package net.miredex.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import net.miredex.FestivalFoods.R;
import net.miredex.entities.recipe.Nutrient;
import net.miredex.utilities.Utilities;

public class NutrientAdapter extends BaseAdapter {
    private static class ViewHolder {
        public TextView tv_nutrient;
        public TextView tv_percent;
    }

    /**
     * A null array gives a count of zero.
     */
    private Nutrient[] nutrients;
    private LayoutInflater layoutInflater;

    public NutrientAdapter(Nutrient[] nutrients, LayoutInflater layoutInflater) {
        this.nutrients = nutrients;
        this.layoutInflater = layoutInflater;
    }

    @Override
    public int getCount() {
        int count = 0;

        if (nutrients != null) {
            count = nutrients.length;
        }

        return count;
    }

    @Override
    public Nutrient getItem(int position) {
        return Utilities.getItemAtIndex(nutrients, position);
    }

    @Override
    public long getItemId(int position) {
        // The nutrient definition ID serves as the row ID, or 0 when the position has no nutrient.
        int itemID = 0;
        Nutrient item = getItem(position);

        if (item != null) {
            itemID = item.NutrientDefinitionID;
        }

        return itemID;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Grab the current object to work with it.
        Nutrient item = getItem(position);

        // With no nutrient at this position, convertView comes back unchanged.
        if (item != null) {
            ViewHolder holder;

            // If this is a new item, create a view holder.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.recipe_nutrient_item, null);

                holder = new ViewHolder();

                holder.tv_nutrient = (TextView) convertView.findViewById(R.id.recipe_nutrient_item_tv_nutrient);
                holder.tv_percent = (TextView) convertView.findViewById(R.id.recipe_nutrient_item_tv_percent);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (holder != null) {
                // Example: description "Protein", amount 5 and unit "g" give "Protein 5 g".
                String text = item.Description + " " + item.DisplayAmount + " " + item.MeasureUnit;
                Utilities.setValue(holder.tv_nutrient, text);

                // A percent of zero or less shows no percent (a recycled row is cleared).
                if (item.PctDailyValue > 0) {
                    // Example: a PctDailyValue of 12 shows as "12 %".
                    Utilities.setValue(holder.tv_percent, item.PctDailyValue + " %");
                } else {
                    Utilities.setValue(holder.tv_percent, null);
                }
            }
        }

        return convertView;
    }
}
