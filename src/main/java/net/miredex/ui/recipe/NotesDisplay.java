/*
 * Shows a recipe's Notes as non-selectable rows, reusing the instruction row layout and its
 * TextView for each note's description. Unlike the other recipe sections it recycles convertView,
 * caching the row's TextView in the row's tag so that later calls can skip the lookup. The count,
 * item and ID methods read the recipe's Notes array and return 0 or null when the recipe or the
 * array is missing.
 */
package net.miredex.ui.recipe;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.miredex.FestivalFoods.R;
import net.miredex.entities.recipe.Note;
import net.miredex.entities.recipe.Recipe;
import net.miredex.ui.common.IDisplayViewElement;
import net.miredex.utilities.Utilities;

public class NotesDisplay implements IDisplayViewElement {

	private static int RESOURCE_ID = R.layout.recipe_instruction; public int getResourceId(){ return RESOURCE_ID; }
	public String getName(){ return "Notes"; }
	public boolean isChildSelectable(){ return false; }

	private Recipe recipe;

	public NotesDisplay(Recipe recipe){
		this.recipe = recipe;
	}

	public int getItemCount() {
		return ((this.recipe == null || this.recipe.Notes == null) ? 0 : this.recipe.Notes.length);
	}

	public Note getItem(int location){
		Note item = null;
		if (this.recipe != null)
			item = Utilities.getItemAtIndex(this.recipe.Notes, location);
		return item;
	}
	
	public int getItemID(int location){
		int itemID = 0;
		// The ID is read from the RecipeNoteID field; 0 means no note exists at the position.
		Note item = getItem(location);
		if (item != null)
			itemID = item.RecipeNoteID;
		return itemID;
	}

	public View getView(int index, View convertView, ViewGroup parent, final LayoutInflater layoutInflater) {
		View view = convertView;
		Note note = getItem(index);
		if (note != null) {
			TextView tv_instruction;
			// On a fresh inflate the TextView is stored as the row's tag, which is what the
			// recycle branch below checks for.
			if (view == null){
				view = layoutInflater.inflate(RESOURCE_ID, null);
				tv_instruction = (TextView) view.findViewById(R.id.recipe_tv_instruction);
				view.setTag(tv_instruction);
			} else {
				View innerView = (View)view.getTag();
				// A recycled row whose tag is not this TextView, such as a row built by another
				// section, is discarded by calling again with a null convertView, which takes the
				// inflate branch.
				if (innerView == null || innerView.getId() != R.id.recipe_tv_instruction){
					return getView(index, null, parent, layoutInflater);
				}
				else
					tv_instruction = (TextView) innerView;
			}
			if (tv_instruction != null)
				tv_instruction.setText(note.getRecipeNoteDescription());
		}
		return view;
	}

	public View getGroup(boolean isExpanded, View convertView, ViewGroup parent, final LayoutInflater layoutInflater){
		return null;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent, LayoutInflater layoutInflater) {
		return null;
	}

}
