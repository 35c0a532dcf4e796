/*
 * Recipe image element read from JSON: first the shared RecipeElement fields, then the image ID
 * and URL. getArray maps a JSON array to instances.
 */
package net.miredex.entities.recipe;

import net.miredex.data.IJSONBindable;

import org.json.JSONArray;
import org.json.JSONObject;

public class Image extends RecipeElement implements IJSONBindable {
	
	private String RecipeImageURL;
	private int RecipeImageID;

	public Image() {}

	public Image(JSONObject source)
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
				// getInt throws on a missing key, and the exception is swallowed; because the ID
				// is read first, a missing ID also leaves the URL unset.
				this.RecipeImageID = source.getInt("RecipeImageID");
				this.RecipeImageURL = source.getString("RecipeImageURL");
				
			} catch (Exception ex){ /*not handled*/ }
		}
	}

	public String getRecipeImageURL() {
		return RecipeImageURL;
	}

	public void setRecipeImageURL(String value) {
		this.RecipeImageURL = value;
	}

	public int getRecipeImageID() {
		return RecipeImageID;
	}

	public void setRecipeImageID(int value) {
		this.RecipeImageID = value;
	}
	
	public static Image[] getArray(JSONArray source)
	{
		Image[] array = null;
		if (source != null)
		{
			// Non-object elements give null from optJSONObject, so populate skips them and the
			// entry stays a default Image.
			array = new Image[source.length()];
			for (int i = 0; i < array.length; i++)
				array[i] = new Image(source.optJSONObject(i));
		}
		
		return array;
	}
	
}
