/*
 * Enumerates the search types by numeric ID. CircularItem and Recipe also name the activity to
 * open and their page and sub-header text; the rest carry nulls.
 */
package net.miredex.entities.search;

import android.app.Activity;

import net.miredex.ui.circular.CircularItemDisplay;
import net.miredex.ui.recipe.RecipeFull;

public enum SearchType {
	
	/**
	 * getActivityClass, getPageTitle and getSubHeaderText return null for every constant except
	 * CircularItem and Recipe, so callers must check before use.
	 */
	Unknown(0, null, null, null),
	CircularItem(1, CircularItemDisplay.class, "Find Circular Items", "Circular Items"),
	Product(2, null, null, null),
	Recipe(3, RecipeFull.class, "Find More Recipes", "Recipes"),
	Video(4, null, null, null),
	Article(5, null, null, null),
	Foodname(6, null, null, null),
	FeaturedPrduct(7, null, null, null);
	
	private int typeid;
	private Class<? extends Activity> activityClass;
	private String subHeaderText;
	private String pageTitle;
	
	/**
	 * The constructor takes pageTitle before subHeaderText. Recipe therefore gets the page title
	 * "Find More Recipes" and the sub-header "Recipes".
	 */
	private SearchType(int type, Class<? extends Activity> activityClass, String pageTitle, String subHeaderText){
		this.typeid = type;
		this.activityClass = activityClass;
		this.pageTitle = pageTitle;
		this.subHeaderText = subHeaderText;
	}
	
	/**
	 * This ID is the key SearchUtilities uses for its last-search map, and it matches the int
	 * SearchTypeID values carried by search objects.
	 */
	public int getTypeID(){
		return this.typeid;
	}
	
	public Class<? extends Activity> getActivityClass(){
		return this.activityClass;
	}
	
	public String getPageTitle(){
		return this.pageTitle;
	}
	
	public String getSubHeaderText(){
		return this.subHeaderText;
	}
	
}
