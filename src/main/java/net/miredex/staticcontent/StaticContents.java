/*
 * Fetches the static content list for the current store, optionally filtered by page type, and
 * parses the reply into StaticContent items. getRequestData and getKey both read the current store
 * from Constants at call time. populate(Context) hands this object to Network.GetData, and
 * populate(JSONObject) fills items from the reply.
 */
package net.miredex.staticcontent;

import android.accounts.NetworkErrorException;
import android.content.Context;

import net.miredex.entities.NetworkBase;
import net.miredex.entities.RequestObject;
import net.miredex.utilities.Constants;
import net.miredex.utilities.Network;

import org.json.JSONArray;
import org.json.JSONObject;

public class StaticContents extends NetworkBase {
	
	StaticContent[] items;
	
	public StaticContents()
	{
	}
	
	public StaticContents(StaticPageType type)
	{
		this.type = type;
	}
	
	public StaticContents(JSONObject json)
	{
		this.populate(json);
	}
	
	public StaticContent[] getItems() {
		return items;
	}

	public void setItems(StaticContent[] items) {
		this.items = items;
	}
	
	public boolean hasData()
	{
		// True only when items exist and contain at least one element.
		return (this.items!= null && this.items.length > 0);
	}

	
	@Override
	public boolean getJsonPopulate()
	{
		return true;
	}
	
	@Override
	public void populate(JSONObject json)
	{
		if(json!=null)
		{
			if(json.has("MobileRequest"))
			{
				json = json.optJSONObject("MobileRequest");
			}
			
			// If the array key is not at this level, the parser looks one level down under
			// StaticContent; if that is missing as well, json becomes null and items keep their
			// previous value.
			if(!json.has("ArrayOfStaticContent")) json = json.optJSONObject("StaticContent");
			if(json!=null)
			{
				JSONArray content = json.optJSONArray("ArrayOfStaticContent");
				// ArrayOfStaticContent may be an array or a single object, which may itself be
				// wrapped in StaticContent; the single case is put into a one-element array for
				// getArray.
				if(content==null)
				{
					//Could be object or Array
					JSONObject singleObject = json.optJSONObject("ArrayOfStaticContent");
					if(singleObject!=null && singleObject.has("StaticContent")) singleObject = singleObject.optJSONObject("StaticContent");
					
					content = new JSONArray();
					content.put(singleObject);
					
				}
				items = StaticContent.getArray(content);
				
			}
			
			
		}
	}

	@Override
	public RequestObject getRequestData()
	{
		RequestObject requestData = new RequestObject();
		requestData.setUrl(Constants.ServiceHost + Constants.DataService);
		requestData.AddParam("companycode", Constants.CompanyCode);
		requestData.AddParam("output", Constants.OutPut);
		requestData.AddParam("chainid", Integer.toString(Constants.ChainID));
		requestData.AddParam("objectname", "staticcontent");
		// storeid is added only when Constants holds a current store.
		if(Constants.getCurrentStore()!=null)
		{
			requestData.AddParam("storeid", Integer.toString(Constants.getCurrentStore().StoreID));
		}
		// The type filter is left out for Unknown, the default from the no-argument and JSON
		// constructors; StaticPageType.MobilePromotion sends staticpagetypeid=258.
		if(type != StaticPageType.Unknown) requestData.AddParam("staticpagetypeid", Integer.toString(type.getStaticPageTypeID()));

		
		return requestData;
	}
	
	@Override
	public StaticContents populate(Context context) throws NetworkErrorException
	{
		return Network.GetData(this, context);
	}
	
	@Override
	public String getKey()
	{
		//Currently its a store based dataset
		return Constants.getCurrentStore()!=null?"staticcontents_Store:" + Integer.toString(Constants.getCurrentStore().StoreID) :"staticcontents";
	}
	
	private StaticPageType type = StaticPageType.Unknown;
	

}
