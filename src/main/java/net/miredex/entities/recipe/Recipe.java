/*
 * Models a recipe fetched from a remote data service and parsed from JSON. It is built in one of
 * two ways: from an ID and a context, which fetches at once through Network.getJSONObject, or from
 * a JSONObject handed in directly. Both paths end in populate(JSONObject), which unwraps optional
 * container nodes and then reads the scalar fields and nested arrays. getRequestData builds the
 * request parameters from RecipeID and Constants once and caches them, and getKey is derived from
 * that cached list, so RecipeID must be set before either is first called.
 */
package net.miredex.entities.recipe;

import android.accounts.NetworkErrorException;
import android.content.Context;

import net.miredex.data.IJSONBindable;
import net.miredex.entities.NetworkBase;
import net.miredex.entities.RequestObject;
import net.miredex.utilities.Constants;
import net.miredex.utilities.Network;
import net.miredex.utilities.Utilities;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Recipe extends NetworkBase implements IJSONBindable {
	
	public int CookTime;
	public String Description;
	public Image[] Images;
	public Ingredient[] Ingredients;
	public Instruction[] Instructions;
	public Note[] Notes;
	public Nutrient[] Nutrients;
	public int PrepTime;
	public int RecipeID;
	public int RestTime;			
	public String SkillLevel;
	public String Title;					
	public int TotalTime;		
	public String YieldText;
	
	public static String OBJECT_NAME = "genericrecipe";
	
	// Constructors
	public Recipe(){
		
	}
		
	/**
	 * RecipeID is assigned before the fetch because getRequestData reads it for the recipeid
	 * parameter. Any fetch or parse exception is swallowed, so a failed load leaves an object with
	 * only RecipeID set.
	 */
	public Recipe(int id, Context context){
		RecipeID = id;
		try {
			JSONObject jo = Network.getJSONObject(this, context);
			populate(jo);
		} catch (Exception e) {

		}
	}
	
	public Recipe(JSONObject data) {
		populate(data);
	}
	
	public int getCookTime() {
		return CookTime;
	}
	public void setCookTime(int cookTime) {
		CookTime = cookTime;
	}
	public String getDescription() {
		return Description;
	}
	public void setDescription(String description) {
		Description = description;
	}
	public Image[] getImages() {
		return Images;
	}
	public void setImages(Image[] images) {
		Images = images;
	}
	public Ingredient[] getIngredients() {
		return Ingredients;
	}
	public void setIngredients(Ingredient[] ingredients) {
		Ingredients = ingredients;
	}
	
	public Instruction[] getInstructions() {
		return Instructions;
	}
	public void setInstructions(Instruction[] instructions) {
		Instructions = instructions;
	}
	public Note[] getNotes() {
		return Notes;
	}
	public void setNotes(Note[] notes) {
		Notes = notes;
	}
	public Nutrient[] getNutrients() {
		return Nutrients;
	}
	public void setNutrients(Nutrient[] nutrients) {
		Nutrients = nutrients;
	}
	public int getPrepTime() {
		return PrepTime;
	}
	public void setPrepTime(int prepTime) {
		PrepTime = prepTime;
	}
	public int getRecipeID() {
		return RecipeID;
	}
	public void setRecipeID(int recipeID) {
		RecipeID = recipeID;
	}
	public int getRestTime() {
		return RestTime;
	}
	public void setRestTime(int restTime) {
		RestTime = restTime;
	}
	public String getSkillLevel() {
		return SkillLevel;
	}
	public void setSkillLevel(String skillLevel) {
		SkillLevel = skillLevel;
	}
	public String getTitle() {
		return Title;
	}
	public void setTitle(String title) {
		Title = title;
	}
	public int getTotalTime() {
		return TotalTime;
	}
	public void setTotalTime(int totalTime) {
		TotalTime = totalTime;
	}
	public String getYieldText() {
		return YieldText;
	}
	public void setYieldText(String yieldText) {
		YieldText = yieldText;
	}

		
	// IJSONBindable Implementation
	@Override
	public void populate(JSONObject json) {
		if (json != null){
			// The three unwraps run in sequence and each is conditional. A response nested as
			// MobileRequest, then RecipeData, then GenericRecipe is peeled down to the recipe
			// body, while a bare recipe object passes through unchanged.
			if (json.has("MobileRequest")) json = json.optJSONObject("MobileRequest");
			if (json.has("RecipeData")) json = json.optJSONObject("RecipeData");
			if (json.has("GenericRecipe")) json = json.optJSONObject("GenericRecipe");
			
			try {
				// RecipeID is overwritten from the response, so a reply without it resets an
				// ID-constructed recipe to 0. optInt gives 0 for any missing or non-numeric time
				// field.
				RecipeID = json.optInt("RecipeID");				
				Title = Utilities.getString(json, "Title");		
				CookTime = json.optInt("CookTime");
				Description = Utilities.getString(json, "Description");
				PrepTime = json.optInt("PrepTime");
				RestTime = json.optInt("RestTime");
				SkillLevel = Utilities.getString(json, "SkillLevel");
				TotalTime = json.optInt("TotalTime");
				YieldText = Utilities.getString(json, "YieldText");
				
				// Nested objects
				Instructions = Instruction.getArray(Utilities.getJSONArray(json, "Instructions", "RecipeInstruction"));
				// Each nested array is located by an outer key plus an element name passed to
				// Utilities.getJSONArray, then converted by that type's getArray.
				Images = Image.getArray(Utilities.getJSONArray(json, "Images", "RecipeImage"));
				Ingredients = Ingredient.getArray(Utilities.getJSONArray(json, "Ingredients", "GenericRecipeIngredient"));
				Notes = Note.getArray(Utilities.getJSONArray(json, "Notes", "RecipeNote"));
				Nutrients = Nutrient.getArray(Utilities.getJSONArray(json, "Nutrients", "GenericNutrient"));
				
			} catch (Exception e) { }
		}
	}
	
	/**
	 * Returns null for null input, otherwise one Recipe per element in the same order. An element
	 * that is not an object yields null from optJSONObject, which populate ignores, so that slot
	 * holds an empty Recipe rather than null.
	 */
	public Recipe[] getArray(JSONArray json){
		Recipe[] results = null;
		
		if (json != null){
			results = new Recipe[json.length()];
			for (int i=0; i<results.length; i++){
				JSONObject jo = json.optJSONObject(i);
				results[i] = new Recipe(jo);
			}
		}
		
		return results;
	}


	@Override
	public RequestObject getRequestData() {
		// The request is built only on the first call and kept in the inherited requestData.
		// Changing RecipeID afterwards alters neither the request nor the key.
		if (this.requestData == null){			
			this.requestData = new RequestObject();
			this.requestData.setUrl(Constants.ServiceHost + Constants.DataService);
			this.requestData.AddParam("companycode", Constants.CompanyCode);
			this.requestData.AddParam("output", Constants.OutPut);
			this.requestData.AddParam("chainid", Integer.toString(Constants.ChainID));
			this.requestData.AddParam("objectname", OBJECT_NAME);
			this.requestData.AddParam("recipeid", Integer.toString(RecipeID));
		}
		
		return this.requestData;
	}


	@Override
	public Recipe populate(Context c) throws NetworkErrorException {
		Recipe recipe = null;
		
       	try{    
        	// Send to the reader
    		JSONObject jo = Network.getJSONObject(this, c);
       	    // Parse here
       	    recipe = new Recipe(jo);
        } catch(Exception ex){
			throw new NetworkErrorException("Request Failed", ex);
		}
		
		return recipe;
	}
	
	@Override
	public String getKey() {
		String key = OBJECT_NAME;
		
		RequestObject ro = getRequestData();
		
		for(NameValuePair p : ro.getParams()){
			// Each parameter is prefixed with a colon and ends with an ampersand, in the order
			// getParams returns them. For example, a recipeid of 42 contributes ":recipeid=42&"
			// after "genericrecipe".
			key += String.format(":%s=%s&", p.getName(), p.getValue());
		}
		
		return key;
	}

}
