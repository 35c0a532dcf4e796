/*
 * Requests one slice of a store's circular items from the data service and parses the reply. The
 * constructor sets the store summary and an optional start index and page length, and setters add
 * optional filters by type, category or brand name. getRequestData turns these into query
 * parameters, which also build the string returned by getKey. populate(Context) sends the request
 * through Network.getJSONObject and passes the JSON to populate(JSONObject), which fills the item
 * array and isLast.
 */
package net.miredex.entities.circular;

import android.accounts.NetworkErrorException;
import android.content.Context;

import net.miredex.data.IJSONBindable;
import net.miredex.entities.NetworkBase;
import net.miredex.entities.RequestObject;
import net.miredex.utilities.Constants;
import net.miredex.utilities.Network;
import net.miredex.utilities.Utilities;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class CircularItemsPaged extends NetworkBase implements IJSONBindable {
	private CircularItem[] circularItems;
	private Integer startIndex;
	private Integer pageLength;
	private Integer circularTypeID;
	private Integer categoryID;
	/**
	 * Stays true until a reply holds exactly pageLength items; it is always true when pageLength
	 * is null.
	 */
	private boolean isLast;
	private StoreCircularSummary storeCircularSummary;
	private String brandName = null;
	private int storeID;

	/**
	 * Sent as the objectname parameter and used as the prefix of getKey.
	 */
	public final static String OBJECT_NAME = "circularitems";

	public CircularItemsPaged(StoreCircularSummary summ, Integer startIndex, Integer pageLength) {
		this.circularTypeID = null;
		this.categoryID = null;
		this.startIndex = startIndex;
		this.pageLength = pageLength;
		this.isLast = true;
		this.storeCircularSummary = summ;
		if (this.storeCircularSummary != null) {
			this.storeID = this.storeCircularSummary.StoreID;
		}
	}

	public int getStoreID() {
		return storeID;
	}

	public void setStoreID(int storeID) {
		this.storeID = storeID;
	}

	public int getStartIndex() {
		// Callable only when a start index was given: a null startIndex, as the brand and category
		// groups pass, throws NullPointerException on unboxing.
		return startIndex;
	}

	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}

	public int getPageLength() {
		return pageLength;
	}

	public void setPageLength(int pageLength) {
		this.pageLength = pageLength;
	}

	public Integer getCircularTypeID() {
		return circularTypeID;
	}

	public void setCircularTypeID(Integer circularTypeID) {
		this.circularTypeID = circularTypeID;
	}

	public Integer getCategoryID() {
		return categoryID;
	}

	public void setCategoryID(Integer categoryID) {
		this.categoryID = categoryID;
	}

	public CircularItem[] getCircularItems() {
		return circularItems;
	}

	public void setCircularItems(CircularItem[] circularItems) {
		this.circularItems = circularItems;
	}

	public boolean getIsLast() {
		return isLast;
	}

	public String getBrandName() {
		return this.brandName;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	@Override
	public RequestObject getRequestData() {
		// The request is built once and kept in requestData, so every setter must be called before
		// the first getRequestData, getKey or populate; later changes are not sent.
		if (requestData == null) {
			requestData = new RequestObject();
			requestData.setUrl(Constants.ServiceHost + Constants.DataService);
			requestData.AddParam("companycode", Constants.CompanyCode);
			requestData.AddParam("output", Constants.OutPut);
			requestData.AddParam("chainid", Integer.toString(Constants.ChainID));
			requestData.AddParam("storeid", Integer.toString(this.storeID));
			requestData.AddParam("objectname", OBJECT_NAME);
			// Null paging and filter values are left out of the query instead of being sent empty.
			if (this.startIndex != null) {
				requestData.AddParam("startindex", Integer.toString(this.startIndex));
			}
			if (this.pageLength != null) {
				requestData.AddParam("pagelength", Integer.toString(this.pageLength));
			}
			if (this.circularTypeID != null) {
				requestData.AddParam("circulartypeid", Integer.toString(this.circularTypeID));	
			}
			if (this.categoryID != null) {
				requestData.AddParam("categoryid", Integer.toString(this.categoryID));				
			}
			
			// Null or empty brand names are not sent.
			if (!Utilities.isNullOrEmpty(this.brandName)) {
				requestData.AddParam("brandname", this.brandName);
			}
			
			if (this.storeCircularSummary != null) {
				// The summary's hashCode is sent as a parameter, so the request and the key also
				// depend on that value.
				requestData.AddParam("hash", Integer.toString(storeCircularSummary.hashCode()));
			}
		}

		return requestData;
	}

	@Override
	public String getKey() {
		String key =  OBJECT_NAME;
		requestData = getRequestData();
		for (NameValuePair nameValue : requestData.getParams()) {
			// Each parameter appends ":name=value&" to the prefix; storeid 12, for example, adds
			// ":storeid=12&". Two requests share a key only when all their parameters match.
			key = key + String.format(":%s=%s&", nameValue.getName(), nameValue.getValue());
		}

		return key;
	}

	@Override
	public CircularItemsPaged populate(Context c) throws NetworkErrorException {
		// Any failure, including a parse error, is rethrown as NetworkErrorException with the
		// cause attached, so callers must handle it.
		try {
			JSONObject source = Network.getJSONObject(this, c);
			this.populate(source);
		} catch (Exception e) {
			throw new NetworkErrorException("Request Failed", e);
		}
		
		return this;
	}

	@Override
	public void populate(JSONObject source) {
		if (source != null) {
			if (source.has("MobileRequest")) {
				// Unwraps a MobileRequest wrapper once, not recursively.
				source = source.optJSONObject("MobileRequest");
			}

			// process array type
			JSONArray items = Utilities.getJSONArray(source, "ArrayOfStoreCircularItem", "StoreCircularItem");
			this.circularItems = CircularItem.getArray(items);
			
			// With pageLength 10, a reply of 10 items sets isLast false and 4 items sets it true;
			// no array, or no pageLength, counts as last.
			if (this.circularItems == null) {
				this.isLast = true;
			} else {
				if (this.pageLength != null) {
					this.isLast = this.circularItems.length != this.pageLength;
				} else {
					this.isLast = true;
				}
			}
		}
	}
}
