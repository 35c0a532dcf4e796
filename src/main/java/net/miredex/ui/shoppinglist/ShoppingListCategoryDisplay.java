/*
 * Supplies the child rows for one named category of shopping list items, each row a checkbox, a
 * name and an image button. The constructor fixes the items once, keeping all of them or only the
 * selected or unselected ones according to DisplayType. getView binds a recycled or new row
 * through a ViewHolder. Checking a box updates the item and strikes its name through, clicking a
 * row records it as selectedItem, and tapping the image opens a quantity picker whose value is
 * then saved. Outside code hooks in through the OnItemClicked and OnItemChecked fields and can
 * read getSelectedItem afterwards.
 */
package net.miredex.ui.shoppinglist;

import android.content.Context;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.miredex.FestivalFoods.R;
import net.miredex.entities.AsyncTaskParameters;
import net.miredex.entities.shoppinglist.AddUpdateShoppingListItem;
import net.miredex.entities.shoppinglist.ShoppingListItem;
import net.miredex.ui.common.IDisplayViewElement;
import net.miredex.ui.common.NumberPickerDialog;
import net.miredex.utilities.Utilities;
import net.miredex.utilities.images.ImageUpdaterAsyncTask;

public class ShoppingListCategoryDisplay implements IDisplayViewElement
{
	private static int RESOURCE_ID = R.layout.managelist_group;
	public View.OnClickListener OnItemClicked = null;
	public CompoundButton.OnCheckedChangeListener OnItemChecked = null;
	/**
	 * Written by the row click and checkbox listeners in getView, so it holds whichever item was
	 * last clicked or toggled in any row of this category, and stays null until then.
	 */
	private ShoppingListItem selectedItem;
	
	private final String name;
	private List<ShoppingListItem> items = new ArrayList<ShoppingListItem>();
	private final Context context;
	
