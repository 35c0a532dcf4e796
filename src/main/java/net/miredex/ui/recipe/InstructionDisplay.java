/*
 * Shows a recipe's preparation steps as non-selectable rows, one per Instruction, each displaying
 * the step's description in the recipe_instruction layout. The count, item and ID lookups all read
 * the recipe's Instructions array and return 0 or null when the recipe or the array is missing.
 */
package net.miredex.ui.recipe;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.miredex.FestivalFoods.R;
import net.miredex.entities.recipe.Instruction;
import net.miredex.entities.recipe.Recipe;
import net.miredex.ui.common.IDisplayViewElement;
import net.miredex.utilities.Utilities;

public class InstructionDisplay implements IDisplayViewElement {

	public static int RESOURCE_ID = R.layout.recipe_instruction; public int getResourceId(){ return RESOURCE_ID; }
	public String getName() { return "Preparation"; }
	public boolean isChildSelectable(){ return false; }
	
	private Recipe recipe;

	public InstructionDisplay(Recipe recipe){
		this.recipe = recipe;
	}

	public int getItemCount() {
		return ((this.recipe == null || this.recipe.Instructions == null) ? 0 : this.recipe.Instructions.length);
	}

	/**
	 * Yields null for a null recipe; otherwise the index lookup is left to
	 * Utilities.getItemAtIndex.
	 */
	public Instruction getItem(int location){
		Instruction item = null;
		if (recipe != null)
			item = Utilities.getItemAtIndex(recipe.Instructions, location);
		return item;
	}
	
	/**
	 * Returns 0 when no instruction exists at the position.
	 */
	public int getItemID(int location){
		int itemID = 0;
		Instruction item = getItem(location);
		if (item != null)
			itemID = item.getRecipeInstructionID();
		return itemID;
	}

	public View getView(int index, View convertView, ViewGroup parent, final LayoutInflater layoutInflater) {
		View view = convertView;
		Instruction instruction = getItem(index);
		if (instruction != null){
			// A new row is inflated on every call with no root, so convertView is never reused and
			// the layout's root layout attributes are not resolved against the parent.
			view = layoutInflater.inflate(RESOURCE_ID, null);

			TextView tv_instruction = (TextView) view.findViewById(R.id.recipe_tv_instruction);
			// The text is only set when the layout actually contains the instruction TextView.
			if (tv_instruction != null)
				tv_instruction.setText(instruction.getRecipeInstructionDescription());
		}
		
		return view;
	}

	/**
	 * Null means this section has no header view of its own.
	 */
	public View getGroup(boolean isExpanded, View convertView, ViewGroup parent,
			final LayoutInflater layoutInflater) {
		return null;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent, LayoutInflater layoutInflater) {
		return null;
	}
	
}
