/*
 * Fetches and holds the brands that appear in a store's circular. The store id, taken from a
 * StoreCircularSummary or set directly, shapes the request built by getRequestData. getKey
 * flattens that request into a name, and populate(Context) asks Network.getJSONObject for the
 * response and parses the brand array, sorting it with this class's own comparator.
 */
package net.miredex.entities.circular;

import android.accounts.NetworkErrorException;
import android.content.Context;

import java.util.Arrays;
import java.util.Comparator;

import net.miredex.data.IJSONBindable;
import net.miredex.entities.Brand;
import net.miredex.entities.NetworkBase;
import net.miredex.entities.RequestObject;
import net.miredex.utilities.Constants;
import net.miredex.utilities.Network;
import net.miredex.utilities.Utilities;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class StoreCircularBrands extends NetworkBase implements IJSONBindable, Comparator<Brand> {

	private static String OBJECT_NAME = "storecircularbrands";
	private Brand[] brands;
	private StoreCircularSummary storeCircularSummary;
	private int storeID;
	
	public StoreCircularBrands(StoreCircularSummary storeCircularSummary){
		setStoreCircularSummary(storeCircularSummary);
	}

	public StoreCircularSummary getStoreCircularSummary() {
		return storeCircularSummary;
	}

	public void setStoreCircularSummary(StoreCircularSummary storeCircularSummary) {
		this.storeCircularSummary = storeCircularSummary;
		// Clearing the cached request makes the next getRequestData call use the new summary and
		// store id.
		this.requestData = null;
		if(this.storeCircularSummary != null){
			setStoreID(this.storeCircularSummary.getStoreID());
		}
	}

	public int getStoreID() {
		return storeID;
	}

	public void setStoreID(int storeID) {
		this.storeID = storeID;
		this.requestData = null;
	}
	
	public Brand[] getBrands() {
		return brands;
	}

	public void setBrands(Brand[] brands) {
		this.brands = brands;
	}

	/**
	 * Zero when no brands have been loaded.
	 */
	public int getItemCount(){
		int count = 0;
		if(this.brands != null){
			count = brands.length;
		}
		return count;
	}
	
	@Override
	public RequestObject getRequestData() {
		if(this.requestData == null){
			this.requestData = new RequestObject();
			this.requestData.setUrl(Constants.ServiceHost + Constants.DataService);
			this.requestData.AddParam("companycode", Constants.CompanyCode);
			this.requestData.AddParam("output", Constants.OutPut);
			this.requestData.AddParam("chainid", Integer.toString(Constants.ChainID));
			this.requestData.AddParam("storeid", Integer.toString(this.storeID));
			this.requestData.AddParam("objectname", OBJECT_NAME);
			if(this.storeCircularSummary != null ){
				// The summary's hashCode goes into the request, so summaries with different hash
				// values give different requests and keys.
				this.requestData.AddParam("hash", Integer.toString(this.storeCircularSummary.hashCode()));
			}
		}
		return this.requestData;
	}

	@Override
	public String getKey() {
		String key = OBJECT_NAME;
		RequestObject rd = this.getRequestData();
		for(NameValuePair nameValue : rd.getParams()){
			// Each parameter adds ":name=value&"; with storeid 12 the key contains ":storeid=12&".
			key = key.concat(String.format(":%s=%s&", nameValue.getName(), nameValue.getValue()));
		}
		return key;
	}

	@Override
	public StoreCircularBrands populate(Context context) throws NetworkErrorException {
		try{
			JSONObject source = Network.getJSONObject(this, context);
			this.populate(source);
		}
		catch(Exception ex){
			Utilities.logError(ex);
			// Any failure, including parse errors from populate(JSONObject), reaches the caller as
			// a NetworkErrorException.
			throw new NetworkErrorException(ex);
		}
		return this;
	}

	@Override
	public void populate(JSONObject source) {
		if(source != null){
			// A "MobileRequest" wrapper is unwrapped by recursion before "ArrayOfBrand" is read.
			if(source.has("MobileRequest")){
				this.populate(source.optJSONObject("MobileRequest"));
			}
			else{
				JSONArray brandsList = source.optJSONArray("ArrayOfBrand");
				this.brands = Brand.getArray(brandsList);
				Arrays.sort(brands, this);
			}
		}
	}

	@Override
	public int compare(Brand b1, Brand b2) {
		int value = 0;
		// Nulls sort after every brand; for [null, b] the sorted array is [b, null].
		if(b1 == null && b2 == null){
			value = 0;
		}
		else if(b1 == null){
			value = 1;
		}
		else if(b2 == null){
			value = -1;
		}
		else{
			value = b1.compareTo(b2);
		}
		return value;
	}

}
