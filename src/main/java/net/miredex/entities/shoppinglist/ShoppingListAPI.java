/*
 * Wraps the shopping-list web service. Each public static method first checks connectivity, then
 * builds a JSON body and posts it through a fresh RestClient from getClient, using a method URL
 * from the shared Endpoint. It then turns the reply into a ShoppingList, SavedShoppingLists, a
 * list or a string. Exceptions inside each request are caught and logged instead of thrown. The
 * method then falls back to null, false or an empty list, which mostly matches what it returns
 * when offline.
 */
package net.miredex.entities.shoppinglist;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.miredex.entities.RequestMethod;
import net.miredex.entities.RestClient;
import net.miredex.utilities.Constants;
import net.miredex.utilities.Network;
import net.miredex.utilities.Utilities;
import net.miredex.utilities.network.WebserviceEndpoint;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The only shared state is the static Endpoint; each method builds its own RestClient per call, so
 * calls share no request data.
 */
public class ShoppingListAPI {

	/**
	 * Service path relative to Constants.ServiceHost; it is joined to the host once, when the
	 * class loads.
	 */
	private final static String DataService = "Webservice/external/v1/ExternalShoppingList.asmx";
	private static WebserviceEndpoint Endpoint;
	
	static {
		// Built once with JSON request and response content types; getWebmethodURL on it gives the
		// URL for each name in WebserviceMethods.
		Endpoint = new WebserviceEndpoint(Constants.ServiceHost.concat(DataService), "application/json; charset=utf-8", "application/json");
	}

	/**
	 * The string values, not the constant names, are what the service receives, e.g.
	 * GetShoppingListMD5Hash sends "GetShoppingListMD5".
	 */
	public final class WebserviceMethods{
		public static final String CreateShoppingList = "CreateShoppingList";
		public static final String GetShoppingLists = "GetShoppingLists";
		public static final String GetMultipleShoppingLists = "GetMultipleShoppingLists";
		public static final String GetShoppingList = "GetShoppingList";
		public static final String GetShoppingListMD5Hash = "GetShoppingListMD5";
		public static final String GetShoppingListEmailContent = "GetShoppingListEmail";
		public static final String SaveShoppingList = "SaveShoppingList";
		public static final String SaveShoppingListItem = "SaveShoppingListItem";
		public static final String DeleteShoppingList = "DeleteShoppingList";
		public static final String DeleteShoppingListItem = "DeleteShoppingListItem";
		public static final String SaveExistingItemsToList = "SaveExistingItemsToList";
	}
	
	/**
	 * Asks the service to create a list for the profile and builds a ShoppingList from the reply;
	 * returns null when offline or when building, sending or parsing fails.
	 */
	public static ShoppingList CreateShoppingList(int profileid, String title, Context context){
		ShoppingList result = null;
		Utilities.LogMessage("Begin CreateShoppingList()");

		 if(!Network.isConnected(context)){
			 return null;
		 }
		 
		 try{
			 // A null or empty title is sent as an empty string, so the title key is always
			 // present in the request body.
			 if(Utilities.isNullOrEmpty(title)) {
				 title = "";
			 }

			 String webmethodURL = Endpoint.getWebmethodURL(WebserviceMethods.CreateShoppingList);
			 RestClient client = getClient(webmethodURL);

			 JSONObject jsonObject = new JSONObject();
			 jsonObject.put("profileid", profileid);
			 jsonObject.put("title", title);

			 client.AddJSONObject(jsonObject);
			 // The reply must be a JSON object; an empty or malformed reply throws in the parse
			 // below and the method returns null.
			 String response = Network.ExecuteRequest(client, RequestMethod.POST);

			 JSONObject jsonResponse = new JSONObject(response);
			 result = new ShoppingList(jsonResponse);

			 // If the reply carries no positive profile id (e.g. 0), the caller's profileid is
			 // stored on the returned list instead.
			 if(result.getProfileID() <= 0){
				 result.setProfileID(profileid);
			 }

		 }catch(Exception ex){
			 Utilities.LogMessage("Error Creating Shopping List");
			 Utilities.LogMessage(ex);

			 result = null;
		 }

		 Utilities.LogMessage("End CreateShoppingList()");
		 return result;
	 }
	
