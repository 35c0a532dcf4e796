/*
 * Fetches and parses the consumer alert list for the current profile. getRequestData builds the
 * request parameters once, and Network.getJSONObject uses them. populate(Context) passes the reply
 * to a new ConsumerAlerts. Its JSON constructor unwraps "MobileRequest", reads "ConsumerAlerts" as
 * an array or a single object, and turns each entry into a ConsumerAlert.
 */
package net.miredex.entities.alert;

import android.accounts.NetworkErrorException;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.miredex.entities.NetworkBase;
import net.miredex.entities.Profile;
import net.miredex.entities.RequestObject;
import net.miredex.utilities.Constants;
import net.miredex.utilities.Network;
import net.miredex.utilities.NetworkException;
import net.miredex.utilities.Utilities;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConsumerAlerts extends NetworkBase {
	/**
	 * Stays null, not empty, when the reply holds no alerts.
	 */
	public List<ConsumerAlert> Alerts;
	
	public ConsumerAlerts(){
		
	}
	
	public ConsumerAlerts(JSONObject json){
		populate(json);
	}
	
	@Override
	public ConsumerAlerts populate(Context context) throws NetworkErrorException {
		// Returns a new object and leaves this instance's Alerts untouched; on a NetworkException
		// the stack trace is printed and null is returned.
		ConsumerAlerts alerts = null;
		try {
			JSONObject json = Network.getJSONObject(this, context, false);
			alerts = new ConsumerAlerts(json);
		} catch (NetworkException e) {
			e.printStackTrace();
		}
		return alerts;
	}

	public List<ConsumerAlert> getAlerts() {
		return Alerts;
	}

	public void setAlerts(List<ConsumerAlert> alerts) {
		Alerts = alerts;
	}
	
	@Override
	public RequestObject getRequestData() {
		// Built on the first call and reused, so the profile id captured then stays in the request
		// for the life of this instance.
		if(requestData != null){
			return requestData;
		}else{
			// The profile must be non-null here, or reading ProfileID throws.
			Profile profile = Constants.getProfile();
			requestData = new RequestObject();
			requestData.setUrl(Constants.ServiceHost + Constants.DataService);
			requestData.AddParam("companycode", Constants.CompanyCode);
			requestData.AddParam("chainid", Integer.toString(Constants.ChainID));
			requestData.AddParam("profileid", Integer.toString(profile.ProfileID));
			requestData.AddParam("objectname", "consumeralerts");
			requestData.AddParam("output", Constants.OutPut);
		}
		return requestData;
	}
	
	@Override
	public void populate(JSONObject json) {
		if(json != null){
			if(json.has("MobileRequest")){
				json = json.optJSONObject("MobileRequest");
			}
			// optJSONObject gives null when "MobileRequest" is not an object, which is why json is
			// checked again.
			if(json != null){
				JSONArray items = null;
				if(json.has("ConsumerAlerts")){
					items = json.optJSONArray("ConsumerAlerts");
					// A single alert object comes back as an object, not an array, so it is
					// wrapped in a one-element array for the loop.
					if(items == null){
						items = new JSONArray();
						items.put(json.optJSONObject("ConsumerAlerts"));
					}
				}
				if(items != null && items.length() > 0){
					Alerts = new ArrayList<ConsumerAlert>();
					for(int i = 0; i < items.length(); i++){
						try {
							// An entry that is not an object makes getJSONObject throw; it is
							// logged and skipped, and the other entries are still added.
							Alerts.add(new ConsumerAlert(items.getJSONObject(i)));
						} catch (JSONException e) {
							Utilities.LogMessage(e);
						}
					}
				}
			}
		}
	}
}
