/*
 * Holds one sale item from a store circular, built from a JSON object or from a search result. It
 * is exposed to shopping lists through IShoppingListItem, using the circular item ID as its item
 * ID. populate reads fields with the org.json opt methods, so absent keys give defaults instead of
 * errors, and getArray turns a JSON array into an item array. The small bitmap is fetched lazily
 * from the shared ImageCache by its URL and then kept on the item.
 */
package net.miredex.entities.circular;

import android.content.Context;
import android.graphics.Bitmap;

import net.miredex.entities.search.SearchResult;
import net.miredex.entities.shoppinglist.IShoppingListItem;
import net.miredex.entities.shoppinglist.ShoppingListItemType;
import net.miredex.utilities.Utilities;
import net.miredex.utilities.images.ImageCache;
import net.miredex.utilities.images.ImageCacheManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class CircularItem implements Comparable<CircularItem>,
		IShoppingListItem {

	private long CircularItemID;
	private long CircularPageID;
	private int BrandID;
	private int CategoryID;
	private String BrandName;
	private String Name;
	private String Description;
	private String ImageUrl;
	private String SmallImageUrl;
	private String PriceString;
	private Double Price;
	private int SaleItemHeaderID;
	private Bitmap SmallImage;
	private int Quantity;
	

	/**
	 * A null obj leaves every field at its default.
	 */
	public CircularItem(JSONObject obj) {	
		populate(obj);
	}
	
	/**
	 * Only the ID, name, description, small image URL and price string are copied. Price stays
	 * null and Quantity stays 0, so getQuantity reports 1.
	 */
	public CircularItem(SearchResult sr) {
		this.CircularItemID = sr.ItemID;
		this.Name = sr.ItemName;
		this.Description = sr.ItemText;
		this.SmallImageUrl = sr.ImageUrl;
		this.PriceString = sr.PriceString;
	}
	
	public long getCircularItemID() {
		return CircularItemID;
	}

	/**
	 * The argument must not be null, because unboxing a null Integer throws NullPointerException.
	 */
	public void setCircularItemID(Integer circularItemID) {
		CircularItemID = circularItemID;
	}

	public long getCircularPageID() {
		return CircularPageID;
	}

	public void setCircularPageID(Integer circularPageID) {
		CircularPageID = circularPageID;
	}

	public Integer getSaleItemHeaderID() {
		return SaleItemHeaderID;
	}

	public void setSaleItemHeaderID(Integer saleItemHeaderID) {
		SaleItemHeaderID = saleItemHeaderID;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;        
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		Description = description;
	}

	public String getImageUrl() {
		return ImageUrl;
	}

	public void setImageUrl(String imageUrl) {
		ImageUrl = imageUrl;
	}

	public String getSmallImageUrl() {
		return SmallImageUrl;
	}

	public void setSmallImageUrl(String smallImageUrl) {
		SmallImageUrl = smallImageUrl;
	}

	public Double getPrice() {
		return Price;
	}

	public void setPrice(Double price) {
		Price = price;
	}

	public String getPriceString() {
		return PriceString;
	}

	public void setPriceString(String priceString) {
		PriceString = priceString;
	}

	public int getBrandID() {
		return BrandID;
	}

	public void setBrandID(int brandID) {
		BrandID = brandID;
	}
	
	public String getBrandName() {
		return BrandName;
	}
	
	public void setBrandName(String bn) {
		BrandName = bn;
	}

	public int getCategoryID() {
		return CategoryID;
	}
	
	public void setCategoryID(Integer categoryID) {
		this.CategoryID = categoryID;
	}

	public int getQuantity() {
		// A quantity of zero or below is replaced by 1 and stored. So a JSON Quantity that is
		// missing (read as 0), or a negative value set earlier, reads as 1.
		if (this.Quantity <= 0) {
			this.Quantity = 1;
		}
		
		return Quantity;
	}

	public void setQuantity(Integer quantity) {
		// A null quantity becomes 1; a negative value is stored as given and corrected on the next
		// getQuantity.
		this.Quantity = quantity != null ? quantity : 1;
	}

	@Override
	public int compareTo(CircularItem arg0) {
		return 0;
	}
	
	public Boolean hasSmallImage() {
		return SmallImage != null;
	}
	
	public void setSmallImage(Bitmap b) {
		SmallImage = b;
	}
	
	/**
	 * A bitmap already held is returned directly. Otherwise the image cache is checked for
	 * SmallImageUrl, and a hit is stored on the item so later calls skip the cache. With no cache,
	 * or on a miss, the result is null.
	 */
	public Bitmap getSmallImage(Context c) {
		Bitmap result;
		if (SmallImage != null) {
			result = SmallImage;
		} else {
			ImageCache cache = ImageCacheManager.getImageCache(c);
			if (cache != null) {
				if (cache.containsKey(SmallImageUrl)) {
					SmallImage = cache.get(SmallImageUrl);
					result = SmallImage;
				} else {
					result = SmallImage;					
				}
			} else {
				result = SmallImage;				
			}
		}
		
		return result;
	}
	
	/***************************************
	 *   Implement Shopping List interface *
	 * *************************************
	 */	
	

	@Override
	public String getComment() {
		return null;
	}

	@Override
	public long getItemID() {
		return this.CircularItemID;
	}

	@Override
	public int getItemTypeID() {
		return ShoppingListItemType.CircularItem.getTypeID();
	}

	@Override
	public double getWeight() {
		return 0;
	}

	@Override
	public String getShoppingListDescription() {
		return this.Name;
	}

	@Override
	public String getImageURL() {
		// Shopping lists get the small image URL, not ImageUrl.
		return this.SmallImageUrl;
	}
	
	public void populate(JSONObject source) {
		if (source != null) {
			// A reply wrapped in a "d" object is unwrapped and parsed recursively. A "d" that is
			// not an object gives null, which leaves the fields unchanged.
			if (source.has("d")) {
				JSONObject d = source.optJSONObject("d");
				populate(d);
			} else {
				// optLong and optInt return 0 for missing keys, so IDs default to 0.
				this.CircularItemID = source.optLong("CircularItemID");
				this.CircularPageID = source.optLong("CircularPageID");
				this.SaleItemHeaderID = source.optInt("SaleItemHeaderID");
				this.Name = Utilities.getString(source, "Name");
				this.Description = Utilities.getString(source, "Description");
				this.BrandName = Utilities.getString(source, "BrandName");
				this.ImageUrl = Utilities.getString(source, "ImageUrl");
				this.SmallImageUrl = Utilities.getString(source, "SmallImageUrl");
				// optDouble yields NaN, not null, when Price is missing or unparseable; optString
				// gives an empty string for a missing PriceString.
				this.Price = source.optDouble("Price");
				this.PriceString = source.optString("PriceString");
				this.BrandID = source.optInt("BrandID");
				this.CategoryID = source.optInt("CategoryID");
				// A missing Quantity reads as 0, which getQuantity later reports as 1.
				this.Quantity = source.optInt("Quantity");
			}
		}
	}

	/**
	 * A null array gives null rather than an empty array. Each element becomes one item in the
	 * same order, and an element that is not an object becomes an item with all fields at their
	 * defaults.
	 */
	public static CircularItem[] getArray(JSONArray source) {
		CircularItem[] items = null;
		if (source != null) {
			items = new CircularItem[source.length()];
			
			for (int i = 0; i < source.length(); i++) {
				items[i] = new CircularItem(source.optJSONObject(i));
			}
		}
		
		return items;
	}
}
