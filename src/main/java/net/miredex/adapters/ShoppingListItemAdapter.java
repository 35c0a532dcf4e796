/*
 * Displays shopping-list items from an array, each row with a checkbox, a name and an image
 * button. Checking a row writes the checked state to its item, strikes the name through and
 * forwards to OnItemChecked; tapping the name records selectedItem and forwards to OnItemClicked;
 * tapping the image opens a NumberPickerDialog. addItem, removeItem and setSource replace the
 * array but never call notifyDataSetChanged, so callers must refresh the list.
 */
package net.miredex.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

import net.miredex.FestivalFoods.R;
import net.miredex.entities.shoppinglist.ShoppingListItem;
import net.miredex.ui.common.NumberPickerDialog;
import net.miredex.utilities.Utilities;
import net.miredex.utilities.images.ImageUpdaterAsyncTask;
import net.miredex.utilities.images.ImageUtilities;

public class ShoppingListItemAdapter extends BaseAdapter{
	
	public View.OnClickListener OnItemClicked = null;
	public CompoundButton.OnCheckedChangeListener OnItemChecked = null;
	
	private View.OnClickListener increase;
	private View.OnClickListener decrease;
	
	private ShoppingListItem selectedItem;
	
	private final Context context;
	private ShoppingListItem[] Source;
	private final LayoutInflater layoutInflater;
	
	public Runnable openMenu;
	
	public ShoppingListItemAdapter(Context c, ShoppingListItem[] source, Handler handler){
		super();
		Source = source;
		context = c;
		layoutInflater = LayoutInflater.from(context);
		
	}
	
	public ShoppingListItemAdapter(Context c, ShoppingListItem[] source){
		super();
		Source = source;
		context = c;
		layoutInflater = LayoutInflater.from(context);
	}
	
	/**
	 * Copies into an array one longer with the new item last; example: 3 items become 4 with the
	 * new one at index 3.
	 */
	public void addItem(ShoppingListItem item){
		ShoppingListItem[] src = Source.clone();
		Source = new ShoppingListItem[src.length + 1];
		for(int i = 0; i < src.length; i++){
			Source[i] = src[i];
		}
		Source[src.length] = item;		
	}
	
	/**
	 * Matches by item ID, so every entry with that ID is dropped and the last match is returned,
	 * or null if none; example: [A(1), B(2), C(1)] with ID 1 leaves [B] and returns C.
	 */
	public ShoppingListItem removeItem(ShoppingListItem removeItem){
		ShoppingListItem output = null;
		ArrayList<ShoppingListItem> items = new ArrayList<ShoppingListItem>();
		for(int i = 0; i < Source.length; i++){
			ShoppingListItem item = Source[i];
			if(item.getItemID() == removeItem.getItemID()){
				output = item;
			}
			else{
				items.add(item);
			}
		}
		if(items.size() > 0){
			Source = new ShoppingListItem[items.size()];
			Source = items.toArray(Source);
		}
		else{
			// An empty result becomes a zero-length array rather than null, so getCount reports 0.
			Source = new ShoppingListItem[0];
		}
		return output;
	}
	
	public void setSource(ShoppingListItem[] items) {
		Source = items;
	}
	
	public ShoppingListItem getSelectedItem(){
		return this.selectedItem;
	}
	
	public void setSelectedItem(ShoppingListItem item){
		this.selectedItem = item;
	}
	
	@Override
	public int getCount() {
		if(Source != null) return Source.length;
		return 0;
	}

	@Override
	public ShoppingListItem getItem(int position) {
		return Utilities.getItemAtIndex(Source, position);
	}

	@Override
	public long getItemId(int position) {
		long out = 0;
		ShoppingListItem item = getItem(position);
        if(item != null) { out = item.getItemID(); }
        return out;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder holder = null;
		ShoppingListItem item = getItem(position);
		try {
			if (row == null) {
				row = layoutInflater.inflate(R.layout.managelist_item, null);
				holder = new ViewHolder();
				holder.checkBox =(CheckBox)row.findViewById(R.id.managelist_item_chk_isHighlighted);
				holder.name = (TextView)row.findViewById(R.id.managelist_item_txt_itemname);
				holder.image = (ImageButton)row.findViewById(R.id.managelist_item_ib_itemImage);
				
				row.setTag(holder);
			} else {
				holder = (ViewHolder) row.getTag();
			}
			// With no item at this position the row is returned with whatever it showed before.
			if (item != null) {
				holder.position = position;
				holder.item = item;
				holder.name.setText(item.getDescription());
				// The placeholder is used while loading or when there is no image.
				ImageUtilities.loadImage(item.getImageUrl(), holder.image, R.drawable.no_image_recipe, context); 
				holder.image.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v){
						NumberPickerDialog d;
						d = new NumberPickerDialog(context, 50, 5);
						d.show();
					}
				});
				// Both views carry the holder so the shared listeners below can find the row's
				// item.
				holder.checkBox.setTag(holder); 
				holder.name.setTag(holder);
				// The previous listener is cleared first, so showCheckedState's setChecked on a
				// recycled row does not fire it.
				holder.checkBox.setOnCheckedChangeListener(null);
				showCheckedState(holder); 
				
				row.setLongClickable(true);
				row.setClickable(true);
				holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						ViewHolder holder = (ViewHolder)buttonView.getTag();
                        // Recorded before the outside listener runs so it can read
                        // getSelectedItem.
                        selectedItem = holder.item;
						// The tap is the item's new checked state, which showCheckedState shows.
						holder.item.setChecked(isChecked);
						showCheckedState(holder);
						if(ShoppingListItemAdapter.this.OnItemChecked != null) ShoppingListItemAdapter.this.OnItemChecked.onCheckedChanged(buttonView, isChecked);
						
					}
				});

				holder.name.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ViewHolder holder = (ViewHolder)v.getTag();
                        // Set before OnItemClicked runs so the handler can read getSelectedItem.
                        selectedItem = holder.item;
						if(ShoppingListItemAdapter.this.OnItemClicked != null) ShoppingListItemAdapter.this.OnItemClicked.onClick(v);
					}
				});
				if(increase != null){
				}
				if(decrease != null){
				}
				
			}
		} catch (Exception ex) {
			Utilities.LogMessage(ex);
		}
		
		return row;
	}

	/**
	 * Reads the checked state from the holder's item but writes isSelected to the item at
	 * holder.position; these are the same object while the array is unchanged. The strike-through
	 * is added with OR and removed with AND-NOT, so other paint flags survive.
	 */
	private void showCheckedState(ViewHolder holder) {
		boolean isChecked = holder.item.getChecked();
		ShoppingListItem item = getItem(holder.position);
		if (item != null) {
			item.setIsSelected(isChecked);
			holder.checkBox.setChecked(isChecked);
			if (isChecked) {
				holder.name.setPaintFlags(holder.name.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			} else {
				holder.name.setPaintFlags(holder.name.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
			}
		}
	}
	
	
	/**
	 * Cached row views; position is the index last bound, used by showCheckedState to look the
	 * item up again.
	 */
	public static class ViewHolder {
        CheckBox checkBox;
        TextView name;
        public ShoppingListItem item;
        ImageButton image;
        public String imageUrl;
        ImageUpdaterAsyncTask imgUpdater;
        int position;
        
    }

	

}
