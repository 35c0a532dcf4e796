package net.miredex.ui.recipe;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import net.miredex.FestivalFoods.R;
import net.miredex.adapters.NutrientAdapter;
import net.miredex.entities.recipe.Recipe;
import net.miredex.ui.common.IDisplayViewElement;

/**
 * Renders the nutrition section as a single non-selectable row holding a servings line and a
 * nested ListView that NutrientAdapter fills from the recipe's Nutrients. No item stands behind
 * the row, so the item and ID lookups return null and 0.
 */
public class NutrientsDisplay implements IDisplayViewElement {
	
	private static int RESOURCE_ID = R.layout.recipe_nutrients; public int getResourceId(){ return RESOURCE_ID; }
	public String getName() { return "Nutrition"; }
	public boolean isChildSelectable(){ return false; }

	private Recipe recipe;
	
	public NutrientsDisplay(Recipe recipe){
		this.recipe = recipe;
	}
	
	/**
	 * Always one row, whatever the data; RecipeFull adds this section only when the recipe has
	 * nutrients.
	 */
	public int getItemCount(){ return 1; }
	
	public Object getItem(int location){ return null; }
	
	public int getItemID(int location){ return 0; }
	
	public View getView(int index, View convertView, ViewGroup parent, final LayoutInflater layoutInflater) {
		// The row is inflated anew on each call, ignoring convertView, so each call builds a fresh
		// adapter for the nested list.
		View view = layoutInflater.inflate(RESOURCE_ID, null);

		TextView tv_numservings = (TextView) view.findViewById(R.id.recipe_nutrients_tv_numservings);
		// Requires a non-null recipe; YieldText is appended as-is, for example "4" gives "Number
		// of Servings: 4".
		tv_numservings.setText("Number of Servings: " + recipe.YieldText);
		
		ListView lv_nutrients = (ListView) view.findViewById(R.id.recipe_nutrients_lv_nutrients);
		NutrientAdapter adapter = new NutrientAdapter(recipe.Nutrients, layoutInflater);
		lv_nutrients.setAdapter(adapter);

		return view;
	}
	
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent, LayoutInflater layoutInflater) {
		return null;
	}

}