	/**
	 * Returns true once the POST completes without an exception; the response body is never read.
	 */
	public static Boolean SaveShoppingList(ShoppingList list, Context context){
		 Boolean result = false;
		 Utilities.LogMessage("Begin SaveShoppingList()");

		 if(!Network.isConnected(context)){
			 return result;
		 }
		 
		 try{
			 String webmethodURL = Endpoint.getWebmethodURL(WebserviceMethods.SaveShoppingList);
			 RestClient client = getClient(webmethodURL);

			 // Set before serializing, so if toString includes the flag the payload sends true; it
			 // is not reset if the request then fails.
			 list.IsSaved = true;
			 String shoppingListString = list.toString();
			 
			 Utilities.LogMessage("Shopping List: " + shoppingListString);
			 
			 JSONObject jsonObject = new JSONObject();
			 // The list is round-tripped through its string form into a nested JSONObject, so a
			 // toString that is not valid JSON throws and yields false.
			 jsonObject.put("shoppingList", new JSONObject(shoppingListString));
			 
			 client.AddJSONObject(jsonObject);
			 Network.ExecuteRequest(client, RequestMethod.POST);		 

			 result = true;
		 }catch(Exception ex){
			 Utilities.LogMessage("Error Saving Shopping List");
			 Utilities.LogMessage(ex);
		 }

		 Utilities.LogMessage("End SaveShoppingList()");
		 return result;
	 }
	 
	public static Boolean SaveShoppingListItem(ShoppingListItem item, int profileid, Context context){
		 Boolean result = false;
		 
		 // Unlike the delete counterpart, a null item is rejected up front, returning false before
		 // anything is logged.
		 if(item == null || !Network.isConnected(context)){
			 return result;
		 }
		 
		 Utilities.LogMessage("Begin SaveShoppingListItem()");

		 try{
			 String webmethodURL = Endpoint.getWebmethodURL(WebserviceMethods.SaveShoppingListItem);
			 RestClient client = getClient(webmethodURL);

			 String shoppingListItemString = item.toString();
			 Utilities.LogMessage("Shopping List Item: " + shoppingListItemString);
			 
			 JSONObject jsonObject = new JSONObject();
			 jsonObject.put("item", new JSONObject(shoppingListItemString));
			 jsonObject.put("profileid", profileid);
			 
			 client.AddJSONObject(jsonObject);
			 String response = Network.ExecuteRequest(client, RequestMethod.POST);
			 
			 if(!Utilities.isNullOrEmpty(response)){
				 JSONObject jsonResponse = new JSONObject(response);
				 // A non-empty reply is written back into the same item, so the caller's object
				 // reflects what the service stored; an empty reply leaves the item unchanged and
				 // still counts as success.
				 item.populate(jsonResponse);
			 }

			 result = true;

		 }catch(Exception ex){
			 Utilities.LogMessage("Error adding to shopping list."); 
			 Utilities.LogMessage(ex);
		 }

		 Utilities.LogMessage("End SaveShoppingListItem()");
		 return result;
	}

	/**
	 * Sends the whole serialized list to the delete method; as with SaveShoppingList, true only
	 * means the POST threw nothing.
	 */
	public static Boolean DeleteShoppingList(ShoppingList list, Context context){
		 Boolean result = false;		 
		 Utilities.LogMessage("Begin DeleteShoppingList()");

		 if(!Network.isConnected(context)){
			 return result;
		 }
		 
		 try{
			 String webmethodURL = Endpoint.getWebmethodURL(WebserviceMethods.DeleteShoppingList);
			 RestClient client = getClient(webmethodURL);

			 String shoppingListString = list.toString();
			 Utilities.LogMessage("Shopping List: " + shoppingListString);
			 
			 JSONObject jsonObject = new JSONObject();
			 jsonObject.put("shoppingList", new JSONObject(shoppingListString));
			 
			 client.AddJSONObject(jsonObject);
			 Network.ExecuteRequest(client, RequestMethod.POST);		 

			 result = true;
		 }catch(Exception ex){
			 Utilities.LogMessage("Error Deleting Shopping List");
			 Utilities.LogMessage(ex);
		 }

		 Utilities.LogMessage("End DeleteShoppingList()");
		 return result;
	 }
	 
	public static Boolean DeleteShoppingListItem(ShoppingListItem item, int profileid, Context context){
		 Boolean result = false;
		 
		 if(!Network.isConnected(context)){
			 return result;
		 }
		 
		 Utilities.LogMessage("Begin DeleteShoppingListItem()");

		 try{
			 String webmethodURL = Endpoint.getWebmethodURL(WebserviceMethods.DeleteShoppingListItem);
			 RestClient client = getClient(webmethodURL);

			 // A null item is not checked earlier; toString throws here inside the try, so the
			 // call logs the error and returns false.
			 String shoppingListItemString = item.toString();
			 Utilities.LogMessage("Shopping List Item: " + shoppingListItemString);
			 
			 JSONObject jsonObject = new JSONObject();
			 jsonObject.put("item", new JSONObject(shoppingListItemString));
			 jsonObject.put("profileid", profileid);
			 
			 client.AddJSONObject(jsonObject);
			 Network.ExecuteRequest(client, RequestMethod.POST);

			 result = true;

		 }catch(Exception ex){
			 Utilities.LogMessage("Error Deleting Shopping List Item");
			 Utilities.LogMessage(ex);
		 }

		 Utilities.LogMessage("End DeleteShoppingListItem()");
		 return result;
	}
	
