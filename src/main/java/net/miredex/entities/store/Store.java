/*
 * Store entity filled from a service JSON response. It describes the request that fetches a single
 * store by ID through Network.GetData and supplies the cache key for that store. Beyond plain
 * accessors it builds address and display strings and derives the store's current local time from
 * its offset field. Both the request object and the computed offset are memoized after first use.
 */
package net.miredex.entities.store;

import android.accounts.NetworkErrorException;
import android.content.Context;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import net.miredex.data.IJSONBindable;
import net.miredex.entities.NetworkBase;
import net.miredex.entities.RequestObject;
import net.miredex.utilities.Constants;
import net.miredex.utilities.Network;
import net.miredex.utilities.Utilities;

import org.json.JSONArray;
import org.json.JSONObject;

public class Store extends NetworkBase implements Comparable<Store>,
		IJSONBindable {

	public int StoreID;
	public int StoreNumber;
	public int ChainID;
	public String PrimaryAddress;
	public String SecondaryAddress;
	public String City;
	public String StateAbbreviation;
	public String StateName;
	public String Phone;
	public String PostalCode;
	public Double Latitude;
	public Double Longitude;
	public String ChainLogo;
	public String ChainName;
	public String Email;
	public String OpenHoursDisplay;
	public String StoreName;
	/**
	 * Offset as read from JSON; getTimeZoneOffSet multiplies it by 60000, treating it as minutes.
	 * It stays 0 when the key is absent.
	 */
	public double TimeZoneOffSet = 0;

	/**
	 * Memo for getTimeZoneOffSet; once set, later changes to TimeZoneOffSet are not picked up.
	 */
	private Integer calculatedOffset = null;

	public Store() {
	};

	public Store(int storeID) {
		this.StoreID = storeID;
	}

	public Store(JSONObject source) {
		this.populate(source);
	}

	public int getStoreID() {
		return StoreID;
	}

	public void setStoreID(Integer storeID) {
		this.StoreID = storeID;
	}

	public String getName() {
		return StoreName;
	}

	public void setName(String name) {
		this.StoreName = name;
	}

	public int getStoreNumber() {
		return StoreNumber;
	}

	public void setStoreNumber(int storeNumber) {
		this.StoreNumber = storeNumber;
	}

	public String getAddress1() {
		return PrimaryAddress;
	}

	public void setAddress1(String address1) {
		this.PrimaryAddress = address1;
	}

	public String getAddress2() {
		return SecondaryAddress;
	}

	public void setAddress2(String address2) {
		this.SecondaryAddress = address2;
	}

	public String getCity() {
		return City;
	}

	public void setCity(String city) {
		this.City = city;
	}

	public String getState() {
		return StateAbbreviation;
	}

	public void setState(String state) {
		this.StateAbbreviation = state;
	}

	public String getPostalCode() {
		return PostalCode;
	}

	public void setPostalCode(String postalCode) {
		this.PostalCode = postalCode;
	}

	public String getPhone() {
		return Phone;
	}

	public void setPhone(String phone) {
		this.Phone = phone;
	}
	
	public Double getLatitude() {
		return Latitude;
	}

	public void setLatitude(Double latitude) {
		this.Latitude = latitude;
	}
	
	public Double getLongitude() {
		return Longitude;
	}

	public void setLongitude(Double longitude) {
		this.Longitude = longitude;
	}
	
	/**
	 * Strips hyphens only, e.g. "555-123-4567" becomes "5551234567"; spaces and brackets stay.
	 */
	public String getCleanPhoneNumber() {
		if (Phone != null) {
			return Phone.replaceAll("-", "");
		} else {
			return null;
		}

	}

	/**
	 * Joins the non-null parts, e.g. "1 Main St", "Springfield", "IL", "62701" gives "1 Main St
	 * Springfield, IL 62701". A null PrimaryAddress leaves a leading space, and all-null fields
	 * give an empty string.
	 */
	public String getFullAddress() {
		String address = "";

		if (PrimaryAddress != null) {
			address += PrimaryAddress;
		}
		if (SecondaryAddress != null) {
			address += " " + SecondaryAddress;
		}
		if (City != null) {
			address += " " + City + ",";
		}
		if (StateAbbreviation != null) {
			address += " " + StateAbbreviation;
		}
		if (PostalCode != null) {
			address += " " + PostalCode;
		}

		return address;
	}

	/**
	 * The fetch is delegated to Network.GetData, passing this object as the target.
	 */
	public Store populate(Context context) throws NetworkErrorException {
		return Network.GetData(this, context);
	}

	/**
	 * Built once and kept in the inherited requestData field, so StoreID is read only on the first
	 * call; a later ID change takes effect only if that field is cleared.
	 */
	public RequestObject getRequestData() {
		if (requestData != null) {
			return requestData;
		}

		requestData = new RequestObject();
		requestData.setUrl(Constants.ServiceHost + Constants.DataService);
		requestData.setFilter("GenericStore");

		requestData.AddParam("companycode",
				Constants.CompanyCode);
		requestData.AddParam("output", Constants.OutPut);
		requestData.AddParam("chainid",
				Integer.toString(Constants.ChainID));
		requestData.AddParam("objectname", "store");
		requestData.AddParam("storeid",
				Integer.toString(this.StoreID));

		return requestData;
	}

	/**
	 * Orders stores by City alone; City must be non-null on this store, and stores in the same
	 * city compare equal.
	 */
	@Override
	public int compareTo(Store another) {
		return this.City.compareTo(another.getCity());
	}

	/**
	 * One cache key per store ID, e.g. StoreID 42 gives "store_storeid:42".
	 */
	@Override
	public String getKey() {
		return "store_storeid:" + Integer.toString(this.StoreID);
	}

	@Override
	public String toString() {
		return this.StoreName;
	}

	/**
	 * Like getFullAddress, but led by the store name (skipped when null or empty) and without the
	 * postal code.
	 */
	public String getDisplayName() {
		String output = "";

		if (!Utilities.isNullOrEmpty(StoreName))
			output += StoreName;

		if (PrimaryAddress != null) {
			output += " " + PrimaryAddress;
		}

		if (SecondaryAddress != null) {
			output += " " + SecondaryAddress;
		}

		if (City != null) {
			output += " " + City + ",";
		}

		if (StateAbbreviation != null) {
			output += " " + StateAbbreviation;
		}

		return output;
	}

	/**
	 * Store offset in milliseconds: the minutes value times 60000, plus Constants.DefaultOffSet,
	 * computed once. Example: TimeZoneOffSet -300 contributes -18,000,000 ms.
	 */
	public int getTimeZoneOffSet() {

		if (this.calculatedOffset != null)
			return this.calculatedOffset;

		// This gets us in mili-seconds
		int offset = Constants.DefaultOffSet + (int) (TimeZoneOffSet * 60000);
		
		//Pre-load the calcualted offset
		this.calculatedOffset = offset;

		return offset;
	}

	/**
	 * Returns now shifted by the store offset minus the device's raw offset, which excludes
	 * daylight saving, so formatting the result in the device zone shows store time. Example: a
	 * store offset of -18,000,000 and a device raw offset of -21,600,000 give a delta of
	 * 3,600,000, one hour ahead.
	 */
	public Date getStoreTime() {
		TimeZone currentTimeZone = Calendar.getInstance().getTimeZone();
		
		// Determine the value of the store offset to the local time
		int delta = this.getTimeZoneOffSet() - currentTimeZone.getRawOffset();
		
		if (delta != 0) {
				
			long ms = new Date().getTime();
			ms += delta;
				
			return new Date(ms);
		} else {
			return new Date();
		}
	}

	/**
	 * Unwraps an optional MobileRequest envelope, then an optional GenericStore object, before
	 * reading fields. Latitude and Longitude stay null, and TimeZoneOffSet keeps its value, when
	 * their keys are absent; a null source changes nothing.
	 */
	@Override
	public void populate(JSONObject source) {
		if (source != null) {
			if (source.has("MobileRequest"))
				source = source.optJSONObject("MobileRequest");

			if (source.has("GenericStore"))
				source = source.optJSONObject("GenericStore");

			ChainID = source.optInt("ChainID");
			ChainLogo = Utilities.getString(source, "ChainLogo");
			ChainName = Utilities.getString(source, "ChainName");
			City = Utilities.getString(source, "City");
			Email= Utilities.getString(source, "Email");
			if (source.has("Latitude"))
				Latitude = source.optDouble("Latitude");
			if (source.has("Longitude"))
				Longitude = source.optDouble("Longitude");
			OpenHoursDisplay = Utilities.getString(source, "OpenHoursDisplay");
			Phone = Utilities.getString(source, "Phone");
			PostalCode = Utilities.getString(source, "PostalCode");
			PrimaryAddress = Utilities.getString(source, "PrimaryAddress");
			SecondaryAddress = Utilities.getString(source, "SecondaryAddress");
			StateAbbreviation = Utilities.getString(source,
					"StateAbbreviation");
			StateName = Utilities.getString(source, "StateName");
			StoreID = source.optInt("StoreID", 0);
			StoreName = Utilities.getString(source, "StoreName");
			StoreNumber = source.optInt("StoreNumber", 0);
			if (source.has("TimeZoneOffSet"))
				TimeZoneOffSet = source.optDouble("TimeZoneOffSet");
		}
	}

	/**
	 * Null for a null array; each element becomes a Store, and a non-object element gives an empty
	 * Store because populate ignores null.
	 */
	public static Store[] getArray(JSONArray source) {

		Store[] array = null;

		if (source != null) {
			array = new Store[source.length()];

			for (int i = 0; i < array.length; ++i) {
				array[i] = new Store(source.optJSONObject(i));
			}
		}

		return array;
	}
}
