/*
 * Holds one store's circular: its date range, the date strings as sent, and a list of page
 * summaries. The data is filled either from a JSON object or by a fetch through Network, using the
 * request built in getRequestData. populate(Context) fetches and binds the data. If isExpired then
 * finds the store time outside StartDate..EndDate, it drops the cached entry under getKey and
 * fetches once more. The other methods only read Pages: distinct types, pages of one type, and
 * item counts per type or in total.
 */
package net.miredex.entities.circular;

import android.accounts.NetworkErrorException;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import net.miredex.data.IJSONBindable;
import net.miredex.entities.NetworkBase;
import net.miredex.entities.RequestObject;
import net.miredex.utilities.Constants;
import net.miredex.utilities.Network;
import net.miredex.utilities.Utilities;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoreCircularSummary extends NetworkBase implements IJSONBindable {
	
	public int ChainID;
	public Date StartDate;
	public Date EndDate;
	public int StoreID;
	public String startDateString; 
	public String endDateString;
	public List<CircularPageSummary> Pages;

	public StoreCircularSummary() {}
	
	public StoreCircularSummary(JSONObject source) {
		populate(source);
	}
	
	@Override
	public void populate(JSONObject source) {
		if(source != null) {

			// Unwraps the optional MobileRequest and StoreCircularSummary envelopes in that order,
			// so a full response or the inner object can be passed. ChainID and StoreID are never
			// read from the JSON, so they keep whatever value they had.
			if(source.has("MobileRequest"))
				source = source.optJSONObject("MobileRequest");
			
			if(source.has("StoreCircularSummary"))
				source = source.optJSONObject("StoreCircularSummary");
			
			StartDate = Utilities.getDate(source, "StartDate");
			EndDate = Utilities.getDate(source, "EndDate");
			
			startDateString = Utilities.getString(source, "StartDateString");
			endDateString = Utilities.getString(source, "EndDateString");
			
			JSONArray pageData = Utilities.getJSONArray(source, "Pages", "CircularPageSummary");
			// Pages is replaced only when an array is found and converted; otherwise any earlier
			// list stays in place.
			if(pageData != null) {
				CircularPageSummary[] pagesArray = CircularPageSummary.getArray(pageData);
				if(pagesArray != null) {
					Pages = new ArrayList<CircularPageSummary>();
					for(CircularPageSummary page : pagesArray)
						Pages.add(page);
				}
			}
			
		}
	}
	
	public StoreCircularSummary(int storeid) {
		this.StoreID = storeid;
	}
	
	public Date getStartDate() {
		return StartDate;
	}

	public void setStartDate(Date startDate) {
		this.StartDate = startDate;
	}

	public Date getEndDate() {
		return EndDate;
	}

	public void setEndDate(Date endDate) {
		this.EndDate = endDate;
	}

	public Integer getChainID() {
		return ChainID;
	}

	public void setChainID(Integer chainID) {
		this.ChainID = chainID;
	}

	public int getStoreID() {
		return StoreID;
	}

	public void setStoreID(int storeID) {
		this.StoreID = storeID;
	}

	public List<CircularPageSummary> getPages() {
		return Pages;
	}

	public void setPages(List<CircularPageSummary> pages) {
		this.Pages = pages;
	}

	@Override
	public StoreCircularSummary populate(Context context)
			throws NetworkErrorException {
		// Any failure, in fetching or in binding, is rethrown wrapped in NetworkErrorException.
		try {

			JSONObject source = Network.getJSONObject(this, context);
			populate(source);
			// The second fetch comes after the cached entry is removed and is not checked for
			// expiry again, so the result can still be outside its dates.
			if(this.isExpired()) {
				Network.removeCachedObject(getKey(), context);
				source = Network.getJSONObject(this, context);
				populate(source);
			}
			
		} catch (Exception ex) {
			throw new NetworkErrorException(ex);
		}
		
		return this;
	}
	
	@Override
	public RequestObject getRequestData() {
		// The request is built once and reused, so it keeps the StoreID set at that time; getKey
		// reads StoreID live and would follow a later change.
		if (requestData != null)
			return requestData;

		requestData = new RequestObject();

		requestData.setUrl(Constants.ServiceHost
				.concat(Constants.DataService));
		requestData.setFilter("StoreCircularSummary");
		requestData.AddParam("companycode", Constants.CompanyCode);
		requestData.AddParam("output", Constants.OutPut);
		// chainid comes from Constants.ChainID, not from this object's ChainID field.
		requestData.AddParam("chainid", Integer.toString(Constants.ChainID));
		requestData.AddParam("objectname", "storecircularsummary");
		requestData.AddParam("storeid", Integer.toString(StoreID));

		return requestData;
	}
	
	/**
	 * Returns null for a null or empty Pages list. The TreeSet treats pages with equal
	 * getCircularType as duplicates and keeps the first one added, so pages of types A, B, A give
	 * two entries. These are then ordered by getCircularTypeID.
	 */
	public List<CircularPageSummary> getDistinctByType() {
		List<CircularPageSummary> output = null;
		
		if(Pages != null && Pages.size() > 0) {
			output = new ArrayList<CircularPageSummary>();
			
			Comparator<CircularPageSummary> compare = new Comparator<CircularPageSummary>() {
				@Override
				public int compare(CircularPageSummary object1, CircularPageSummary object2) {
					return object1.getCircularType().compareTo(object2.getCircularType());
				}
			};
			
			SortedSet<CircularPageSummary> set = new TreeSet<CircularPageSummary>(compare);
			set.addAll(Pages);
			
			for(CircularPageSummary circularPageSummary : set)
				output.add(circularPageSummary);
			
			Comparator<CircularPageSummary> sort = new Comparator<CircularPageSummary>() {
				@Override
				public int compare(CircularPageSummary object1, CircularPageSummary object2) {
					return object1.getCircularTypeID().compareTo(object2.getCircularTypeID());
				}
			};

			Collections.sort(output, sort);
		}
		
		return output;
	}
	
	public Integer getItemCountByType(Integer circularTypeID) {
		// Sums item counts of pages whose type ID equals circularTypeID, where null matches only
		// null. A total of 0 or less becomes Integer.MIN_VALUE: pages of type 2 with counts 3 and
		// 4 give 7, and no match gives MIN_VALUE.
		Integer output = 0;
		
		if(Pages.size() > 0) {
	
			for(CircularPageSummary circularPageSummary : Pages)
				if(circularTypeID != null ? circularTypeID.equals(circularPageSummary.getCircularTypeID())
						: circularPageSummary.getCircularTypeID() == null)
					output += circularPageSummary.getItemCount();
			
		}
		
		output = output > 0 ? output : Integer.MIN_VALUE;
		
		return output;
	}

	@Override
	public String getKey() {
		// Cache key depends on StoreID alone, e.g. store 12 gives
		// "storecircularsummary_StoreID:12".
		return "storecircularsummary_StoreID:" + Integer.toString(StoreID);
	}

	public int getItemCount() {
		// Total of all page item counts, or 0 when Pages is null.
		int count = 0;
		if(Pages != null) {
			for(CircularPageSummary page : Pages)
				count += page.getItemCount();
		}
		
		return count;
	}

	/**
	 * Expired unless the store time is known and lies within StartDate..EndDate inclusive; an
	 * unknown store time or date counts as expired.
	 */
	public boolean isExpired() {
		boolean isExpired = true;
		java.util.Date storeTime = Constants.getStoreTime();
		
		if(storeTime != null && StartDate != null && EndDate != null) {
			if(storeTime.before(StartDate) || storeTime.after(EndDate))
				isExpired = true;
			else
				isExpired = false;
		}
		
		return isExpired;
	}

	public List<CircularPageSummary> getPagesByType(Integer circularTypeID) {
		// A null circularTypeID or a null Pages returns the Pages reference itself, not a filtered
		// copy; otherwise a new list of the matching pages in their original order.
		List<CircularPageSummary> pages = null;
		if(this.Pages != null && circularTypeID != null) {
			pages = new ArrayList<CircularPageSummary>();
			for(CircularPageSummary page : Pages)
				if(circularTypeID.equals(page.getCircularTypeID()))
					pages.add(page);
		}
		else
			pages = Pages;
		
		return pages;
	}
	
	@Override
	public int hashCode() {
		// Hashes the same fields equals compares, with pages mixed in one by one in list order.
		// Equal objects hash alike as long as CircularPageSummary's equals and hashCode agree.
		final int prime = 31;
		int result = 1;
		result = prime * result + ChainID;
		result = prime * result + ((EndDate == null) ? 0 : EndDate.hashCode());
		if(Pages != null)
			for(CircularPageSummary page : Pages)
				result = prime * result + page.hashCode(); 
		result = prime * result
				+ ((StartDate == null) ? 0 : StartDate.hashCode());
		result = prime * result + StoreID;
		result = prime * result
				+ ((endDateString == null) ? 0 : endDateString.hashCode());
		result = prime * result
				+ ((startDateString == null) ? 0 : startDateString.hashCode());
		
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		StoreCircularSummary other = (StoreCircularSummary) obj;
		// Every field takes part, including both date strings, and Pages is compared with
		// List.equals, which depends on order.
		if (ChainID != other.ChainID)
			return false;
		if (EndDate == null) {
			if (other.EndDate != null)
				return false;
		} else if (!EndDate.equals(other.EndDate))
			return false;
		if (Pages == null) {
			if (other.Pages != null)
				return false;
		} else if (!Pages.equals(other.Pages))
			return false;
		if (StartDate == null) {
			if (other.StartDate != null)
				return false;
		} else if (!StartDate.equals(other.StartDate))
			return false;
		if (StoreID != other.StoreID)
			return false;
		if (endDateString == null) {
			if (other.endDateString != null)
				return false;
		} else if (!endDateString.equals(other.endDateString))
			return false;
		if (startDateString == null) {
			if (other.startDateString != null)
				return false;
		} else if (!startDateString.equals(other.startDateString))
			return false;
		return true;
	}
	
}
