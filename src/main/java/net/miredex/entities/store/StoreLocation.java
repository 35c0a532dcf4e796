/*
 * Store subtype for located stores: its JSON nests the store fields under "Store" and carries
 * "Distance" at the top level, and the constructor reads both.
 */
package net.miredex.entities.store;

import net.miredex.utilities.Utilities;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreLocation extends Store {

	public StoreLocation() {
	};
	
	public StoreLocation(JSONObject json) {
		
		if(json != null){
			
			if(json.has("Store"))
				populate(json.optJSONObject("Store"));
			
			this.populateStoreLocation(json);
		}
	}
	
	/**
	 * Distance stays 0 when absent; a non-numeric value is logged and leaves it unchanged.
	 */
	protected void populateStoreLocation(JSONObject json){
		try {
			if(json.has("Distance"))
				this.distance = json.getDouble("Distance");
		} catch (JSONException e) {
			Utilities.LogMessage(e);
		}
	}
	
	public double distance;

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

}
