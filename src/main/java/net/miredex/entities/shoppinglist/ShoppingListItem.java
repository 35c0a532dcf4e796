/*
 * Holds one shopping-list entry and moves it between three forms: fields copied from another
 * IShoppingListItem, values read from a JSONObject by populate and getArray, and JSON-style text
 * built by toString and toCacheString from PropValue name/value pairs. The category is resolved
 * lazily. getCategory falls back to ShoppingListUtilities.defaultCategory, and the Context
 * overload looks up CategoryID when it is positive; both store the result in the field. Equality
 * uses ItemID, ItemTypeID, ShoppingListID and Description. hashCode leaves out Description, so
 * equal items still share a hash.
 */
package net.miredex.entities.shoppinglist;

import android.content.Context;

import java.util.ArrayList;

import net.miredex.data.IJSONBindable;
import net.miredex.entities.NetworkBase;
import net.miredex.entities.category.Category;
import net.miredex.entities.category.CategoryUtilities;
import net.miredex.utilities.Utilities;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShoppingListItem extends NetworkBase  implements IShoppingListItem, IJSONBindable {
	private long ItemID;
	/**
	 * Copies another item's fields into an entry on the given list and forces it visible; a null
	 * item leaves every other field at its default.
	 */
	public ShoppingListItem(int shoppingListID, IShoppingListItem item) {
		this.ShoppingListID = shoppingListID;
		this.Visible = true;
		populate(item);
	}
	
	/**
	 * Same as above, then resolves Category once through the Context lookup, so later
	 * getCategory() calls return that lookup instead of the default.
	 */
	public ShoppingListItem(int shoppingListID, IShoppingListItem item, Context ctx) {
		this.ShoppingListID = shoppingListID;
		this.Visible = true;
		populate(item);
		this.getCategory(ctx);
	}
	
	/**
	 * Unlike the copy constructors, Visible here comes from the JSON, and is false when the key is
	 * absent.
	 */
	public ShoppingListItem(JSONObject jsonData) {
		populate(jsonData);
	}
	
	/**
	 * Description is read through getShoppingListDescription, and ImageUrl and the price fields
	 * are not copied.
	 */
	private void populate(IShoppingListItem item) {
		if (item != null) {
			// Only a positive source id overwrites, so a source ItemID of 0 keeps whatever ItemID
			// this object already has.
			if (item.getItemID() > 0) {
				this.ItemID = item.getItemID(); 
			}
			this.CategoryID = item.getCategoryID();
			this.Comment = item.getComment();
			this.Description = item.getShoppingListDescription();
			this.ItemTypeID = item.getItemTypeID();
			this.Quantity = item.getQuantity();
			this.Weight = item.getWeight();
			// The source's getImageURL lands in SmallImageUrl; for a ShoppingListItem source that
			// is its SmallImageUrl, so a copy keeps the small image.
			this.SmallImageUrl = item.getImageURL();
		}
	}
		
	
	public ShoppingListItem() {
		
	}
	private int ShoppingListID;
	public int getShoppingListID() {
		return ShoppingListID;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Folds the 64-bit id into 32 bits by XORing its high and low halves, the same mix
		// Long.hashCode uses.
		result = prime * result + (int) (ItemID ^ (ItemID >>> 32));
		result = prime * result + ItemTypeID;
		result = prime * result + ShoppingListID;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ShoppingListItem other = (ShoppingListItem) obj;
		if (ItemID != other.ItemID)
			return false;
		if (ItemTypeID != other.ItemTypeID)
			return false;
		if (ShoppingListID != other.ShoppingListID)
			return false;
		// Null-safe text comparison: two null descriptions match, null against non-null does not.
		if (this.Description == null ? other.Description != null : !this.Description.equals(other.Description))
			return false;
		
		return true;
	}
	
	/**
	 * This overload is picked at compile time when the argument's static type is
	 * IShoppingListItem. It skips the class and ShoppingListID checks, so it can return true where
	 * equals(Object) returns false.
	 */
	public boolean equals(IShoppingListItem other) {
		if (other ==  null) {
			return false;
		}
		if (other.getItemID() != this.ItemID) {
			return false;
		}
		
		if (other.getItemTypeID() != this.ItemTypeID) {
			return false;
		}
		
		String otherDescription = other.getShoppingListDescription();
		if (this.Description == null ? otherDescription != null : !this.Description.equals(otherDescription))
			return false;
		
		return true;
	}
	
	public void setShoppingListID(int shoppingListID) {
		this.ShoppingListID = shoppingListID;
	}
	
	private int ItemTypeID;
	public int getItemTypeID() {
		return ItemTypeID;
	}
	
	public void setItemTypeID(int itemTypeID) {
		this.ItemTypeID = itemTypeID;
	}
	
	private int Quantity = 1;	
	public int getQuantity() {
		return Quantity;
	}
	public void setQuantity(int quantity) {
		Quantity = quantity;
	}
	
	public long getItemID() {
		return ItemID;
	}
	public void setItemID(long itemID) {
		ItemID = itemID;
	}
	
	private double Weight = 0;
	public double getWeight() {
		return Weight;
	}
	
	public void setWeight(double weight) {
		Weight = weight;
	}
	
	private String Description;	
	public String getDescription() {
		return Description;
	}
	
	public void setDescription(String description) {
		Description = description;
	}
	
	private String Comment;
	public String getComment() {
		return Comment;
	}
	
	public void setComment(String comment) {
		Comment = comment;
	}
	
	private boolean Visible;
	public boolean getVisible() {
		return Visible;
	}
	
	public void setVisible(boolean visible) {
		Visible = visible;
	}
	
	private int CategoryID;
	public int getCategoryID() {
		// Normalises and stores the id, e.g. a field value of 0 becomes -1 and stays -1. toString
		// and toCacheString read the raw field, so their output depends on whether this getter ran
		// first.
		if (CategoryID <= 0) { CategoryID = -1; }		
		return CategoryID;
	}
	
	public void setCategoryID(int categoryID) {
		CategoryID = categoryID;
	}
	
	private int ClientCategoryID;
	public int getClientCategoryID() {
		return ClientCategoryID;
	}
	
	public void setClientCategoryID(int clientCategoryID) {
		ClientCategoryID = clientCategoryID;
	}
	
	/**
	 * Boxed, so setIsSelected(null) makes getIsSelected return null rather than false.
	 */
	private Boolean isSelected = false;
	
	public void setIsSelected(Boolean value) {
		isSelected = value;
	}
	
	public Boolean getIsSelected() {
		return this.isSelected;
	}
	
	public String getShoppingListDescription() {		
		return Description;
	}
	
	private String ImageUrl;
	public String getImageUrl() {
		return ImageUrl;
	}
	public void setImageUrl(String imageUrl) {
		ImageUrl = imageUrl;
	}
	
	private String SmallImageUrl;
	public String getSmallImageUrl() {
		return SmallImageUrl;
	}
	
	public void setSmallImageUrl(String smallImageUrl) {
		SmallImageUrl = smallImageUrl;
	}

	private double Price = 0;
	public double getPrice() {
		return Price;
	}
	
	public void setPrice(double price) {
		Price = price;
	}
	
	private int PriceMultiple = 1;
	public int getPriceMultiple() {
		return PriceMultiple;
	}
	public void setPriceMultiple(int priceMultiple) {
		PriceMultiple = priceMultiple;
	}
	
	private String PriceString;
	public String getPriceString() {
		return PriceString;
	}
	
	public void setPriceString(String priceString) {
		PriceString = priceString;
	}
	
	private double Savings = 0;
	public double getSavings() {
		return Savings;
	}
	
	public void setSavings(double savings) {
		Savings = savings;
	}
	
	
    private Category Category;
    
    /**
     * Caches the default category in the field, so a later getCategory(ctx) sees a non-null value
     * and skips the CategoryID lookup.
     */
    public Category getCategory() {
    	if (Category == null) {
    		Category = ShoppingListUtilities.defaultCategory;
    	}
    	
    	return Category;
    }
    
    /**
     * The lookup runs only while the field is null; once any category is stored, the context and
     * CategoryID are ignored.
     */
    public Category getCategory(Context ctx) {
    	if (Category == null) {    		
    		Category = (this.CategoryID > 0) ? CategoryUtilities.getCategory(this.CategoryID, ctx) : ShoppingListUtilities.defaultCategory;    		    		
    	}
    	
    	return Category;
    }
    
    public void setCategory(Category category) {
    	Category = category;
    }
        
    private Category ClientCategory;
    
    public Category getClientCategory() {
    	return ClientCategory;
    }
    
    public void setClientCategory(Category clientCategory) {
    	ClientCategory = clientCategory;
    }
    
    private boolean isChecked;
	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;		
	}
	
	public boolean getChecked() {
		return this.isChecked;
	}
	
	
	/**
	 * A "d" key is unwrapped recursively, e.g. {"d":{"ItemID":5}} sets ItemID 5; if "d" is not an
	 * object, optJSONObject yields null and nothing is set.
	 */
	public void populate(JSONObject jsonObject) {
		if (jsonObject != null) {
			if (jsonObject.has("d")) {
				populate(jsonObject.optJSONObject("d"));
			}
			else {
				this.ShoppingListID = jsonObject.optInt("ShoppingListID");
				this.ItemTypeID = jsonObject.optInt("ItemTypeID");
				// The opt getters use their defaults for absent keys: Quantity and PriceMultiple
				// become 0 (not their field defaults of 1), Weight, Price and Savings become NaN,
				// and strings go through Utilities.getString.
				this.Quantity = jsonObject.optInt("Quantity");
				
				this.ItemID = jsonObject.optLong("ItemID");
				
				this.Weight = jsonObject.optDouble("Weight");
				
				this.Description = Utilities.getString(jsonObject, "Description");
				this.Comment = Utilities.getString(jsonObject, "Comment");
				
				this.Visible = jsonObject.optBoolean("Visible");
				
				this.CategoryID = jsonObject.optInt("CategoryID");
				
				this.ClientCategoryID = jsonObject.optInt("ClientCategoryID");
				
				this.ImageUrl = Utilities.getString(jsonObject, "ImageUrl");
				this.SmallImageUrl = Utilities.getString(jsonObject, "SmallImageUrl");									
				
				this.Price = jsonObject.optDouble("Price");				
				this.PriceMultiple = jsonObject.optInt("PriceMultiple");
				this.PriceString = Utilities.getString(jsonObject, "PriceString");
				this.Savings = jsonObject.optDouble("Savings");				
									
				// Without a "Category" key the existing Category is kept rather than cleared.
				if (jsonObject.has("Category")) {
                    this.Category = new Category(jsonObject.optJSONObject("Category"));
				}									
			}
		}
	}
	 
	/**
	 * A null array gives null, not an empty array. A non-object element passes null to the
	 * constructor, whose populate ignores it, leaving a default item.
	 */
	public static ShoppingListItem[] getArray(JSONArray jsonArray) {
		ShoppingListItem[] shoppingListItems = null;
		
		if (jsonArray != null) {			
			shoppingListItems = new ShoppingListItem[jsonArray.length()];
			
			for (int i = 0; i < shoppingListItems.length; i++) {
				shoppingListItems[i] = new ShoppingListItem(jsonArray.optJSONObject(i));
			}						
		}
		
		return shoppingListItems;
	}
	
	
	@Override
	public String toString() {
		// ItemID is written only when positive and Category is never written, which keeps this
		// text shorter than toCacheString.
		ArrayList<PropValue> oItems = new ArrayList<PropValue>();
		
		oItems.add(new PropValue("ShoppingListID", ShoppingListID));		
		if (ItemID > 0) {
			oItems.add(new PropValue("ItemID", ItemID));
		}
		oItems.add(new PropValue("ItemTypeID", ItemTypeID));		
		oItems.add(new PropValue ("Quantity", Utilities.isNull(Quantity, 1 )));
		oItems.add(new PropValue ("Weight", Utilities.isNull(Weight, 1.0)));
		oItems.add(new PropValue ("Description", Description ));
		oItems.add(new PropValue ("Comment", Comment ));
		oItems.add(new PropValue ("Visible", Visible ));
		oItems.add(new PropValue ("ImageUrl", ImageUrl ));		
		oItems.add(new PropValue ("SmallImageUrl", SmallImageUrl));
		oItems.add(new PropValue ("CategoryID", Utilities.isNull(CategoryID, 1) ));
		oItems.add(new PropValue ("Price", Utilities.isNull(Price, 0.0) ));
		oItems.add(new PropValue ("PriceMultiple", Utilities.isNull(PriceMultiple, 1) ));
		oItems.add(new PropValue ("PriceString", PriceString));
		oItems.add(new PropValue ("Savings", Utilities.isNull(Savings, 0.0)));
		
				
		StringBuilder sItem = new StringBuilder();
		sItem.append("{");	
		
		for (int i = 0; i < oItems.size(); i++) {			
			sItem.append(oItems.get(i).toString());
			// Adds a comma after each pair except the last, e.g. three pairs give {a,b,c}.
			if (i != oItems.size() - 1) {
				sItem.append(",");
			}
		}
		
		sItem.append("}");
		
		return sItem.toString();
	}
	
	/**
	 * Unlike toString, ItemID is always written and the cached Category is appended when set.
	 */
	public String toCacheString() {
		ArrayList<PropValue> oItems = new ArrayList<PropValue>();
				
		oItems.add(new PropValue("ShoppingListID", ShoppingListID));		
		oItems.add(new PropValue("ItemID", ItemID));		
		oItems.add(new PropValue("ItemTypeID", ItemTypeID));		
		oItems.add(new PropValue ("Quantity", Utilities.isNull(Quantity, 1 )));
		oItems.add(new PropValue ("Weight", Utilities.isNull(Weight, 1.0)));
		oItems.add(new PropValue ("Description", Description ));
		oItems.add(new PropValue ("Comment", Comment ));
		oItems.add(new PropValue ("Visible", Visible ));
		oItems.add(new PropValue ("ImageUrl", ImageUrl ));		
		oItems.add(new PropValue ("SmallImageUrl", SmallImageUrl));
		oItems.add(new PropValue ("CategoryID", Utilities.isNull(CategoryID, 1) ));
		oItems.add(new PropValue ("Price", Utilities.isNull(Price, 0.0) ));
		oItems.add(new PropValue ("PriceMultiple", Utilities.isNull(PriceMultiple, 1) ));
		oItems.add(new PropValue ("PriceString", PriceString));
		oItems.add(new PropValue ("Savings", Utilities.isNull(Savings, 0.0)));		
		
		if (Category != null) {
			try {
				oItems.add(new PropValue("Category", this.Category));
			}
			catch (Exception ex) { }
		}			
		
		StringBuilder sItem = new StringBuilder();
		sItem.append("{");	
		
		for (int i = 0; i < oItems.size(); i++) {
			String sItemValue = oItems.get(i).toString();
			
			// A pair whose text is empty (PropValue.toString after an exception) is dropped, but
			// the comma after it is still appended.
			if (!Utilities.isNullOrEmpty(sItemValue)) {
				sItem.append(sItemValue);
			}
						
			if (i != oItems.size() - 1) {
				sItem.append(",");
			}
		}
		
		sItem.append("}");
		
		return sItem.toString();
	}
	
	private class PropValue {
		public String Name;
		public Object Value;
		
		public PropValue(String name, Object value) {
			Name = name;
			Value = value; 			
		}
		
		/**
		 * Returns an empty string when building the text throws, after logging the exception.
		 */
		public String toString() {
			String propString = "";
			try {	
				// Category here is the outer item's field, so a value is written unquoted only
				// when that field is set and the value has the same runtime class. Null is written
				// as JSON null; every other value is quoted and escaped.
				if (Value != null && Category != null && Value.getClass() == Category.getClass()) {
					propString = "\"" + Name + "\":" + Value.toString(); //Category is an object, it has its own toString method
				}
				else {
					// JSONObject.quote wraps the value's text in double quotes and escapes
					// characters such as quotes and backslashes.
					propString = "\"" + Name + "\":" + (Value == null ? "null" : JSONObject.quote(Value.toString()));
				}
			}
			catch(Exception ex) {
				 Utilities.LogMessage(ex);
			}
			
			return propString;
		}
	}
	
	private Category displayCategory;	
	public void setDisplayCategory(Category category) {
		displayCategory = category;
	}
	
	public Category getDisplayCategory() {
		// Falls back to getCategory(), so this is the default category when none was set; later
		// setCategory calls do not change the cached value.
		if (displayCategory == null) {
			displayCategory = this.getCategory();
		}
		
		return displayCategory;
	}

	private boolean isDirty = false;
	public void setIsDirty(boolean isDirty) {
	    this.isDirty = isDirty;
	}

	public boolean getIsDirty(){
	    return this.isDirty;
	}

	/**
	 * Returns the small image URL, not ImageUrl, which is what populate(IShoppingListItem) copies
	 * back into SmallImageUrl.
	 */
	@Override
	public String getImageURL() {
		return this.SmallImageUrl;
	}
}