	public ShoppingListCategoryDisplay(String groupName, 
		ArrayList<ShoppingListItem> displayItems, DisplayType type, Context context)
	{
		this.name = groupName;
		this.context = context;
		// With DisplayAll no predicate is set, so the given list object itself is kept and later
		// changes to it show here; the other two types copy the matching items into a new list.
		this.items = displayItems;
		Predicate<ShoppingListItem> compare = null;
		
		if(type == DisplayType.DisplaySelected){
			compare = new Predicate<ShoppingListItem>() {

				@Override
				public boolean apply(ShoppingListItem item) {
					return item.getIsSelected();
				}
				
			};
		}	
		if(type == DisplayType.DisplayUnselected){
			compare = new Predicate<ShoppingListItem>() {

				@Override
				public boolean apply(ShoppingListItem item) {
					return !item.getIsSelected();
				}
				
			};
		}
		
		if(compare != null){
			// Guava's filter returns a lazy view, so its items are copied into a new ArrayList
			// that can be indexed. For example, with item A selected and item B not,
			// DisplaySelected keeps just A.
			Iterator<ShoppingListItem> iterator = Iterables.filter(items, compare).iterator();
			items = new ArrayList<ShoppingListItem>();
			while(iterator.hasNext())
				items.add(iterator.next());
		}
	}
	
	
	public enum DisplayType
	{
		DisplayAll,
		DisplaySelected,
		DisplayUnselected
	}
	
	
	@Override
	public boolean isChildSelectable() 
	{
		return false;
	}

	
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent, LayoutInflater layoutInflater)
	{
		// Returns null, so this element provides no header view of its own.
		return null;
	}


	
	@Override
	public ShoppingListItem getItem(int childPosition) 
	{
		// Positions must be from 0 to getItemCount() minus one, or List.get throws.
		return items.get(childPosition);
	}


	@Override
	public int getItemCount() 
	{
		return items.size();
	}


	@Override
	public int getItemID(int childPosition) 
	{
		ShoppingListItem child = getItem(childPosition);
		// The item's ID is narrowed to int with a cast, and a null item at the position gives 0.
		return (int) (child !=  null ? child.getItemID() : 0);
	}


	@Override
	public String getName() 
	{
		return name;
	}


	@Override
	public int getResourceId() 
	{
		return RESOURCE_ID;
	}

	
	@Override
	public View getView(int childPosition, View convertView, ViewGroup parent, LayoutInflater layoutInflater) 
	{
		ShoppingListItem item = getItem(childPosition);
		ViewHolder holder;
		
		try
		{
				// A null item is only logged; the row is still inflated or reused and returned
				// without being bound.
				if(item == null)
				{
					Utilities.LogMessage("Item at position " + childPosition + " is null");
				}
				
				if(convertView == null)
				{
					// A fresh row gets a ViewHolder stored as its tag, so later calls that reuse
					// this view skip the findViewById lookups.
					convertView = layoutInflater.inflate(R.layout.managelist_item, null);
					holder = new ViewHolder();
					holder.checkBox = (CheckBox)convertView.findViewById(R.id.managelist_item_chk_isHighlighted);
					holder.name = (TextView)convertView.findViewById(R.id.managelist_item_txt_itemname);
					holder.image = (ImageButton)convertView.findViewById(R.id.managelist_item_ib_itemImage);
					
					convertView.setTag(holder);
				}
				else
					holder = (ViewHolder)convertView.getTag();
				
				// The previous listener is cleared before showSelectedState calls setChecked.
				// Otherwise binding a recycled row would fire the old row's listener.
				holder.checkBox.setOnCheckedChangeListener(null);
				
				if(item != null)
				{
					holder.item = item;
					holder.name.setText(item.getDescription());
					setImage(holder, item);
					
					// The checkbox carries the holder as its tag, so the listener reaches the
					// row's holder and item through the button it receives.
					holder.checkBox.setTag(holder);
					showSelectedState(holder);
					convertView.setClickable(true);
					
					holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
						{
							ViewHolder holder = (ViewHolder)buttonView.getTag();
							// Checking a box stores the new state on the item and records that item as
							// selected, then restyles the row before notifying the outside listener.
							holder.item.setIsSelected(isChecked);
							selectedItem = holder.item;
							showSelectedState(holder);
							
							if(OnItemChecked != null)
								OnItemChecked.onCheckedChanged(buttonView, isChecked);
						}
					});
					
					convertView.setOnClickListener(new View.OnClickListener() 
					{
						@Override
						public void onClick(View v) 
						{
				
							// The row view's tag is the ViewHolder set at inflation, so this is
							// the item last bound to the row.
							ViewHolder holder = (ViewHolder)v.getTag();
							selectedItem = holder.item;
							
							if(OnItemClicked != null)
								OnItemClicked.onClick(v);
						}
					});
		
				}
		}
		catch(Exception e)
		{
			// Any exception while binding is logged, and the view is still returned, possibly only
			// partly bound.
			Utilities.LogMessage("Error getting child view for the Shopping List Display.");
			Utilities.LogMessage(e);
		}
		
		return convertView;
	}
	
	private void setImage(ViewHolder holder, ShoppingListItem item)
	{
		//If the ImageUrl we're handling is not the same url that is being used in this view...
		// ... we need to cancel the current imgUpdater

		if(holder.imageUrl != item.getSmallImageUrl())
		{
			// A download still running for the row's previous url is cancelled, then the old
			// bitmap is cleared and the button hidden before a new task starts for this item's
			// url.
			if(holder.imgUpdater != null && holder.imgUpdater.getStatus() != AsyncTask.Status.FINISHED)
			{
				holder.imgUpdater.cancel(true);
			}
			
			holder.imageUrl = item.getSmallImageUrl();
			
			holder.image.setImageBitmap(null);
			holder.image.setVisibility(View.INVISIBLE);
			holder.imgUpdater = new ImageUpdaterAsyncTask(item.getSmallImageUrl(), holder.image, context);
			holder.imgUpdater.execute(context);
		}
		// The item is stored on the button under a tag id, so the click listener reads the item
		// bound to the button at click time.
		holder.image.setTag(R.id.tagCircularItem_Item, item);
		holder.image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final ShoppingListItem item = (ShoppingListItem) v.getTag(R.id.tagCircularItem_Item);
				// The picker is given 50 and the item's current quantity as its arguments.
				final NumberPickerDialog dialog  = new NumberPickerDialog(v.getContext(), 50, item.getQuantity());
				dialog.setTitle("Update Quantity");
				dialog.okButtonTag = v.getTag(R.id.tagCircularItem_Item);
				dialog.onOkButtonClick = new View.OnClickListener() {
					
					@Override
					public void onClick(View view) 
					{
						// A value of zero or below is saved as 1: a picker value of 0 saves
						// quantity 1, and a value of 3 saves 3.
						int quantity = dialog.getValue() > 0 ? dialog.getValue():1;
						
						item.setQuantity(quantity);
						AsyncTaskParameters params = new AsyncTaskParameters(item, view.getContext());
						// The item, with its new quantity, and the dialog's context are wrapped
						// together and passed to AddUpdateShoppingListItem's execute.
						new AddUpdateShoppingListItem().execute(params);
					}
				};
				
				dialog.show();			
			}
		});
	}
	
	private void showSelectedState(ViewHolder holder)
	{
		// Reads the selection from the item and applies it to the checkbox and the name's paint
		// flags; writing it back to the item leaves its value unchanged.
		boolean isChecked = holder.item.getIsSelected();
		
		ShoppingListItem item = holder.item;
		
		if(item != null)
		{
			item.setIsSelected(isChecked);
			holder.checkBox.setChecked(isChecked);
			
			if(isChecked)
			{
				// OR sets only the strike-through bit, and AND with its complement clears only
				// that bit, so other paint flags on the name are kept either way.
				holder.name.setPaintFlags(holder.name.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			}
			else
			{
				holder.name.setPaintFlags(holder.name.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
			}
			
		}
	}
	
	public ShoppingListItem getSelectedItem()
	{
		return this.selectedItem;
	}
	
	/**
	 * One holder per row view, kept as the row's tag. imgUpdater and imageUrl let setImage tell
	 * whether the row already shows or is loading the item's image.
	 */
	public static class ViewHolder
	{
		CheckBox checkBox;
		public ShoppingListItem item;
		TextView name;
		ImageButton image;
		public ImageUpdaterAsyncTask imgUpdater;
		public String imageUrl;
	}

	public View.OnClickListener increase;

	public View.OnClickListener decrease;
 }
