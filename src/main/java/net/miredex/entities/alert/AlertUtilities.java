/*
 * Static helpers for consumer alerts. They keep one alerts object that callers set and read, build
 * a ConsumerAlerts from the network, fetch the shopping lists an alert's item ids refer to, and
 * POST a status change for one alert. Each method catches its own exceptions, logs them and
 * returns a fallback (null, an empty list or false), so callers see a failure only as that value.
 */
package net.miredex.entities.alert;

import android.accounts.NetworkErrorException;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.miredex.entities.RequestMethod;
import net.miredex.entities.RestClient;
import net.miredex.entities.shoppinglist.ShoppingList;
import net.miredex.entities.shoppinglist.ShoppingListAPI;
import net.miredex.utilities.Constants;
import net.miredex.utilities.Network;
import net.miredex.utilities.Utilities;

import org.json.JSONObject;

public class AlertUtilities {
	private final static String DataService = "Webservice/Alert.asmx";
	/**
	 * Static, so it is shared by every caller and changes only through setLocalAlerts.
	 */
	private static ConsumerAlerts alerts;
	
	public static void setLocalAlerts(ConsumerAlerts myAlerts){
		alerts = myAlerts;
	}
	
	public static ConsumerAlerts getLocalAlerts(){
		return alerts;
	}
	
	public static ConsumerAlerts getAlerts(Context context){
		ConsumerAlerts output = null;
		try {
			// populate returns a new object instead of filling the one it is called on, so its
			// return value is what must be kept.
			output = new ConsumerAlerts().populate(context);
		} catch (NetworkErrorException e) {
			Utilities.logError(e);
		}
		return output;
	}
	
	public static List<ShoppingList> getShoppingListAlertData(int profileid, ConsumerAlert alert, Context context){
		List<ShoppingList> output = new ArrayList<ShoppingList>();
		try {
			// A null item list throws here; the catch logs it and the method returns the empty
			// list made above.
			Integer[] itemArray = new Integer[alert.getItems().size()];
			itemArray =  alert.getItems().toArray(itemArray);
			output = ShoppingListAPI.GetMultipleShoppingLists(profileid, itemArray, context);
		} catch (Exception e) {
			Utilities.LogMessage(e);
		}
		return output;
	}
	
	public static boolean UpdateConsumerAlertStatus(int consumerAlertID, int statusid){
		boolean success = false;
		try {
			JSONObject json = new JSONObject();
			json.put("consumerAlertID", consumerAlertID);
			json.put("statusID", statusid);

			RestClient client = new RestClient(Constants.ServiceHost + DataService + "/UpdateConsumerAlertStatus");
			client.AddHeader("Accept", "application/json");
			client.AddHeader("Content-Type", "application/json; charset=utf-8");
			client.AddJSONObject(json);
			String output = Network.ExecuteRequest(client, RequestMethod.POST);
			json = new JSONObject(output);
			// optBoolean gives false when "d" is missing or not a boolean, so any reply without a
			// true "d" counts as failure.
			success = json.optBoolean("d");
		} catch (Exception e) {
			Utilities.logError(e);
		}
		return success;
	}
	
}
