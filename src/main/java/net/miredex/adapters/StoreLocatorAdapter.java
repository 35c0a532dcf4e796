/*
 * Shows store locations as rows with name, distance, address and phone. The list passed to the
 * constructor is kept as the same reference, so getCount, getItem and getView read it directly.
 * getView reuses rows through a ViewHolder tag and also tags each row with the store's ID under
 * TAG_STOREID. The selected store is held separately through setStore and getSelectedStore and
 * plays no part in drawing rows.
 */
package net.miredex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.ArrayList;

import net.miredex.FestivalFoods.R;
import net.miredex.entities.Profile;
import net.miredex.entities.store.StoreLocation;
import net.miredex.utilities.Utilities;

public class StoreLocatorAdapter extends BaseAdapter {
	
	// Public Fields
	public final Integer TAG_STOREID = R.id.tagStoreLocator_StoreID;

	// Private Fields
	private StoreLocation selectedStore;
	private LayoutInflater layoutInflater;
	/**
	 * The caller's list itself; changes to it show up once notifyDataSetChanged is called.
	 */
	private ArrayList<StoreLocation> elements;

	
	// Methods
	public StoreLocatorAdapter(final Context c, final ArrayList<StoreLocation> stores, final Profile profile) {
		this.layoutInflater = LayoutInflater.from(c);
		this.elements = stores;
	}
	
	public void setStore(final StoreLocation store) {
		this.selectedStore = store;
	}
	
	public StoreLocation getSelectedStore() {
		return this.selectedStore;
	}

	@Override
	public int getCount() {
		return this.elements.size();
	}

	@Override
	public Object getItem(int position) {
		return this.elements.get(position);
	}


	@Override
	public long getItemId(int position) {
		// The id is the row position, not the store ID; the store ID is stored on the row view
		// instead.
		return position;
	}

	public void Remove(int id) {
		this.notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Fetched outside the try block, so a bad position throws out of getView rather than being
		// caught below.
		StoreLocation store = elements.get(position);		
		ViewHolder holder = null;

		try {
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.storelocator_item, null);
				holder = new ViewHolder();
				holder.name = (TextView)convertView.findViewById(R.id.storelocator_item_txt_storename);
				holder.distance = (TextView)convertView.findViewById(R.id.storelocator_item_txt_distance);
				holder.address = (TextView)convertView.findViewById(R.id.storelocator_item_txt_address);
				holder.phone = (TextView)convertView.findViewById(R.id.storelocator_item_txt_phone);
				holder.storeIcon = (ImageView)convertView.findViewById(R.id.storelocator_item_img_storeicon);
				holder.store = store;
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			// Set again on every bind, since a recycled row's holder still points at its previous
			// store.
			holder.store = store;

			String storeName = store.getName();
			Double storeDistance = store.getDistance();
			String storeAddress = store.getFullAddress();
			String phoneNumber = store.getPhone();			

			// A keyed tag alongside the holder tag, so code with only the row view can read the
			// store ID.
			convertView.setTag(this.TAG_STOREID, store.getStoreID());
			// Hidden first so a recycled row does not keep a previous store's distance; it is
			// shown again only for a positive value.
			holder.distance.setVisibility(View.GONE);
			
			// Load initial data
			if(!Utilities.isNullOrEmpty(storeName)){
				// Empty or null values clear the text, which also wipes what a recycled row showed
				// before.
				holder.name.setText(storeName);
			} else {
				holder.name.setText("");
			}
			
			// Distance
			if (storeDistance != null && storeDistance > 0) {
				// Uses the default locale with up to one decimal, so 2.345 shows as "2.3 mi." and
				// 3.0 as "3 mi.".
				NumberFormat formatter = NumberFormat.getInstance();
				formatter.setMinimumFractionDigits(0);
				formatter.setMaximumFractionDigits(1);
				holder.distance.setText(formatter.format(storeDistance) + " mi.");
				holder.distance.setVisibility(View.VISIBLE);
			}
			
			// Address
			if(!Utilities.isNullOrEmpty(storeAddress)){
				holder.address.setText(storeAddress);
			} else {
				holder.address.setText("");
			}
			
			// Phone
			if(!Utilities.isNullOrEmpty(phoneNumber)){
				holder.phone.setText(phoneNumber);
			} else {
				holder.phone.setText("");
			}
		} catch (Exception e) {
			// Errors are printed and the view is returned as far as it was bound.
			e.printStackTrace();
		}
		
		return convertView;
	}

	public static class ViewHolder {
		ImageView circular;
		TextView address;
		TextView distance;
		TextView name;
		TextView phone;
		ImageView storeIcon;
		public StoreLocation store;
	}
}