	//Returns a shopping list
	 public static ShoppingList GetShoppingList(int shoppingListID, int profileID, Context context){
		 
		 if(!Network.isConnected(context)){
			 return null;
		 }
		 
		 ShoppingList result = null;
		 Utilities.LogMessage("Begin GetShoppingList()");

		 try{
			 String webmethodURL = Endpoint.getWebmethodURL(WebserviceMethods.GetShoppingList);
			 RestClient client = getClient(webmethodURL);

			 JSONObject jsonObject = new JSONObject();
			 jsonObject.put("shoppinglistid", shoppingListID);
			 jsonObject.put("profileid", profileID); 

			 client.AddJSONObject(jsonObject);
			 String response = Network.ExecuteRequest(client, RequestMethod.POST);
			 Utilities.LogMessage(response);
			 // The literal text NaN is not valid JSON, so every occurrence in the reply is
			 // replaced with null before parsing; without this the JSONObject constructor throws
			 // and the method returns null.
			 if(response.contains("NaN")){
				 response = response.replace("NaN", "null");
			 }
						 
			 JSONObject jsonResponse = new JSONObject(response);
			 result = new ShoppingList(jsonResponse);
		 }catch(Exception ex){
			 Utilities.LogMessage("Error getting Shopping List");
			 Utilities.LogMessage(ex);
		 }

		 Utilities.LogMessage("End GetShoppingList()");
		 
		 return result;
	 }

	 //Returns all saved shopping lists
	 public static SavedShoppingLists GetSavedShoppingLists(int profileid, Context context){
		 
		 if(!Network.isConnected(context)){
			 return null;
		 }
		 
		 // Null is returned both offline and on any failure, so callers cannot tell the two apart.
		 SavedShoppingLists result = null;
		 Utilities.LogMessage("Begin GetSavedShoppingLists()");

		 try{
			 String webmethodURL = Endpoint.getWebmethodURL(WebserviceMethods.GetShoppingLists);
			 RestClient client = getClient(webmethodURL);

			 client.AddJSONObject("profileid", profileid);
			 String response = Network.ExecuteRequest(client, RequestMethod.POST);
						 
			 JSONObject jsonResponse = new JSONObject(response);
			 result = new SavedShoppingLists(jsonResponse);
		 }catch(Exception ex){
			 Utilities.LogMessage("Error getting Saved Shopping List");
			 Utilities.LogMessage(ex);
		 }

		 Utilities.LogMessage("End GetSavedShoppingLists()");
		 
		 return result;
	 }

	//Returns multiple shopping lists
	 public static List<ShoppingList> GetMultipleShoppingLists(int profileid, Integer[] shoppingListIDs, Context context){
		 // This empty list is what callers get when offline, on an empty reply and on any
		 // exception, rather than null.
		 List<ShoppingList> result = new ArrayList<ShoppingList>();
		 
		 if(!Network.isConnected(context)){
			 return result;
		 }
		 
		 Utilities.LogMessage("Begin GetMultipleShoppingLists()");
		 try{
			 String webmethodURL = Endpoint.getWebmethodURL(WebserviceMethods.GetMultipleShoppingLists);
			
			 JSONArray listIDs = new JSONArray();
			 // A null shoppingListIDs array throws here inside the try and ends with the empty
			 // list.
			 for(int i=0;i<shoppingListIDs.length;i++){
				 listIDs.put(shoppingListIDs[i]);
			 }
			 
			 RestClient client = getClient(webmethodURL);

			 JSONObject jsonObject = new JSONObject();
			 jsonObject.put("profileid", profileid);
			 jsonObject.put("shoppinglistids", listIDs);
			 
			 client.AddJSONObject(jsonObject);
			 client.AddJSONObject(jsonObject);
			 
			 String response = Network.ExecuteRequest(client, RequestMethod.POST);
			 if(Utilities.isNullOrEmpty(response)){
				 return result;
			 }
			 
			 if(response.contains("NaN")){
				 response = response.replace("NaN", "null");
			 }
						 
			 JSONObject jsonResponse = new JSONObject(response);
			 SavedShoppingLists savedShoppingLists = new SavedShoppingLists(jsonResponse);
			 result = savedShoppingLists.getLists();
		 }catch(Exception ex){
			 Utilities.LogMessage("Error getting Multiple Shopping Lists");
			 Utilities.LogMessage(ex);
		 }

		 Utilities.LogMessage("End GetMultipleShoppingLists()");
		 
		 return result;
	 }
	 
