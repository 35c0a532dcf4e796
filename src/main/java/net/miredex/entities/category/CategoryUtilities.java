/*
 * Returns the category list, reading the cached JSON first and calling the service only when the
 * cache has no usable list. Both paths append "Misc." and "Ingredients" when missing. getCategory
 * searches the result by id, and any error is logged and turned into a null result.
 */
package net.miredex.entities.category;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

import net.miredex.utilities.Network;
import net.miredex.utilities.Utilities;

import org.json.JSONObject;

public class CategoryUtilities {
	
	public static ArrayList<Category> getCategories(Context context) {
		ArrayList<Category> output = null;
		try {
			Utilities.LogMessage("Category Utilities", "Begin getCategories");

			Categories categories = null;
			String key = Categories.getCacheKey();
			// Reads under the same key that Categories.cache writes.
			String json = Network.getObjectFromCache(key, false, context);	
			if (!Utilities.isNullOrEmpty(json)){
				categories = new Categories(new JSONObject(json));
			
				// A cache entry that parses but holds no categories falls through to the network
				// fetch below.
				if (categories != null && Utilities.hasData(categories.getCategoryList())) {
					output = categories.getCategoryList();
					// output is the same list object Categories holds, so anything appended here
					// is also seen by later findCategory calls on it.
					if (Utilities.hasData(output) && categories.findCategory(Category.miscCategoryName) == null) {
						output.add(new Category(Category.miscCategoryID, Category.miscCategoryName));
					}

					if (Utilities.hasData(output) && categories.findCategory(Category.recipeIngredientCategoryName) == null) {
						output.add(new Category(Category.recipeIngredientCategoryID, Category.recipeIngredientCategoryName));
					}
					Utilities.LogMessage("Category Utilities", "End getCategories - Cached Items");
					return output;
				}
			}

			// The fetched list is returned but not written to the cache here.
			categories = new Categories().populate(context);
			if (categories != null && Utilities.hasData(categories.getCategoryList())) {
				output = categories.getCategoryList();
				if (Utilities.hasData(output) && categories.findCategory(Category.miscCategoryName) == null) {
					output.add(new Category(Category.miscCategoryID, Category.miscCategoryName));
				}

				if (Utilities.hasData(output) && categories.findCategory(Category.recipeIngredientCategoryName) == null) {
					output.add(new Category(Category.recipeIngredientCategoryID, Category.recipeIngredientCategoryName));
				}
			}
			Utilities.LogMessage("Category Utilities", "End getCategories - No Cache");
		} catch (Exception e) {
			Utilities.LogMessage("Categories", "Error Getting Categories.",
					Log.ERROR);
			Utilities.LogMessage(e);
		}

		// Null when neither the cache nor the fetch gives categories, or when an exception was
		// caught.
		return output;
	}

	public static Category getCategory(int categoryID, Context context) {
		Category output = null;
		try {
			ArrayList<Category> categories = getCategories(context);
			// If getCategories returned null, the loop throws; the catch logs it and null is
			// returned.
			for (Category category : categories) {
				if (category.getCategoryID() == categoryID) {
					output = category;
					break;
				}
			}
		} catch (Exception e) {
			Utilities.LogMessage("Category Utilities",
					"Error Getting Category CategoryID: " + categoryID,
					Log.ERROR);
			Utilities.LogMessage(e);
		}
		return output;
	}

}
