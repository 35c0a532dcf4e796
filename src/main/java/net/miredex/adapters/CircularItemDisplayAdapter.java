/*
 * Shows circular items as rows with an icon, name, description, price and an add-to-list button
 * whose label and row background reflect whether the item is already in the bound shopping list.
 * Icons load asynchronously through ImageUpdaterAsyncTask, and the running task is kept in the
 * row's holder so a recycled row can cancel it. Tapping the button flips the row's state, records
 * the item and its new state in adapter fields, then calls the optional onItemClicked listener,
 * which can read them back through getSelectedItem and getSelectedItemIsSelected. The item list
 * and shopping list must be set before the widget asks for rows, as getCount and getView use them
 * directly.
 */
package net.miredex.adapters;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import net.miredex.FestivalFoods.R;
import net.miredex.entities.circular.CircularItem;
import net.miredex.entities.shoppinglist.ShoppingList;
import net.miredex.utilities.Utilities;
import net.miredex.utilities.images.ImageUpdaterAsyncTask;

public class CircularItemDisplayAdapter extends BaseAdapter implements AbsListView.OnScrollListener {

    public View.OnClickListener onItemClicked = null;
    private LayoutInflater layoutInflater;
	private List<CircularItem> elements;
	private final Context context;
	private ShoppingList shoppingList;
	/**
	 * Both colors are resolved once in the constructor: main_background for rows not in the list,
	 * primary for rows that are.
	 */
	private final int defaultBackgroundColor;
	private final int inListBackground;
	/**
	 * The last item whose button was tapped and its state after that tap; both stay null until the
	 * first tap.
	 */
	private CircularItem currentItem;
	private Boolean currentItemIsSelected;

	/**
	 * Per-row state attached to the row view as its tag; the add button carries the same holder as
	 * its tag, so the click handler can find the row's item without knowing the position.
	 */
	public static class ViewHolder {   
        public Thread thread;
	 	public ImageView icon;
        public ImageUpdaterAsyncTask imgUpdater;
	 	public TextView name;
	 	public TextView description;
	 	public TextView price;
	 	public Button addToList;
	 	public CircularItem item;
	 	public boolean isSelected;
	 	public String imageUrl;
    }

	public CircularItemDisplayAdapter(Context c) {
		context = c;
		layoutInflater = LayoutInflater.from(c);
        defaultBackgroundColor = context.getResources().getColor(R.color.main_background);
        inListBackground = context.getResources().getColor(R.color.primary);
	}
	
	public CircularItemDisplayAdapter(Context c, List<CircularItem> items, ShoppingList list) {
		elements = items;
		context = c;
		shoppingList = list;
		layoutInflater = LayoutInflater.from(c);
        defaultBackgroundColor = context.getResources().getColor(R.color.main_background);
        inListBackground = context.getResources().getColor(R.color.primary);
	}

    public CircularItemDisplayAdapter(Context c, List<CircularItem> items, ShoppingList list, View.OnClickListener onClick) {
        elements = items;
        context = c;
        shoppingList = list;
        onItemClicked = onClick;
        layoutInflater = LayoutInflater.from(c);
        defaultBackgroundColor = context.getResources().getColor(R.color.main_background);
        inListBackground = context.getResources().getColor(R.color.primary);
    }
	
	public void setItems(List<CircularItem> items) {
		elements = items;
	}
	
	public void setShoppingList(ShoppingList list) {
		shoppingList = list;
	}
	
	public int getCount() {
		return elements.size();
	}

	public Object getItem(int i) {
		return elements.get(i);
	}

