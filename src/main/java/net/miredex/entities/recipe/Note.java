/*
 * Recipe note read from JSON: first the shared RecipeElement fields, then the note ID and text.
 * getArray maps a JSON array to instances.
 */
package net.miredex.entities.recipe;

import net.miredex.data.IJSONBindable;

import org.json.JSONArray;
import org.json.JSONObject;

public class Note extends RecipeElement implements IJSONBindable {
	
	public int RecipeNoteID;
	public String RecipeNoteDescription;
	
	public Note() {}
	
	public Note(JSONObject source) {
		populate(source);
	}
	
	@Override
	public void populate(JSONObject source) {
		if (source != null)
		{
			super.populate(source);
			try
			{
				// The ID is read first with a throwing getter, so a missing ID also leaves the
				// description unset; the exception is swallowed.
				this.RecipeNoteID = source.getInt("RecipeNoteID");
				this.RecipeNoteDescription = source.getString("RecipeNoteDescription");
				
			} catch (Exception ex) { /*not handled*/ }
		}
	}

	public int getRecipeNoteID() {
		return RecipeNoteID;
	}

	public void setRecipeNoteID(int value) {
		this.RecipeNoteID = value;
	}

	public String getRecipeNoteDescription() {
		return RecipeNoteDescription;
	}

	public void setRecipeNoteDescription(String value) {
		this.RecipeNoteDescription = value;
	}
	
	public static Note[] getArray(JSONArray source)
	{
		Note[] array = null;
		if (source != null)
		{
			// A null source gives null; non-object elements become default instances.
			array = new Note[source.length()];
			for (int i = 0; i < array.length; i++)
				array[i] = new Note(source.optJSONObject(i));
		}
		
		return array;
	}
	
}