	 public static String GetShoppingListMD5Hash(int shoppinglistid, int profileid, Context context){
		 String result = null;
		 
		if(!Network.isConnected(context)){
			return result;
		}
		 
		 Utilities.LogMessage("Begin GetShoppingListMD5Hash()");
		 try{
			 String webmethodURL = Endpoint.getWebmethodURL(WebserviceMethods.GetShoppingListMD5Hash);
			 RestClient client = getClient(webmethodURL);

			 JSONObject jsonObject = new JSONObject();
			 jsonObject.put("shoppinglistid", shoppinglistid);
			 jsonObject.put("profileid", profileid);
			 
			 client.AddJSONObject(jsonObject);
			 
			 String response = Network.ExecuteRequest(client, RequestMethod.POST);
			 // Result holds the raw reply before parsing, so a reply that is not a JSON object is
			 // returned as is; a JSON reply without a d key gives an empty string through
			 // optString.
			 result = response;
			 
			 JSONObject jsonResponse = new JSONObject(response);
			 result = jsonResponse.optString("d");
		 }catch(Exception ex){
			 Utilities.LogMessage("Error getting Shopping List MD5 hash");
			 Utilities.LogMessage(ex);
		 }

		 Utilities.LogMessage("End GetShoppingListMD5Hash()");
		 
		 return result;
	 }

	 public static String GetShoppingListEmailContent(int shoppinglistid, int profileid, Context context){
		 String result = null;
		 
		 if(!Network.isConnected(context)){
			 return result;
		 }
		 
		 try{
			 String webmethodURL = Endpoint.getWebmethodURL(WebserviceMethods.GetShoppingListEmailContent);
			 RestClient client = getClient(webmethodURL);

			 JSONObject jsonObject = new JSONObject();
			 jsonObject.put("shoppinglistid", shoppinglistid);
			 jsonObject.put("profileid", profileid);
			 
			 client.AddJSONObject(jsonObject);
			 
			 String response = Network.ExecuteRequest(client, RequestMethod.POST);
			 result = response;
			 
			 JSONObject jsonResponse = new JSONObject(response);
			 // Unlike optString above, getString throws when d is missing, leaving result as the
			 // raw reply, so unwrapped text can be returned; only a successful read gets the body
			 // tags.
			 result = jsonResponse.getString("d");
			 
			 //Wrap content in body tags
			 result = "<body>" + result + "</body>";
		 }catch(Exception ex){
			 Utilities.LogMessage("Error getting Shopping List Email Content");
			 Utilities.LogMessage(ex);
		 }
		 
		 return result;
	 }	 
	 
	/**
	 * Posts the list and the serialized items together and returns the list the service sends
	 * back; null when offline, on an empty reply or on any failure.
	 */
	public static ShoppingList SaveMultipleItemsToList(ShoppingList shoppingList, int profileID, ArrayList<ShoppingListItem> items, Context context) {
		ShoppingList result = null;
		
		if(!Network.isConnected(context)){
            return result;
        }
		
		try {
			String webmethodURL = Endpoint.getWebmethodURL(WebserviceMethods.SaveExistingItemsToList);
			RestClient client = getClient(webmethodURL);

			JSONArray itemsToBeSaved = new JSONArray();
			
			String shoppingListItemString;
			// A null items list or a null element throws here and makes the method return null.
			for(ShoppingListItem item : items){
				shoppingListItemString = item.toString();
				Utilities.LogMessage(shoppingListItemString);
				itemsToBeSaved.put(new JSONObject(shoppingListItemString));
			}
			
			String shoppingListString = shoppingList.toString();
			// Unlike the replies handled above, NaN in the outgoing list is removed entirely
			// rather than turned into null before the string is parsed.
			if(shoppingListString.contains("NaN")){
				shoppingListString = shoppingListString.replaceAll("NaN", "");
			}
			
            JSONObject jsonObject = new JSONObject();            
            jsonObject.put("list", new JSONObject(shoppingListString));
            jsonObject.put("profileid", profileID);
            jsonObject.put("items", itemsToBeSaved);
            
            client.AddJSONObject(jsonObject);
            String response = Network.ExecuteRequest(client, RequestMethod.POST);
            
            if(!Utilities.isNullOrEmpty(response)){
                JSONObject jsonResponse = new JSONObject(response);
                result = new ShoppingList(jsonResponse);
            }

        }catch(Exception ex){
        	Utilities.logError(ex);
        	result = null;
        }

		return result;
    }
	
	 /**
	  * Every request declares a JSON body and asks for JSON back, matching the content types given
	  * to the Endpoint.
	  */
	 private static RestClient getClient(String webmethodURL){
		 RestClient result = new RestClient(webmethodURL);
		 		 
		 result.AddHeader("Accept", "application/json");
		 result.AddHeader("Content-Type", "application/json; charset=utf-8");
		 
		 return result;
	 }
	 
}
