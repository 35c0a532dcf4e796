/*
 * Shows a shopping list's items as rows with a checkbox, description and quantity, and keeps track
 * of which items are checked. getCount and getItem read the list's items on each call, and getView
 * reuses row views through a ViewHolder kept in each view's tag. The checkbox listener set in
 * getView keeps selectedItems and each item's selected flag in step, then calls OnItemChecked. The
 * checkbox is set from the item's flag after the listener is attached, so restoring a row's state
 * also runs the listener.
 */
package net.miredex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;

import net.miredex.FestivalFoods.R;
import net.miredex.entities.shoppinglist.ShoppingList;
import net.miredex.entities.shoppinglist.ShoppingListItem;
import net.miredex.utilities.Utilities;

public class SimpleShoppingListItemAdapter extends BaseAdapter {
	
	
	// Private Fields
	private final Context context;
	private final LayoutInflater layoutInflater;
	private final ShoppingList Source;
	/**
	 * Checked items in the order they were checked; getSelectedItems returns this same list, so
	 * callers see later changes.
	 */
	private ArrayList<ShoppingListItem> selectedItems;
	private ShoppingListItem selectedItem;
	
	
	// Methods
	public SimpleShoppingListItemAdapter(Context c, ShoppingList l){
		this.Source = l;
		this.context = c;
		this.layoutInflater = LayoutInflater.from(this.context);
		this.selectedItems = new ArrayList<ShoppingListItem>();
	}
	
	public ArrayList<ShoppingListItem> getSelectedItems(){
		return this.selectedItems;
	}
	
	/**
	 * Called with the checkbox after every checked-state change, once selectedItems is already
	 * updated; null means no callback.
	 */
	public View.OnClickListener OnItemChecked = null;
	public void setOnItemChecked(View.OnClickListener l){
		this.OnItemChecked = l;
	}
	
	public ShoppingListItem getSelectedItem() {
		return selectedItem;
	}
	public void setSelectedItem(ShoppingListItem item) {
		this.selectedItem = item;
	}
	
	@Override
	public int getCount() {
		// A missing list or a missing item collection both count as zero rows.
		if (this.Source != null && this.Source.getItems() != null) {
			return Source.getItems().size();
		} else {
			return 0;
		}
	}
	
	@Override
	public ShoppingListItem getItem(int position) {
		return Utilities.getItemAtIndex(this.Source.getItems(), position);
	}
	
	@Override
	public long getItemId(int position) {
		ShoppingListItem item = this.getItem(position);
		// A position with no item gets id 0.
		return item != null ? item.getItemID() : 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ShoppingListItem item = this.getItem(position);
		ViewHolder holder = null;

		try {
			// First use of a row inflates it and caches its child views in a holder on the tag;
			// recycled rows reuse that holder and skip the lookups.
			if (convertView == null) {
				convertView = this.layoutInflater.inflate(R.layout.shoppinglist_item, null);
				holder = new ViewHolder();
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.shoppinglist_item_chk_isSelected);
				holder.name = (TextView) convertView.findViewById(R.id.shoppinglist_item_txt_name);
				holder.quantity = (TextView) convertView.findViewById(R.id.shoppinglist_item_txt_quantity);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			if (item != null) {
				holder.position = position;
				// The holder is shared across recycling, so item and position are rewritten on
				// every bind before the listener reads them.
				holder.item = item;
				holder.name.setText(item.getDescription());
				holder.quantity.setText(Integer.toString(item.getQuantity()));
				
				// Store the holder on the checkbox tag for later use
				holder.checkBox.setTag(holder);
			    holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						ViewHolder holder = (ViewHolder)buttonView.getTag();
						// Restoring a rebound row's state also sends a checked event, so an item
						// already in selectedItems is not added again; unchecking removes it.
						if (isChecked) {
							if (!selectedItems.contains(holder.item)) {
								selectedItems.add(holder.item);
							}
							holder.item.setIsSelected(true);
						} else if (selectedItems.contains(holder.item)) {
							selectedItems.remove(holder.item);
							holder.item.setIsSelected(false);
						}
						if (OnItemChecked != null) {
							OnItemChecked.onClick(buttonView);
						}
					}
			    });
			    
			    convertView.setLongClickable(true);
			    convertView.setClickable(true);
			    
				// When a recycled row that was checked is rebound to an unchecked item,
				// setChecked(false) fires the listener with the new item already in the holder, so
				// the previous item stays in selectedItems.
				if (!item.getIsSelected()) {
					holder.checkBox.setChecked(false);
				} else {
					holder.checkBox.setChecked(true);
				}
			}
		} catch (Exception ex) {
			Utilities.LogMessage(ex);
		}
		return convertView;
	}
	
	public Runnable openMenu;
	
	/**
	 * One instance per inflated row; the checkbox tag points back to it so the listener can find
	 * the row's current item.
	 */
	public static class ViewHolder {
		CheckBox checkBox;
	    TextView name;
	    TextView quantity;
	    public ShoppingListItem item;
	    int position;
	}
}
