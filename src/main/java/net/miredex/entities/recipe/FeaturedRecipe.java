/*
 * Holds one featured recipe's ID, image URL, title and yield text, read from a JSON response. The
 * data is fetched through Network.getJSONObject with a request carrying fixed company, output and
 * chain parameters, and getKey builds a cache key from those parameters. populate(Context) returns
 * a new instance and does not fill this one. The Context constructor fills itself and ignores any
 * failure.
 */
package net.miredex.entities.recipe;

import android.accounts.NetworkErrorException;
import android.content.Context;

import net.miredex.data.IJSONBindable;
import net.miredex.entities.NetworkBase;
import net.miredex.entities.RequestObject;
import net.miredex.utilities.Constants;
import net.miredex.utilities.Network;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class FeaturedRecipe extends NetworkBase implements IJSONBindable {
	
	
	public int RecipeID;
	public String RecipeImageURL;
	public String RecipeTitle;
	public String YieldText;
	/**
	 * Used both as the objectname request parameter and as the cache key prefix.
	 */
	public static String OBJECT_NAME = "featuredrecipe";

	public FeaturedRecipe() {}
	
	public FeaturedRecipe(JSONObject source) {
		populate(source);
	}
	
	public FeaturedRecipe(Context context) {
		// Failures are ignored, so the object keeps default field values when the fetch or parse
		// fails.
		try {
			JSONObject source = Network.getJSONObject(this, context);
			populate(source);
			
		} catch (Exception e) {
		}
	}
	
	public int getRecipeID() {
		return RecipeID;
	}
	public void setRecipeID(int value) {
		this.RecipeID = value;
	}
	public String getRecipeImageURL() {
		return RecipeImageURL;
	}
	public void setRecipeImageURL(String value) {
		this.RecipeImageURL = value;
	}
	public String getRecipeTitle() {
		return RecipeTitle;
	}
	public void setRecipeTitle(String value) {
		this.RecipeTitle = value;
	}
	
	public String getYieldText() {
		return YieldText;
	}
	public void setYieldText(String value) {
		this.YieldText = value;
	}

	@Override
	public RequestObject getRequestData() {
		if (requestData != null)
			return requestData;

		requestData = new RequestObject();
		
		requestData.setUrl(Constants.ServiceHost + Constants.DataService);
		requestData.AddParam("companycode", Constants.CompanyCode);
		requestData.AddParam("output", Constants.OutPut);
		requestData.AddParam("chainid", Integer.toString(Constants.ChainID));
		requestData.AddParam("objectname", OBJECT_NAME);
		
		return requestData;
	}
	
	@Override
	public String getKey() {
		String key = OBJECT_NAME;

		// This local shadows the field; the call builds and caches the request if it does not
		// exist yet.
		RequestObject requestData = getRequestData();
		
		// Each parameter adds ":name=value&", so a single parameter a=1 gives
		// "featuredrecipe:a=1&".
		for (NameValuePair nameValue : requestData.getParams())
			key += String.format(":%s=%s&", nameValue.getName(),
					nameValue.getValue());

		return key;
	}
	
	
	@Override
	public FeaturedRecipe populate(Context context) throws NetworkErrorException {
		try {
			// Returns a fresh instance built from the response and leaves this one unchanged.
			JSONObject data = Network.getJSONObject(this, context);
			return new FeaturedRecipe(data);
		} catch (Exception ex) {
			throw new NetworkErrorException("Request Failed", ex);
		}

	}

	
	public FeaturedRecipe parse(String data) {
		// Returns null for null input or text that is not valid JSON; this instance is not
		// touched.
		FeaturedRecipe featuredRecipe = null;
		if (data != null) {
			try {
				JSONObject source = new JSONObject(data);

				featuredRecipe = new FeaturedRecipe(source);
			} catch (Exception ex) {}
		}
		return featuredRecipe;
	}
	
	@Override
	public void populate(JSONObject source) {
		if (source!=null) {
			try
			{
				// getJSONObject throws when a key holds no object; the catch then leaves every
				// field as it was, since no field is assigned before the unwrapping ends.
				if(source.has("MobileRequest"))
					source = source.getJSONObject("MobileRequest");
				
				if(source.has("FeaturedRecipeList"))
					source = source.getJSONObject("FeaturedRecipeList");

				if(source.has("FeaturedRecipe"))
					source = source.getJSONObject("FeaturedRecipe");
				
				// The opt getters give 0 or "" for missing keys instead of throwing.
				this.RecipeID = source.optInt("RecipeID");
				this.RecipeImageURL = source.optString("RecipeImageURL");
				this.RecipeTitle = source.optString("RecipeTitle");
				this.YieldText = source.optString("YieldText");
				
			} catch (Exception ex) {}
		}
	}
	
	public static FeaturedRecipe[] getArray(JSONArray source) {
		FeaturedRecipe[] array = null;
		if (source != null)
		{
			// A null source stays null. An element that is not an object yields null from
			// optJSONObject, which produces an instance with default fields.
			array = new FeaturedRecipe[source.length()];
			for (int i = 0; i < array.length; i++)
				array[i] = new FeaturedRecipe(source.optJSONObject(i));
		}
		
		return array;
	}
	
}
