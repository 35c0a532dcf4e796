/*
 * A recipe ingredient that can also go on a shopping list. It reads its ID, standard text, food
 * description and category from JSON. For the shopping-list interface it gives its description,
 * its ingredient ID as the item ID and the recipe-ingredient item type. Quantity is fixed at 1,
 * weight at 0, and comment and image are null.
 */
package net.miredex.entities.recipe;

import net.miredex.data.IJSONBindable;
import net.miredex.entities.shoppinglist.IShoppingListItem;
import net.miredex.entities.shoppinglist.ShoppingListItemType;
import net.miredex.utilities.Utilities;

import org.json.JSONArray;
import org.json.JSONObject;

public class Ingredient extends RecipeElement implements IJSONBindable, IShoppingListItem {

	private int RecipeIngredientID;
	private String StandardText;
	private String IngredientFoodDescription;
	private int categoryID;


	public Ingredient() {}

	public Ingredient(JSONObject source)
	{
		populate(source);
	}
	
	@Override
	public void populate(JSONObject source) {
		if (source != null)
		{
			super.populate(source);
			// Unlike the other recipe elements, these reads never throw: a missing number becomes
			// 0, so every field is still set.
			RecipeIngredientID = source.optInt("RecipeIngredientID");
			StandardText = Utilities.getString(source, "StandardText");
			IngredientFoodDescription = Utilities.getString(source, "IngredientFoodDescription");
			categoryID = source.optInt("CategoryID");
		}
	}

	public int getRecipeIngredientID() {
		return RecipeIngredientID;
	}

	public void setRecipeIngredientID(int value) {
		this.RecipeIngredientID = value;
	}

	public String getStandardText() {
		return StandardText;
	}

	public void setStandardText(String value) {
		this.StandardText = value;
	}
	
	public static Ingredient[] getArray(JSONArray source) {
		Ingredient[] array = null;
		if (source != null)
		{
			array = new Ingredient[source.length()];
			for (int i = 0; i < array.length; i++)
				array[i] = new Ingredient(source.optJSONObject(i));
		}
		
		return array;
	}

	@Override
	public int getCategoryID() {
		return this.categoryID;
	}

	public void setCategoryID(int categoryID) {
		this.categoryID = categoryID;
	}

	@Override
	public String getComment() {
		return null;
	}

	@Override
	public String getImageURL() {
		return null;
	}

	public String getDescription() {
		// Uses the food description when it is not null or empty, and falls back to StandardText
		// otherwise.
		return !Utilities.isNullOrEmpty(IngredientFoodDescription) ? IngredientFoodDescription : StandardText;
	}

	@Override
	public String getShoppingListDescription() {
		return getDescription();
	}

	@Override
	public long getItemID() {
		// The int ingredient ID is widened to the long the shopping-list interface expects.
		return RecipeIngredientID;
	}

	@Override
	public int getItemTypeID() {
		return ShoppingListItemType.RecipeIngredient.getTypeID();
	}

	@Override
	public int getQuantity() {
		return 1;
	}

	@Override
	public double getWeight() {
		return 0;
	}
	
}
