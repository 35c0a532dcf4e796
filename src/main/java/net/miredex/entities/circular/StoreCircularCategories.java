/*
 * Fetches and holds the categories that have items in a store's circular, with lookups by name or
 * id. The store id, given directly or copied from a StoreCircularSummary, feeds getRequestData.
 * getKey turns that request into a name, and populate(Context) fetches the response through
 * Network.getJSONObject and hands it to populate(JSONObject), which builds a sorted list. The
 * lookup methods read that list, so it must be filled first.
 */
package net.miredex.entities.circular;

import android.accounts.NetworkErrorException;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.miredex.data.IJSONBindable;
import net.miredex.entities.NetworkBase;
import net.miredex.entities.RequestObject;
import net.miredex.entities.category.Category;
import net.miredex.utilities.Constants;
import net.miredex.utilities.Network;
import net.miredex.utilities.Utilities;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreCircularCategories extends NetworkBase implements IJSONBindable, Comparator<Category> {

	private static String OBJECT_NAME = "storecircularcategories";
	private List<Category> arrayOfCategory;
	private StoreCircularSummary storeCircularSummary;
	private int storeID;
	
	public StoreCircularCategories(){}
	
	/**
	 * Sets the store id without a summary, so the request carries no hash parameter.
	 */
	public StoreCircularCategories(int storeID){
		this.storeID = storeID;
	}
	
	public StoreCircularCategories(StoreCircularSummary storeCircularSummary){
		setStoreCircularSummary(storeCircularSummary);
	}
	
	public StoreCircularCategories(JSONObject data){
		populate(data);
	}
	
	/**
	 * 
	 * @return The id of the store that categories are returned for.
	 */
	public int getStoreID() {
		return storeID;
	}
	
	/**
	 * 
	 * @param storeID The id of the store that categories are returned for.
	 */
	public void setStoreID(int storeID) {
		this.storeID = storeID;
		this.requestData = null;
	}
	
	/**
	 * 
	 * @return The circular summary for the store.
	 */
	public StoreCircularSummary getStoreCircularSummary() {
		return storeCircularSummary;
	}
	
	/**
	 * 
	 * @param storeCircularSummary The circular summary for the store; also sets the store id.
	 */
	public void setStoreCircularSummary(StoreCircularSummary storeCircularSummary) {
		this.storeCircularSummary = storeCircularSummary;
		this.requestData = null;
		if(storeCircularSummary != null){
			// The store id follows the summary; a null summary keeps the previous id.
			this.storeID = storeCircularSummary.getStoreID();
		}
	}

	/**
	 * 
	 * @return Categories that have items in the store circular.
	 */
	public List<Category> getArrayOfCategory() {
		return arrayOfCategory;
	}

	/**
	 * 
	 * @param arrayOfCategory Categories that have items in the store circular.
	 */
	public void setArrayOfCategory(List<Category> arrayOfCategory) {
		this.arrayOfCategory = arrayOfCategory;
	}

	/**
	 * 
	 * @return The number of categories in the list.
	 */
	public int getItemCount(){
		int count = 0;
		if(this.arrayOfCategory != null){
			count = arrayOfCategory.size();
		}
		return count;
	}

	/* (non-Javadoc)
	 * @see net.miredex.entities.NetworkBase#populate(org.json.JSONObject)
	 */
	@Override
	public void populate(JSONObject data) {
		if(data != null){
			// Only one level of "MobileRequest" is unwrapped; this is the same name that
			// getRequestData passes to setFilter.
			if(data.opt("MobileRequest") != null) { data = data.optJSONObject("MobileRequest"); }
			
			Category[] items;
			if(data.opt("ArrayOfCategory") != null){
				try {
					items = Category.getArray(data.getJSONArray("ArrayOfCategory"));
					// The list is replaced only when Utilities.hasData accepts the parsed array;
					// otherwise the previous list stays, which is null on a new object.
					if(Utilities.hasData(items)){
						this.arrayOfCategory = new ArrayList<>();
						for(Category category : items){
							arrayOfCategory.add(category);
						}
                        Collections.sort(arrayOfCategory, this);
					}
				} catch (JSONException ex) {
					Utilities.LogMessage(ex);
				}
			}
		}
	}

	@Override
	public StoreCircularCategories populate(Context context) throws NetworkErrorException {
		try{
			JSONObject source = Network.getJSONObject(this, context); 
			this.populate(source);
		}
		catch(Exception ex){
			Utilities.logError(ex);
			// Any failure, including JSON errors, is logged and rethrown as NetworkErrorException,
			// so callers see one exception type.
			throw new NetworkErrorException(ex);
		}
		return this;
	}

    public Category findCategory(String name){
        Category c = null;
        // Returns the first category whose name equals name, comparing nulls safely, so a null
        // name matches a category with a null name; arrayOfCategory must not be null.
        for(Category category : this.arrayOfCategory){
            if(name == null ? category.getName() == null : name.equals(category.getName())){
                c = category;
                break;
            }
        }
        return c;
    }

    public Category findCategory(Integer categoryid){
        Category c = null;
        for(Category category : this.arrayOfCategory){
            // The first category with a matching id wins; a null categoryid throws on intValue.
            if(category.getCategoryID() == categoryid.intValue()){
                c = category;
                break;
            }
        }
        return c;
    }

    public String getCategoryName(Integer categoryid){
        Category category = findCategory(categoryid);
        // Null both when no category matches and when the match has a null name.
        return (category != null) ? category.getName() : null;
    }
	@Override
	public RequestObject getRequestData() {
		// Cached after the first call; setStoreID and setStoreCircularSummary clear it, so the
		// request and the key follow the current store and summary.
		if(this.requestData != null) return this.requestData;
		
		this.requestData = new RequestObject();
		this.requestData.setUrl(Constants.ServiceHost.concat(Constants.DataService));
		this.requestData.setFilter("MobileRequest");
		this.requestData.AddParam("companycode", Constants.CompanyCode);
		this.requestData.AddParam("output", Constants.OutPut);
		this.requestData.AddParam("chainid", Integer.toString(Constants.ChainID));
		this.requestData.AddParam("storeid", Integer.toString(this.storeID));
		this.requestData.AddParam("objectname", OBJECT_NAME);
		if(this.storeCircularSummary != null ){
			this.requestData.AddParam("hash", Integer.toString(this.storeCircularSummary.hashCode()));
		}
		return this.requestData;
	}

	@Override
	public String getKey() {
		StringBuilder key = new StringBuilder(OBJECT_NAME);
		RequestObject rd = this.getRequestData();
		for(NameValuePair nameValue : rd.getParams()){
			// Each request parameter adds ":name=value&" after the object name, for example
			// ":storeid=12&", so keys differ whenever any parameter differs, including the summary
			// hash.
			key.append(String.format(":%s=%s&", nameValue.getName(), nameValue.getValue()));
		}
		return key.toString();
	}

	@Override
	public int compare(Category c1, Category c2) {
		int value = 0;
		// A non-null c1 defers to Category.compareTo even when c2 is null. A null c1 with a
		// non-null c2 returns 1, placing it after, and two nulls compare equal.
		if(c1 != null){
			value = c1.compareTo(c2);
		}
		else if(c2 != null){
			value = 1;
		}
		return value;
	}

}
