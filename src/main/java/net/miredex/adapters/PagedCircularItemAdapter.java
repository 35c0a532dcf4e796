/*
 * Feeds a list view with circular items from a CircularDataSource that loads in groups, adding one
 * extra loading row while more items remain. getView binds item rows, starts an
 * ImageUpdaterAsyncTask when a row's image changes, and starts a background LoadItems task when
 * the loading row is shown or when the data source asks for more at a position. LoadItems can then
 * call notifyDataSetChanged so the new group appears. Tapping a row's add button flips its
 * selected state, recolours the row, records the item and its new state for the two getters, then
 * calls onItemClicked with a null view, so listeners read the getters.
 */
package net.miredex.adapters;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.miredex.FestivalFoods.R;
import net.miredex.entities.circular.CircularDataSource;
import net.miredex.entities.circular.CircularItem;
import net.miredex.entities.shoppinglist.ShoppingList;
import net.miredex.utilities.Utilities;
import net.miredex.utilities.images.ImageUpdaterAsyncTask;

public class PagedCircularItemAdapter extends BaseAdapter
{
    private CircularDataSource dataSource;
    private Context mContext;
    private LayoutInflater mInflater;
    private final int defaultBackgroundColor;
    private final int inListBackground;
    /**
     * Public hook run after each add-to-list toggle; it receives null, not the button.
     */
    public View.OnClickListener onItemClicked;
	private CircularItem currentItem;
    /**
     * Boxed, so it is null until the first toggle; getSelectedItemIsSelected passes that null
     * through.
     */
    private Boolean currentItemIsSelected;
	private ShoppingList shoppingList;

    public PagedCircularItemAdapter(Context context, CircularDataSource src, ShoppingList sList)
    {
        super();
        onItemClicked = null;
        this.dataSource = src;
        this.mContext = context;
		this.shoppingList = sList;
        this.mInflater = LayoutInflater.from(context);
        defaultBackgroundColor = mContext.getResources().getColor(R.color.main_background);
        inListBackground = mContext.getResources().getColor(R.color.primary);
    }
	
    /**
     * Example: 20 items loaded and more pending gives 21, so index 20 is the loading row; with no
     * data source the list is empty.
     */
    public int getCount()
    {
        // add one to the list if we have not loaded it all so that we can display a "load" element
        int out= 0;
        if(dataSource != null) {
        	out += dataSource.getItemCount();
            if(!dataSource.allItemsLoaded()) out ++;
        }
        return out;
    }
	
    @Override
    public CircularItem getItem(int position) {
        CircularItem output = null;
        if(dataSource != null) {
            output = dataSource.getItem(position);
        }
        return output;
    }
	
    /**
     * Positions without an item, such as the loading row, get id 0.
     */
    @Override
    public long getItemId(int position) {
        long out = 0;
        CircularItem item = getItem(position);
		if(item != null) { out = item.getCircularItemID(); }
        return out;
    }
    @Override
    public boolean hasStableIds()  {
        return true;
    }
	
