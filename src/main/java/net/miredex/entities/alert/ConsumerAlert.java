/*
 * Holds one consumer alert read from JSON: ids, display fields and a list of item ids. The JSON
 * constructor unwraps an optional "ConsumerAlert" wrapper and reads each field with a default when
 * the key is absent. It then builds Items from an "Items" value that may be an array or a single
 * object.
 */
package net.miredex.entities.alert;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConsumerAlert {
	public int AlertID;
	public String DisplayType;
	public String AlertGroupName;
	public int ConsumerAlertID;
	public String DisplayText;
	public List<Integer> Items;
	
	public ConsumerAlert(){
		
	}
	
	public ConsumerAlert(JSONObject json){
		populate(json);
	}
	
	private void populate(JSONObject json){
		// Lets the same code read both a bare alert and one nested under "ConsumerAlert".
		if(json.has("ConsumerAlert")){
			json = json.optJSONObject("ConsumerAlert");
		}
		AlertID = json.optInt("AlertID");
		DisplayType = json.optString("DisplayType");
		AlertGroupName = json.optString("AlertGroupName");
		DisplayText = json.optString("DisplayText");
		ConsumerAlertID = json.optInt("ConsumerAlertID");
		// When the key is absent, Items stays null rather than becoming an empty list.
		if(json.has("Items")){
			JSONArray items = json.optJSONArray("Items");
			// A single object under "Items" is not an array, so it is wrapped in a one-element
			// array and goes through the same loop.
			if(items == null){
				items = new JSONArray();
				items.put(json.optJSONObject("Items"));
			}
			populateItems(items);
		}
	}
	
	private void populateItems(JSONArray json){
		Items = new ArrayList<Integer>();
		if(json != null){
			for(int i = 0; i < json.length(); i++){
				try {
					// optInt gives 0 for an element that is not a number, so a wrapped element
					// such as {"long": 42} falls to the lookup below and yields 42.
					int itemId = json.optInt(i);
					// items may also come wrapped as {"long": id}
					if(itemId <= 0){
						// A plain number of 0 or less is not an object, so this throws, and the
						// element is skipped without logging, like any element that has no int
						// "long".
						itemId = json.getJSONObject(i).getInt("long");
					}
					Items.add(itemId);
				} catch (JSONException e) {
					
				}
			}
		}
	}

	public int getAlertID() {
		return AlertID;
	}

	public void setAlertID(int alertID) {
		AlertID = alertID;
	}

	public String getDisplayType() {
		return DisplayType;
	}

	public void setDisplayType(String displayType) {
		DisplayType = displayType;
	}

	public String getAlertGroupName() {
		return AlertGroupName;
	}

	public void setAlertGroupName(String alertGroupName) {
		AlertGroupName = alertGroupName;
	}

	public int getConsumerAlertID() {
		return ConsumerAlertID;
	}

	public void setConsumerAlertID(int consumerAlertID) {
		ConsumerAlertID = consumerAlertID;
	}

	public String getDisplayText() {
		return DisplayText;
	}

	public void setDisplayText(String displayText) {
		DisplayText = displayText;
	}

	public List<Integer> getItems() {
		return Items;
	}

	public void setItems(List<Integer> items) {
		Items = items;
	}
}
