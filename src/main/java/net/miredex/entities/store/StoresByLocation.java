/*
 * Builds a request for stores near a coordinate pair or a postal code and turns the reply into a
 * list of StoreLocation objects. getRequestData assembles the query from the fields set by the
 * constructors or setters. populate(Context) passes this object to Network.GetData, and
 * populate(JSONObject) reads the parsed reply back into the same fields. getKey gives the request
 * a string form derived from the coordinates or the zip code.
 */
package net.miredex.entities.store;

import android.accounts.NetworkErrorException;
import android.content.Context;

import java.util.ArrayList;

import net.miredex.entities.NetworkBase;
import net.miredex.entities.RequestObject;
import net.miredex.utilities.Constants;
import net.miredex.utilities.Network;
import net.miredex.utilities.Utilities;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoresByLocation extends NetworkBase {
	

	public StoresByLocation()
	{
		
	}
	
	public StoresByLocation(double latitude, double longitude)
	{
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public StoresByLocation(String zipCode) {
		this.zipCode = zipCode;
	}

	public StoresByLocation(JSONObject item)
	{
		this.populate(item);
	}
	
	@Override
	public boolean getJsonPopulate()
	{
		return true;
	}
	
	@Override
	public void populate(JSONObject item)
	{
		if(item!=null)
		{
			// The list is replaced on every non-null parse, so a second populate discards earlier
			// results instead of appending to them.
			locations = new ArrayList<StoreLocation>();
			
			// The reply may or may not be wrapped in MobileRequest and StoreLocations; each
			// wrapper is stepped into only when present, so both wrapped and bare objects parse.
			if(item.has("MobileRequest"))
			{
				item = item.optJSONObject("MobileRequest");
			}
			if(item.has("StoreLocations"))
			{
				item = item.optJSONObject("StoreLocations");
			}
			// Coordinates in the reply overwrite any given to the constructor; if one fails to
			// parse, the error is logged and the earlier value is kept.
			if(item.has("Latitude"))
			{
				try {
					this.latitude = item.getDouble("Latitude");
				} catch (JSONException ex) {
					Utilities.LogMessage(ex);
				}
			}
			if(item.has("Longitude"))
			{
				try {
					this.longitude = item.getDouble("Longitude");
				} catch (JSONException ex) {
					Utilities.LogMessage(ex);
				}
			}
			
			if(item.has("Locations"))
			{
				JSONArray arr = item.optJSONArray("Locations");
				// "Locations" can hold either an array or one object containing a single
				// StoreLocation; the single case is wrapped in a one-element array so the loop
				// handles both shapes.
				if(arr==null)
				{
					arr = new JSONArray();
					arr.put(item.optJSONObject("Locations").optJSONObject("StoreLocation"));
				}
				
				for(int i =0; i < arr.length(); i++)
				{
					// A malformed entry is logged and skipped, and the remaining entries are still
					// added.
					try {
						this.locations.add(new StoreLocation(arr.getJSONObject(i)));
					} catch (JSONException ex) {
						Utilities.LogMessage(ex);
					}
				}
			}
		}
	}

	ArrayList<StoreLocation> locations;
	public ArrayList<StoreLocation> getLocations() {
		return locations;
	}
	public void setLocations(ArrayList<StoreLocation> value) {
		locations = value;
	}
	
	@Override
	public StoresByLocation populate(Context context) throws NetworkErrorException
	{
		// Delegates to Network.GetData with this object and returns its result;
		// NetworkErrorException propagates to the caller.
		return Network.GetData(this, context);
	}
	
	@Override
	public RequestObject getRequestData()
	{
		RequestObject requestData = new RequestObject();
		requestData.setUrl(Constants.ServiceHost + Constants.DataService);
		requestData.AddParam("companycode", Constants.CompanyCode);
		requestData.AddParam("output", Constants.OutPut);
		requestData.AddParam("chainid", Integer.toString(Constants.ChainID));
		requestData.AddParam("objectname", "storesbylocation");
		
		// latitude and longitude are boxed and stay null unless set, so new
		// StoresByLocation("12345") sends postalcode=12345 and count=50 but no coordinates.
		if(latitude != null) requestData.AddParam("latitude", Double.toString(latitude));
		if(longitude != null) requestData.AddParam("longitude", Double.toString(longitude));
		// count is sent only when positive; it defaults to 50, so setting it to 0 omits the
		// parameter.
		if(count>0) requestData.AddParam("count", Integer.toString(count));
		if(!Utilities.isNullOrEmpty(zipCode)) requestData.AddParam("postalcode", zipCode);

		
		
		
		return requestData;
	}
	
	@Override
	public String getKey()
	{
		String output = null;
		// Coordinates take precedence over the zip code: 40.5 and -73.0 give
		// "StoresByLocation_40.5_-73.0". With neither set, the key is null.
		if(latitude!= null && longitude != null) output = String.format("StoresByLocation_%s_%s", latitude, longitude);
		else if(!Utilities.isNullOrEmpty(zipCode)) output = String.format("StoresByLocation_zip_%s", zipCode);
		
		return output;
		
		
	}

	public Double latitude;
	public Double getLatitude() {
		return latitude;
	}
	public void setLatitude(double value) {
		this.latitude = value;
	}

	public Double longitude ;
	public Double getLongitude() {
		return longitude;
	}
	public void setLongitude(double value) {
		this.longitude = value;
	}
	
	public int count = 50;
	
	public String zipCode;
	
	
	public int chainid = Constants.ChainID;
	public int getChainid() {
		return chainid;
	}
	public void setChainid(int value)
	{
		this.chainid = value;
	}
	
	
	
	
}