    @Override
    public  View getView(int position, View convertView, ViewGroup parent)
    {
        CircularItem ci = dataSource.getItem(position);
        int itemCount = dataSource.getItemCount();
        // The row at index itemCount is the extra loading row that getCount adds.
        boolean loadingRow = position >= itemCount;
		
        ViewHolder holder = null;
        LoadItems li = null;
        try
        {
            if(convertView != null)
            {
                if(convertView.getTag() != null) {
                    holder = (ViewHolder)convertView.getTag();
                    // A recycled row that will now show no item has its unfinished image download
                    // cancelled, since the row becomes a loading element.
                    if(ci == null && holder.imgUpdater != null) {
                        if(holder.imgUpdater.getStatus() != AsyncTask.Status.FINISHED) holder.imgUpdater.cancel(true);
                    }
                }
            }
			
            if(loadingRow) {
                // Only one group load is started from the loading row at a time; a load already
                // running or a fully loaded source starts nothing.
                if(!dataSource.allItemsLoaded() && !dataSource.isLoading()) {
                    li = new LoadItems();
                    li.execute(mContext);
                }
            }
			
            if(ci == null) {
                // The loading layout gets no tag, so when it is recycled for a real item, holder
                // stays null and a fresh item row is inflated.
                convertView = mInflater.inflate(R.layout.list_loading_element, null);
            } else {
                // Holder is null when there was no recycled view or the recycled view was a
                // loading element.
                if(holder == null) {
                    convertView = mInflater.inflate(R.layout.circularitemdisplay_item, null);
                    holder = new ViewHolder();
                    holder.icon =(ImageView)convertView.findViewById(R.id.circularitemdisplay_item_img_circularitemicon);
					holder.name = (TextView)convertView.findViewById(R.id.circularitemdisplay_item_txt_name);
					holder.description =(TextView)convertView.findViewById(R.id.circularitemdisplay_item_txt_description);
					holder.price = (TextView)convertView.findViewById(R.id.circularitemdisplay_item_txt_price);
					holder.addToList = (Button)convertView.findViewById(R.id.circularitemdisplay_item_btn_addToList);
                    convertView.setTag(holder);
                }
				
				holder.name.setText(ci.getName());
				holder.description.setText(ci.getDescription());
				holder.price.setText(ci.getPriceString());
	            holder.item = ci;
                // Selection is recomputed from the shopping list on each bind, so a recycled row
                // does not carry the previous item's state.
                holder.isSelected = shoppingList.findItem(holder.item) != null;
                
                if(holder.imageUrl != ci.getSmallImageUrl())
                {
                    if(holder.imgUpdater != null) {
                        if(holder.imgUpdater.getStatus() != AsyncTask.Status.FINISHED) holder.imgUpdater.cancel(true);
                    }
                    holder.imageUrl = ci.getSmallImageUrl();
                    holder.icon.setImageBitmap(null);
                	holder.icon.setVisibility(View.INVISIBLE);
                    holder.imgUpdater = new ImageUpdaterAsyncTask(ci.getSmallImageUrl(), holder.icon, mContext);
                    holder.imgUpdater.execute(mContext);
                }
				
	            // The button carries its holder so the listener below can find the row's current
	            // item.
	            holder.addToList.setTag(holder);
                setDisplay(holder);

	            holder.addToList.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ViewHolder holder = (ViewHolder)v.getTag();
                        currentItem = holder.item;
                        // The toggle changes only the row's state and the recorded selection; it
                        // does not add to or remove from the shopping list itself.
                        holder.isSelected = !holder.isSelected;
                        currentItemIsSelected = holder.isSelected;
                        setDisplay(holder);
						if(onItemClicked != null) onItemClicked.onClick(null);
					}
                });
			}
			
        } catch(Exception ex){
            Utilities.LogMessage(ex);
            // On failure the view built so far is returned and the load-more check below is
            // skipped.
            return convertView;
        }
		
        try
        {
            // The data source decides per position whether to prefetch; the list is only refreshed
            // afterwards when this is the loading row, so prefetches from item rows load without a
            // notifyDataSetChanged.
            if(dataSource.getLoadMoreData(position))
            {
                li = new LoadItems();
                li.notifyDataSet = loadingRow;
                li.execute(mContext);
            }
        } catch(Exception ex){
            Utilities.LogMessage(ex);
        }
		
        return convertView;
    }

	/**
	 * Example: isSelected true gives "In List" on a primary-coloured row, false gives "Add To
	 * List" on the main background; the button's parent must be a RelativeLayout or the cast
	 * throws.
	 */
	private void setDisplay(ViewHolder holder) {
        String btnText = "Add To List";
        if(holder.isSelected) btnText = "In List";
        holder.addToList.setText(btnText);
        RelativeLayout layout = (RelativeLayout)holder.addToList.getParent();
        if(layout != null) {
            layout.setBackgroundColor(holder.isSelected ? inListBackground : defaultBackgroundColor);
	        layout.refreshDrawableState();
        }
	}

	/**
	 * Loads the next group off the UI thread and passes the context through to onPostExecute,
	 * which runs on the UI thread and may refresh the list.
	 */
	private class LoadItems extends AsyncTask<Context, Integer, Context> {
        public boolean notifyDataSet = true;
        @Override
        protected Context doInBackground(Context... params) {
            Context context = params[0];
            dataSource.loadNextGroup(context);
            return context;
        }
        @Override
        protected void onPostExecute(Context context) {
            if(notifyDataSet) PagedCircularItemAdapter.this.notifyDataSetChanged();
        }

    }
    /**
     * Cached row views plus per-row state: the bound item, the running image task, the URL it
     * loads and whether the item is in the list.
     */
    public static class ViewHolder
    {
        public CircularItem item;
        public ImageView icon;
        public Button addToList;
        public TextView name;
        public TextView description;
        public TextView price;
        public ImageUpdaterAsyncTask imgUpdater;
        public String imageUrl;
		public boolean isSelected;
    }

    /**
     * Item whose add button was tapped most recently; null until the first tap.
     */
    public CircularItem getSelectedItem()
    {
        return this.currentItem;
    }

    public Boolean getSelectedItemIsSelected()
    {
        return this.currentItemIsSelected;
    }
}