	/**
	 * The position itself serves as the ID, so IDs move with the items when the list contents
	 * shift.
	 */
	public long getItemId(int i) {
		return i;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        CircularItem ci = elements.get(position);
        try {
            // A recycled row is reused only if it carries a holder; otherwise a fresh row is
            // inflated below.
            if (convertView != null) {
                if (convertView.getTag() != null) {
                    holder = (ViewHolder) convertView.getTag();
                    // A pending image load is cancelled here only when the item at this position
                    // is null.
                    if (ci == null && holder.imgUpdater != null && holder.imgUpdater.getStatus() != AsyncTask.Status.FINISHED) {
                        holder.imgUpdater.cancel(true);
                    }
                }
            }

            if (holder == null) {
                convertView = layoutInflater.inflate(R.layout.circularitemdisplay_item, null);
                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.circularitemdisplay_item_img_circularitemicon);
                holder.name = (TextView) convertView.findViewById(R.id.circularitemdisplay_item_txt_name);
                holder.description = (TextView) convertView.findViewById(R.id.circularitemdisplay_item_txt_description);
                holder.price = (TextView) convertView.findViewById(R.id.circularitemdisplay_item_txt_price);
                holder.addToList = (Button) convertView.findViewById(R.id.circularitemdisplay_item_btn_addToList);
                convertView.setTag(holder);
            }

            holder.name.setText(ci.getName());
            holder.description.setText(ci.getDescription());
            holder.price.setText(ci.getPriceString());
            holder.item = ci;
            // Selection is derived from the shopping list on every bind, so a recycled row does
            // not carry over the previous item's state.
            holder.isSelected = shoppingList.findItem(holder.item) == null ? false : true;

            // only reload the image when the recycled row showed a different one
            if (holder.imageUrl != ci.getSmallImageUrl()) {
                if (holder.imgUpdater != null && holder.imgUpdater.getStatus() != AsyncTask.Status.FINISHED) {
                    holder.imgUpdater.cancel(true);
                }

                holder.imageUrl = ci.getSmallImageUrl();
                // The icon is blanked and hidden before the new load starts, so a recycled row
                // does not show the old item's picture in the meantime.
                holder.icon.setImageBitmap(null);
                holder.icon.setVisibility(View.INVISIBLE);

                holder.imgUpdater = new ImageUpdaterAsyncTask(ci.getSmallImageUrl(), holder.icon, context);
                holder.imgUpdater.execute(context);
            }

            holder.addToList.setTag(holder);
            setDisplay(holder);

            // A new listener is attached on each bind; it reads the holder from the tapped view's
            // tag rather than using this call's holder, so it acts on whatever item the row shows
            // at tap time.
            holder.addToList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewHolder holder = (ViewHolder) v.getTag();
                    currentItem = holder.item;
                    // Toggling changes only the row's display and the adapter's recorded
                    // selection; the shopping list itself is not touched here.
                    holder.isSelected = !holder.isSelected;
                    currentItemIsSelected = holder.isSelected;
                    setDisplay(holder);
                    v.setTag(holder);
                    if(onItemClicked != null)
                        onItemClicked.onClick(v);
                }
            });
        } catch(Exception ex) {
            Utilities.LogMessage(ex);
        }
		return convertView;
	}

    /**
     * Example: isSelected true gives the label "In List" and the primary color on the button's
     * parent layout; false gives "Add To List" and main_background. The parent must be a
     * RelativeLayout, or the cast throws.
     */
    private void setDisplay(ViewHolder holder) {
        String text = "";
        if (holder.isSelected == true) {
            text = "In List";
        } else {
            text = "Add To List";
        }
        holder.addToList.setText(text);
        RelativeLayout layout = (RelativeLayout) holder.addToList.getParent();

        if(layout != null)
        {
            layout.setBackgroundColor(holder.isSelected ? inListBackground : defaultBackgroundColor);
            layout.refreshDrawableState();
        }
    }

	/**
	 * Both scroll callbacks are empty, so scrolling triggers no work in this adapter.
	 */
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
	}
	
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

    public CircularItem getSelectedItem() {
        return currentItem;
    }

    public Boolean getSelectedItemIsSelected() {
        return currentItemIsSelected;
    }
}
