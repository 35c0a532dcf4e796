/*
 * Recipe instruction step read from JSON: first the shared RecipeElement fields, then the
 * description text and its ID. getArray maps a JSON array to instances.
 */
package net.miredex.entities.recipe;

import net.miredex.data.IJSONBindable;

import org.json.JSONArray;
import org.json.JSONObject;

public class Instruction extends RecipeElement implements IJSONBindable {
	
	private int RecipeInstructionID;
	private String RecipeInstructionDescription;

	public Instruction() {}
	
	public Instruction(JSONObject source)
	{
		populate(source);
	}
		
	@Override
	public void populate(JSONObject source) {
		if (source != null)
		{
			super.populate(source);
			try
			{
				// The description is read before the ID, so a missing description throws and also
				// leaves the ID at 0; the exception is swallowed.
				this.RecipeInstructionDescription = source.getString("RecipeInstructionDescription");
				this.RecipeInstructionID = source.getInt("RecipeInstructionID");
			
			} catch (Exception ex) { /*not handled*/ }
		}
	}

	public int getRecipeInstructionID() {
		return RecipeInstructionID;
	}

	public void setRecipeInstructionID(int value) {
		this.RecipeInstructionID = value;
	}

	public String getRecipeInstructionDescription() {
		return RecipeInstructionDescription;
	}

	public void setRecipeInstructionDescription(String value) {
		this.RecipeInstructionDescription = value;
	}
	
	public static Instruction[] getArray(JSONArray source) {
		Instruction[] array = null;
		if (source != null)
		{
			// A null source gives null; non-object elements become default instances.
			array = new Instruction[source.length()];
			for (int i = 0; i < array.length; i++)
				array[i] = new Instruction(source.optJSONObject(i));
		}
		
		return array;
	}

}
