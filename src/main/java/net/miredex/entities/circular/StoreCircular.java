/*
 * Holds the sale items of one store's circular and fetches them. The store and circular type ids,
 * set through the constructor or setters, feed getRequestData, which Network.getData uses to call
 * the data service, and getKey, which names the result. populate(Context) parses the response into
 * a new StoreCircular. Both ids must be non-null before either method runs, since each method
 * calls toString on them.
 */
package net.miredex.entities.circular;

import android.accounts.NetworkErrorException;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.miredex.entities.NetworkBase;
import net.miredex.entities.RequestObject;
import net.miredex.entities.shoppinglist.IShoppingListItem;
import net.miredex.utilities.Constants;
import net.miredex.utilities.Network;
import net.miredex.utilities.Utilities;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Items on sale in a store circular.
 */
public class StoreCircular extends NetworkBase {

	public Integer StoreID;
	public List<CircularItem> CircularItems;
	public Integer CircularTypeID;
	
	public StoreCircular(){}
	
	public StoreCircular(int storeID, int circulartypeid){
		this.StoreID = storeID;
		this.CircularTypeID = circulartypeid;
	}
	
	public StoreCircular(JSONObject source){
		populate(source);
	}
	
	/* (non-Javadoc)
	 * @see net.miredex.entities.NetworkBase#populate(org.json.JSONObject)
	 */
	@Override
	public void populate(JSONObject source) {
		if(source != null){
			// Responses may wrap the payload in a "d" object, and the method recurses into it.
			// Only StoreID and the item list are read, and a missing StoreID becomes 0.
			if(source.has("d")) 
				{this.populate(source.optJSONObject("d"));}
			else{
				this.StoreID = source.optInt("StoreID");
				if(source.has("CircularItems")){
					// The list is created whenever the key exists, so an empty array yields an
					// empty list, while a missing key leaves CircularItems untouched.
					this.CircularItems = new ArrayList<>();
					CircularItem[] items = CircularItem.getArray(source.optJSONArray("CircularItems"));
					if(Utilities.hasData(items)){
						Collections.addAll(CircularItems, items);
					}
				}
			}
		}
	}

	/**
	 * 
	 * @return Reference to the store that this item is for.
	 */
	public Integer getStoreID() {
		return StoreID;
	}

	public void setStoreID(int StoreID) {
		this.StoreID = StoreID;
	}

	public List<CircularItem> getItems() {
		return CircularItems;
	}

	/**
	 * Converts Circular items into IShoppingListItems.
	 */
	public List<IShoppingListItem> getItemsAsShoppingListItems(){
		// Returns a fresh list on each call; it is empty rather than null when no items were
		// loaded.
		List<IShoppingListItem> slItems = new ArrayList<>();
		if(CircularItems != null){
			for(int i = 0; i < CircularItems.size(); i++){
				slItems.add(CircularItems.get(i));
			}
		}
		return slItems;
	}
	
	public void setItems(List<CircularItem> CircularItems) {
		this.CircularItems = CircularItems;
	}
	
	/**
	 * 
	 * @return reference to a circular type.
	 */
	public Integer getCircularTypeID() {
		return CircularTypeID;
	}

	/**
	 * 
	 * @param circularTypeID reference to a circular type.
	 */
	public void setCircularTypeID(int circularTypeID) {
		this.CircularTypeID = circularTypeID;
	}
	
	/* (non-Javadoc)
	 * @see net.miredex.entities.NetworkBase#populate(android.content.Context)
	 */
	@Override
	public StoreCircular populate(Context context) throws NetworkErrorException {
		// Does not fill this object: the result is a new instance, or null when the response is
		// not valid JSON.
		StoreCircular output = null;
		String data = Network.getData(this, context, true);
		try {
			output = new StoreCircular(new JSONObject(data));
		} catch (JSONException e) {
			Utilities.LogMessage(e);
		}
		return output;
		
	}

	/* (non-Javadoc)
	 * @see net.miredex.entities.NetworkBase#getRequestData()
	 */
	@Override
	public RequestObject getRequestData() {
		// Built once and cached; later setStoreID or setCircularTypeID calls do not alter a
		// request that has already been built.
		if(this.requestData != null) return this.requestData;
		
		this.requestData = new RequestObject();
		this.requestData.setUrl(Constants.ServiceHost.concat(Constants.DataService));
		this.requestData.AddParam("companycode", Constants.CompanyCode);
		this.requestData.AddParam("output", Constants.OutPut);
		this.requestData.AddParam("chainid", Integer.toString(Constants.ChainID));
		this.requestData.AddParam("storeid", this.StoreID.toString());
		this.requestData.AddParam("circulartypeid", this.CircularTypeID.toString());
		this.requestData.AddParam("objectname", "circularitems");
		this.requestData.AddParam("format", "225");
		this.requestData.AddParam("staticpagetypeid", "225");
		return this.requestData;
	}

	/* (non-Javadoc)
	 * @see net.miredex.entities.NetworkBase#getKey()
	 */
	@Override
	public String getKey() {
		// For StoreID 12 and CircularTypeID 3 this gives
		// "circularitems_StoreID:12_CircularTypeID:3".
		return "circularitems_StoreID:"
		.concat(this.StoreID.toString())
		.concat("_CircularTypeID:")
		.concat(this.CircularTypeID.toString());
	}
}
