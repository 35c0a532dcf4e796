/*
 * Loads the chain's category list into a private list. populate(Context) fetches raw text through
 * Network.getData with getRequestData and passes it to populate(JSONObject). That method unwraps
 * "MobileRequest", turns "ArrayOfCategory" into Category objects, and appends "Misc." and
 * "Ingredients" entries when they are absent. cache writes the list as JSON text under getKey,
 * which gives the same key as getCacheKey, so CategoryUtilities can read the cache without an
 * instance. findCategory looks entries up by id or by name.
 */
package net.miredex.entities.category;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;

import net.miredex.entities.NetworkBase;
import net.miredex.entities.RequestObject;
import net.miredex.utilities.Constants;
import net.miredex.utilities.Network;
import net.miredex.utilities.NetworkException;
import net.miredex.utilities.Utilities;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Categories extends NetworkBase {

	/**
	 * Null until a non-empty "ArrayOfCategory" is parsed, so callers of getCategoryList must
	 * handle null.
	 */
	private ArrayList<Category> categories;

	public Categories() {

	}

	public Categories(JSONObject json) {
		populate(json);
	}

	@Override
	public void populate(JSONObject json) {
		if (json != null){
			if (json.opt("MobileRequest") != null){
				json = json.optJSONObject("MobileRequest");
			}
			if (json.opt("ArrayOfCategory") != null) {
				try {
					Category[] categoryArray = Category.getArray(json.getJSONArray("ArrayOfCategory"));
					// An empty array leaves categories null, so the two extra entries below are
					// not added either.
					if (Utilities.hasData(categoryArray)) {
						categories = new ArrayList<Category>();
						for (Category category : categoryArray) {
							categories.add(category);
						}
					}
				} catch (JSONException e) {
					Utilities.LogMessage(e);
				}
			}
			// The extra entries are matched by name, so a server category already named "Misc."
			// stops the extra one; for example [Produce] becomes [Produce, Misc.(-1),
			// Ingredients(-2)].
			if (Utilities.hasData(categories) && findCategory(Category.miscCategoryName) == null) {
				categories.add(new Category(Category.miscCategoryID, Category.miscCategoryName));
			}
			if (Utilities.hasData(categories)
					&& findCategory(Category.recipeIngredientCategoryName) == null) {
				categories.add(new Category(Category.recipeIngredientCategoryID,
						Category.recipeIngredientCategoryName));
			}
		}
	}

	/**
	 * Linear search that returns the first match, or null when the list is null, empty or has no
	 * such id.
	 */
	public Category findCategory(int categoryid) {
		Category output = null;
		if (Utilities.hasData(categories)) {
			for (Category category : categories) {
				if (category.getCategoryID() == categoryid) {
					output = category;
					break;
				}
			}
		}
		return output;
	}

	public Category findCategory(String CategoryName) {
		Category output = null;
		if (Utilities.hasData(categories)) {
			for (Category category : categories) {
				// TextUtils.equals counts two nulls as equal, so findCategory with a null name
				// matches an entry that has no name.
				if (TextUtils.equals(category.getName(), CategoryName)) {
					output = category;
					break;
				}
			}
		}
		return output;
	}

	public ArrayList<Category> getCategoryList() {
		return categories;
	}

	@Override
	public Categories populate(Context context) throws NetworkErrorException {
		try {
			String json = Network.getData(this, context);
			populate(new JSONObject(json));
		} catch (NetworkException e) {
			Utilities.LogMessage(e);
		} catch (JSONException e) {
			Utilities.LogMessage(e);
		}
		// Returns this even when the fetch or parse failed, and the list then keeps whatever it
		// held before.
		return this;
	}

	private String toCacheString() {
		String output = null;
		if (!Utilities.hasData(categories)) {
			output = null;
		} else {
			JSONArray categoriesArray = new JSONArray();
			for (int x = 0; x < categories.size(); x++) {
				try {
					// Each entry is re-parsed from Category.toString, which writes only
					// CategoryID, Name and ParentID, so image URLs are not cached; an entry whose
					// text fails to parse is logged and left out.
					JSONObject category = new JSONObject(categories.get(x).toString());
					categoriesArray.put(category);
				} catch (JSONException e) {
					Utilities.LogMessage(e);
				}
			}
			// The key is unquoted, and org.json's lenient parser accepts that, so
			// populate(JSONObject) can read this text back under "ArrayOfCategory".
			output = ("{ArrayOfCategory:" + categoriesArray + "}");
		}
		return output;
	}

	public void cache(Context context) {
		Utilities.LogMessage("CategoriesCache: " + toCacheString());
		// toCacheString runs a second time to build the stored value, and it passes null when the
		// list is empty.
		Network.cacheObject(getKey(), toCacheString(), true, context);
	}

	@Override
	public RequestObject getRequestData() {
		if (requestData != null) {
			return requestData;
		} else {
			requestData = new RequestObject();
			requestData.setUrl(Constants.ServiceHost + Constants.DataService);
			requestData.setFilter("MobileRequest");
			requestData.AddParam("companycode", Constants.CompanyCode);
			requestData.AddParam("output", Constants.OutPut);
			requestData.AddParam("chainid", Integer.toString(Constants.ChainID));
			requestData.AddParam("objectname", "categories");
		}
		return requestData;
	}

	@Override
	public String getKey() {
		// Must stay equal to getCacheKey, because the cache is written with this key and read with
		// that one.
		return "categories_ChainID:" + Integer.toString(Constants.ChainID);
	}

	public static String getCacheKey() {
		return "categories_ChainID:" + Integer.toString(Constants.ChainID);
	}

}
