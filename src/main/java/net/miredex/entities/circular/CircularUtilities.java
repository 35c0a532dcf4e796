/*
 * Static helpers over circular data. One reduces a list of circular items to a sorted array of
 * distinct brand names. One fetches a store's circular categories through the network layer. One
 * builds a predicate that keeps the items of a given category.
 */
package net.miredex.entities.circular;

import android.content.Context;

import com.google.common.base.Predicate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import net.miredex.utilities.Network;
import net.miredex.utilities.Utilities;

import org.json.JSONException;
import org.json.JSONObject;

public class CircularUtilities {
	
    public static String[] getDistinctBrandNames(List<CircularItem> items){
    	String[] brandNameArray = null;
    	List<String> brandNames = new ArrayList<>();
    	// The comparator looks only at brand names, so the TreeSet keeps one item per distinct
    	// name; for items branded "b", "A", "b" the set holds two.
    	Comparator<CircularItem> compare = new Comparator<CircularItem>(){

			@Override
			public int compare(CircularItem ci0, CircularItem ci1) {
				String b0 = ci0.getBrandName();
				String b1 = ci1.getBrandName();
				return ((b0 == null) ? 1 : ((b1 == null) ? -1 : b0.compareTo(b1)));
			}};
		Set<CircularItem> set = new TreeSet<>(compare);
		set.addAll(items);
		for(CircularItem item : set){
			String brandName = item.getBrandName();
			// Null or empty names are dropped, and the rest are sorted ignoring case; the result
			// is null, not an empty array, when no name remains.
			if(!Utilities.isNullOrEmpty(brandName)){
				if(!brandNames.contains(brandName)){
					brandNames.add(brandName);
				}
			}
		}
		if(brandNames.size() > 0){
			Collections.sort(brandNames, String.CASE_INSENSITIVE_ORDER);
			brandNameArray = brandNames.toArray(new String[brandNames.size()]);
		}
		return brandNameArray;
    }

    public static StoreCircularCategories getCategories(Integer storeid, Context context){
    	StoreCircularCategories categories = null;
    	try {
    		// The store-only instance serves as the request descriptor for Network.getData and is
    		// then replaced by one parsed from the response.
    		categories = new StoreCircularCategories(storeid.intValue());
    		String data = Network.getData(categories, context, true);
    		if(!Utilities.isNullOrEmpty(data)){
    			JSONObject obj = new JSONObject(data);
    			categories = new StoreCircularCategories(obj);
    		}
    		
		} catch (JSONException e) {
			Utilities.LogMessage(e);
		}
		// Never null: when the data is missing or does not parse, the unfilled request object comes
		// back. A null storeid throws from intValue and is not caught here.
		return categories;
    }

	public static Predicate<CircularItem> getCategoryFilter(final Integer categoryID ){
		return new Predicate<CircularItem>(){

			@Override
			public boolean apply(CircularItem ci) {
				// Items with a category id of zero or less never match; a null categoryID throws
				// only when an item with a positive id is tested.
				return (ci.getCategoryID() <= 0) ? false : ci.getCategoryID() == categoryID.intValue();
			}};
	}
	
	
}
