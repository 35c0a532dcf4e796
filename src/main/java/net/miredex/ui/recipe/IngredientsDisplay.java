/*
 * Supplies the rows of a recipe's ingredient section to a list adapter through the
 * IDisplayViewElement methods: a count, an item and an ID per position, and one row view per
 * ingredient. Each row shows the ingredient's text and a button whose label and row background
 * reflect whether the shopping list given to the constructor already holds that ingredient. A tap
 * flips the row's look at once, judged from the list's state before any change, and then passes
 * the button to onItemClicked, whose tag carries the Ingredient to the code that updates the list.
 * Without a shopping list the row is shown disabled.
 */
package net.miredex.ui.recipe;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.miredex.FestivalFoods.R;
import net.miredex.entities.recipe.Ingredient;
import net.miredex.entities.recipe.Recipe;
import net.miredex.entities.shoppinglist.ShoppingList;
import net.miredex.ui.common.IDisplayViewElement;
import net.miredex.utilities.Utilities;

public class IngredientsDisplay implements IDisplayViewElement {
	
	private static int RESOURCE_ID = R.layout.recipe_ingredient;	public int getResourceId(){ return RESOURCE_ID; }
	public String getName(){ return "Ingredients"; }
	public boolean isChildSelectable(){ return true; }
	
	/**
	 * Set by the owner before rows are built; it is called only after the row's label and colour
	 * have been flipped, with the tapped button as its argument.
	 */
	public View.OnClickListener onItemClicked;
	public Ingredient selectedItem;
	public boolean selectedItemChecked;

	private final Recipe recipe;
	private ShoppingList shoppingList;
	private Context context;
	
	/**
	 * Resolved once in the constructor so every row reuses the same colour values;
	 * inListBackground marks rows whose ingredient the shopping list already holds.
	 */
	private final int defaultBackgroundColor, inListBackground;
	
	public IngredientsDisplay(Recipe recipe, ShoppingList shoppingList, Context context){
		this.recipe = recipe;
		this.shoppingList = shoppingList;
		this.context = context;
		this.defaultBackgroundColor = this.context.getResources().getColor(R.color.main_background);
		this.inListBackground = this.context.getResources().getColor(R.color.primary);
	}
	
	public Ingredient getItem(int location){
		return Utilities.getItemAtIndex(recipe.Ingredients, location);
	}

	public int getItemCount() {
		return ((recipe == null || recipe.Ingredients == null) ? 0 : recipe.Ingredients.length);
	}

	/**
	 * Returns 0 when no ingredient exists at the position, so 0 stands for "no item".
	 */
	public int getItemID(int location){
		int itemID = 0;
		Ingredient item = getItem(location);
		if (item != null)
			itemID = item.getRecipeIngredientID();
		return itemID;
	}

	public View getView(int index, View convertView, ViewGroup parent, final LayoutInflater layoutInflater) {
		// convertView is only handed back unchanged when no ingredient exists at index; otherwise
		// a fresh row is inflated and the recycled view is ignored.
		View view = convertView;
		
		final Ingredient ingredient = getItem(index);
		if (ingredient != null){
			// Passing the parent with attach false lets the row take its layout parameters from
			// the parent without being added to it.
			view = layoutInflater.inflate(RESOURCE_ID, parent, false);

			Button btn_ingredient = (Button) view.findViewById(R.id.recipe_btn_ingredient);
			TextView tv_ingredient = (TextView) view.findViewById(R.id.recipe_tv_ingredient);
			// An ingredient counts as in the list when findItem returns a non-null entry.
			boolean isChecked = (this.shoppingList != null && this.shoppingList.findItem(ingredient) != null);
			tv_ingredient.setText(ingredient.getStandardText());

			// Without a shopping list the row cannot add or remove anything, so both controls are
			// disabled and no tag or listener is set.
			if (this.shoppingList == null){
	    		btn_ingredient.setEnabled(false);
	    		tv_ingredient.setEnabled(false);
	    	} else {
	    		btn_ingredient.setEnabled(true);
	    		tv_ingredient.setEnabled(true);
				
	    		btn_ingredient.setTag(ingredient);
				
				if (this.shoppingList != null) {
					btn_ingredient.setText((isChecked ? "In List" : "Add To List"));
					view.setBackgroundColor((isChecked ? this.inListBackground : this.defaultBackgroundColor));
					view.refreshDrawableState();
				}				
				
				btn_ingredient.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Ingredient ingredient = (Ingredient)v.getTag();
						// The state is read at tap time, before the listener changes the list, so
						// an absent ingredient means the tap adds it: the label becomes "In List"
						// and the row turns inListBackground.
						boolean willBeInList = (shoppingList.findItem(ingredient) == null);
						// The cast requires the button's direct parent in recipe_ingredient to be
						// a RelativeLayout.
						RelativeLayout parent  = (RelativeLayout)v.getParent();
						Button cmd = (Button)v;
						cmd.setText((willBeInList ? "In List" : "Add To List"));
						parent.setBackgroundColor((willBeInList ? inListBackground : defaultBackgroundColor));
						parent.invalidate();
						if (onItemClicked != null)
							onItemClicked.onClick(v);
					}
				});
	    	}
		}
		
		return view;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent, LayoutInflater layoutInflater) {
		// Null here means this section supplies no group header view of its own.
		return null;
	}

}
