/*
 * Holds the chain's full store list. getRequestData describes the request for all stores of
 * Constants.ChainID, populate fills the list from the response, and the lookups find a store or
 * its position by ID.
 */
package net.miredex.entities.store;

import android.accounts.NetworkErrorException;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.miredex.data.IJSONBindable;
import net.miredex.entities.NetworkBase;
import net.miredex.entities.RequestObject;
import net.miredex.utilities.Constants;
import net.miredex.utilities.Network;
import net.miredex.utilities.Utilities;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoreLocator extends NetworkBase implements IJSONBindable {

	public List<Store> ArrayOfGenericStore;

	public List<Store> getArrayOfGenericStore() {
		return this.ArrayOfGenericStore;
	}

	public void setArrayOfGenericStore(List<Store> arrayOfGenericStore) {
		this.ArrayOfGenericStore = arrayOfGenericStore;
	}

	@Override
	public StoreLocator populate(Context context) throws NetworkErrorException {
		return Network.GetData(this, context);
	}

	/**
	 * Memoized in the inherited requestData field; unlike a single Store request, no store ID is
	 * sent.
	 */
	public RequestObject getRequestData() {

		if (requestData != null) {
			return requestData;
		}

		requestData = new RequestObject();
		requestData.setUrl(Constants.ServiceHost + Constants.DataService);
		requestData.setFilter("MobileRequest");
		requestData.AddParam("companycode",
				Constants.CompanyCode);
		requestData.AddParam("output", Constants.OutPut);
		requestData.AddParam("chainid",
				Integer.toString(Constants.ChainID));
		requestData.AddParam("objectname", "stores");

		return requestData;
	}

	/**
	 * One cache key per chain, e.g. chain 7 gives "allstores_7".
	 */
	public String getKey() {
		return "allstores_" + Integer.toString(Constants.ChainID);
	}

	/**
	 * Linear scan that returns the first store with the ID, or null when none matches or the list
	 * is unset.
	 */
	public Store getStoreById(int storeID) {
		Store output = null;

		if (this.ArrayOfGenericStore != null) {
			for (Store store : this.ArrayOfGenericStore) {
				if (store.StoreID == storeID) {
					output = store;
					break;
				}
			}
		}

		return output;
	}

	/**
	 * Index of that store in ArrayOfGenericStore, or -1 when no store has the ID.
	 */
	public int getLocation(int storeID) {
		int output = -1;
		Store store = this.getStoreById(storeID);

		if (store != null)
			output = this.ArrayOfGenericStore.indexOf(store);

		return output;
	}

	/**
	 * Unwraps an optional MobileRequest envelope and reads the store array through
	 * Utilities.getJSONArray. When no array results, the existing list is left as it was;
	 * otherwise it is replaced by a new list.
	 */
	@Override
	public void populate(JSONObject source) {
		if (source != null) {

			if (source.has("MobileRequest"))
				source = source.optJSONObject("MobileRequest");

			JSONArray storesData = Utilities.getJSONArray(source,
					"ArrayOfGenericStore", "GenericStore");
			Store[] storesArray = Store.getArray(storesData);
            if(storesArray != null){
            	this.ArrayOfGenericStore = new ArrayList<Store>();
            	for (Store store: storesArray){
            		this.ArrayOfGenericStore.add(store);
            	}
            }
		}
	}
}
