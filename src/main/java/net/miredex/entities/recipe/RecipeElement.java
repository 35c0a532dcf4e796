/*
 * Base for recipe sub-items that carry their parent RecipeID and a DisplayOrder read from JSON.
 */
package net.miredex.entities.recipe;

import net.miredex.data.IJSONBindable;

import org.json.JSONObject;

public abstract class RecipeElement implements IJSONBindable {
	
	// Members
	public int DisplayOrder;
	public int RecipeID;
	
	// Accessors
	public int getDisplayOrder() {
		return DisplayOrder;
	}
	public void setDisplayOrder(int displayOrder) {
		DisplayOrder = displayOrder;
	}
	public int getRecipeID() {
		return RecipeID;
	}
	public void setRecipeID(int recipeID) {
		RecipeID = recipeID;
	}
	
	// IJSONBindable implementation
	@Override
	public void populate(JSONObject recipeElement){
		if (recipeElement != null){
			try {
				// getInt throws on a missing or non-numeric value and the exception is swallowed.
				// A bad RecipeID leaves both fields untouched, while a bad DisplayOrder keeps the
				// RecipeID just read.
				RecipeID = recipeElement.getInt("RecipeID");
				DisplayOrder = recipeElement.getInt("DisplayOrder");		   				
			} catch (Exception e) {

			}
		}
	}

}
