/*
 * Builds an expandable list of circular items grouped by source groups (categories or brands),
 * loading one group at a time on background tasks as the user scrolls. While loading is
 * unfinished, getGroupCount reports one extra position; getGroupView draws a shared loading row
 * there and starts LoadNextGroup. That task takes the next source group through
 * getNextSourceGroup, fills it off the UI thread, adds it to groups if it has items, and starts
 * the next load until the source list is used up. Child rows show an item's text, an image loaded
 * by its own task and an add-to-list button whose state comes from the shopping list. A click
 * records the item and its new state for getSelectedItem and getSelectedItemIsSelected, then calls
 * OnItemClick.
 */
package net.miredex.adapters;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.miredex.FestivalFoods.R;
import net.miredex.entities.Brand;
import net.miredex.entities.IGroup;
import net.miredex.entities.category.Category;
import net.miredex.entities.circular.BrandCircularItems;
import net.miredex.entities.circular.CategoryCircularItems;
import net.miredex.entities.circular.CircularItem;
import net.miredex.entities.circular.CircularItemGroup;
import net.miredex.entities.circular.StoreCircularSummary;
import net.miredex.entities.shoppinglist.ShoppingList;
import net.miredex.utilities.Utilities;
import net.miredex.utilities.images.ImageUpdaterAsyncTask;

/**
 * Loads and provides display functionality for a list of {@link CircularItem}s organized by a group.
 */
public class GroupedCircularItemAdapter extends BaseExpandableListAdapter {
    /**
     * Cached row views plus the bound item, its image task and URL, and whether the item is in the
     * shopping list; stored as the row's tag so recycled rows skip findViewById.
     */
    public static class ViewHolder {
        public CircularItem item;
        public Button addToList;
        public TextView price;
        public TextView name;
        public TextView description;
        public ImageView icon;
        public ImageUpdaterAsyncTask imgUpdater;
        public String imageUrl;
        public Thread thread;
        public boolean isSelected;
    }

    /**
     * Only groups that loaded with at least one item, in load order; group positions index
     * straight into this list.
     */
    private List<CircularItemGroup> groups = new ArrayList<>();
    private List<IGroup> sourceGroups;
    /**
     * Becomes true in onPostExecute once index has moved past the end of sourceGroups; until then
     * getGroupCount keeps a loading position at the end.
     */
    private boolean allItemsLoaded = false;
    private boolean isLoading = false;
    /**
     * Non-null while a load task is pending; getGroupView starts a task only when this is null and
     * isLoading is false, so scrolling past the loading row doesn't start parallel loads.
     */
    private LoadNextGroup loadNextGroup;
    /**
     * One loading row, inflated once and handed out for the placeholder position only.
     */
    private View loadView;
    private final Context context;
    private LayoutInflater layoutInflater;
    /**
     * Last item whose button was clicked, and the state the click gave it; both stay at their
     * defaults until the first click.
     */
    private CircularItem currentItem;
    private boolean currentItemIsSelected = false;
    /**
     * Next position to read in sourceGroups; read and advanced only through getNextSourceGroup.
     */
    private int index = 0;
    private StoreCircularSummary storeCircularSummary;
    /**
     * Passed into each group's constructor when it is built in LoadNextGroup.
     */
    private Integer circularTypeID;
    private ShoppingList shoppingList;

    /**
     * Row background colours used by setDisplay, resolved once here instead of on every bind.
     */
    private final int defaultBackgroundColor;
    private final int inListBackground;

    public GroupedCircularItemAdapter(StoreCircularSummary circularSummary, List<IGroup> categories,
                                      Context context, ShoppingList shoppingList) {
        this.context = context;
        storeCircularSummary = circularSummary;

        sourceGroups = categories;

        this.shoppingList = shoppingList;

        layoutInflater = LayoutInflater.from(context);

        defaultBackgroundColor = context.getResources().getColor(R.color.main_background);
        inListBackground = context.getResources().getColor(R.color.primary);
    }

    /**
     * Gets the ID used to identify the type of circular to retrieve.
     */
    public Integer getCircularTypeID() {
        return circularTypeID;
    }

    /**
     * Sets the ID used to identify the type of circular to retrieve.
     * This does not change any items that have already been loaded.
     * This should be set BEFORE you load any groups in case it will be used during item retrieval.
     */
    public void setCircularTypeID(Integer circularTypeID) {
        this.circularTypeID = circularTypeID;
    }

    @Override
    public CircularItem getChild(int groupPosition, int childPosition) {
        // getGroup can give null, for example for the loading position, so this returns null there
        // instead of throwing.
        CircularItem circularItem = null;
        CircularItemGroup circularItemGroup = getGroup(groupPosition);

        if (circularItemGroup != null) {
            circularItem = circularItemGroup.getCircularItem(childPosition);
        }
        return circularItem;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Zero stands in when there is no item at this position.
        long id = 0;
        CircularItem circularItem = getChild(groupPosition, childPosition);

        if (circularItem != null) {
            id = circularItem.getCircularItemID();
        }
        return id;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        try {
            CircularItem ci = getChild(groupPosition, childPosition);

            // A recycled row whose position now has no item gets its unfinished image task
            // cancelled, so the old download doesn't keep running for a row that has nothing to
            // show.
            if (convertView != null && convertView.getTag() != null) {
                holder = (ViewHolder) convertView.getTag();

                if (ci == null && holder.imgUpdater != null) {
                    if (holder.imgUpdater.getStatus() != AsyncTask.Status.FINISHED) {
                        holder.imgUpdater.cancel(true);
                    }
                }
            }

            // New rows look up their views once and keep them in a holder set as the tag.
            if (convertView == null) {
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
            // Selection is recomputed from the shopping list on every bind, so a recycled row
            // never keeps the previous item's state.
            holder.isSelected = shoppingList.findItem(holder.item) != null;
            if (holder.imageUrl != ci.getSmallImageUrl()) {
                if (holder.imgUpdater != null) {
                    if (holder.imgUpdater.getStatus() != AsyncTask.Status.FINISHED) {
                        holder.imgUpdater.cancel(true);
                    }
                }

                // The old bitmap is cleared and the icon hidden before the new task starts, so the
                // previous item's picture isn't shown while the new one loads.
                holder.imageUrl = ci.getSmallImageUrl();
                holder.icon.setImageBitmap(null);
                holder.icon.setVisibility(View.INVISIBLE);

                holder.imgUpdater = new ImageUpdaterAsyncTask(ci.getSmallImageUrl(), holder.icon, context);
                holder.imgUpdater.execute(context);
            }

            // The listener reads the holder back from the button's tag at click time, which gives
            // the item bound most recently.
            holder.addToList.setTag(holder);

            setDisplay(holder);

            // The click flips the row's state, stores it in currentItem and currentItemIsSelected,
            // then calls OnItemClick with a null view; the handler must read the selection through
            // the getters.
            holder.addToList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewHolder holder = (ViewHolder) v.getTag();
                    currentItem = holder.item;
                    holder.isSelected = !holder.isSelected;
                    currentItemIsSelected = holder.isSelected;
                    setDisplay(holder);

                    if (OnItemClick != null) {
                        OnItemClick.onClick(null);
                    }
                }
            });
        } catch (Exception ex) {
            // Any failure while binding is logged, and whatever convertView holds at that point is
            // returned.
            Utilities.LogMessage(ex);
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The loading position has no group, so it reports no children.
        int childCount = 0;
        CircularItemGroup circularItemGroup = getGroup(groupPosition);

        if (circularItemGroup != null) {
            childCount = circularItemGroup.getCircularItemCount();
        }
        return childCount;
    }

    @Override
    public CircularItemGroup getGroup(int groupPosition) {
        return Utilities.getItemAtIndex(groups, groupPosition);
    }

    @Override
    public int getGroupCount() {
        int groupCount = 0;

        if (groups != null) {
            // Goal here is to return a count that can be used to determine if the user should load
            // another group.
            groupCount = groups.size();
        }

        // Example: with two groups loaded and more to come this returns 3, and position 2 is the
        // loading row.
        if (!allItemsLoaded) {
            ++groupCount;
        }

        return groupCount;
    }

    @Override
    public long getGroupId(int groupPosition) {
        long id = 0;
        CircularItemGroup circularItemGroup = getGroup(groupPosition);

        if (circularItemGroup != null) {
            id = circularItemGroup.getGroupID();
        }
        return id;
    }

    /**
     * Sets up the display for the group for a specific category on a circular.
     *
     * This method is called many times during display,
     * so this should be as fast as possible.
     * Don't do anything crazy here.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        CircularItemGroup circularItemGroup = getGroup(groupPosition);

        if (circularItemGroup != null) {
            // loadView comes from a different layout with no header text view, so it is never
            // reused as a header.
            if (convertView == null || convertView == loadView) {
                convertView = layoutInflater.inflate(R.layout.circularitemdisplay_groupheader, null);
            }

            String headerText = circularItemGroup.getGroupName();

            // The header's TextView is cached as the view's tag after the first lookup.
            TextView headerTextDisplay = (TextView) convertView.getTag();

            if (headerTextDisplay == null) {
                headerTextDisplay = (TextView) convertView.findViewById(R.id.circularitemdisplay_groupHeader_txt_display);
                convertView.setTag(headerTextDisplay);
            }

            headerTextDisplay.setText(headerText);
            headerTextDisplay.setTextColor(context.getResources().getColor(R.color.black));
        } else if (!allItemsLoaded && groupPosition >= groups.size()) {
            if (loadView == null) {
                loadView = layoutInflater.inflate(R.layout.list_loading_element, null);
            }

            if (convertView != loadView) {
                convertView = loadView;
            }

            if (!isLoading && loadNextGroup == null) {
                loadNextGroup = new LoadNextGroup();
                loadNextGroup.execute(context);
            }
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids come from the item and group entities, or 0 when absent.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Each run fills one group; onPostExecute chains the next run, so loading continues until the
     * source list ends even when no placeholder row is drawn again.
     */
    private class LoadNextGroup extends AsyncTask<Context, IGroup, CircularItemGroup> {
        @Override
        protected CircularItemGroup doInBackground(Context... params) {
            isLoading = true;

            CircularItemGroup group = null;
            IGroup sourceGroup = getNextSourceGroup();

            if (sourceGroup != null) {
                try {
                    // Exact class comparison, so subclasses of Category or Brand match neither
                    // branch.
                    if (sourceGroup.getClass() == Category.class) {
                        group = new CategoryCircularItems((Category) sourceGroup, storeCircularSummary,
                                circularTypeID);
                    } else if (sourceGroup.getClass() == Brand.class) {
                        group = new BrandCircularItems((Brand) sourceGroup, storeCircularSummary,
                                circularTypeID);
                    }

                    // populate runs on the background thread, so it may do blocking work.
                    group.populate(context);
                } catch (Exception ex) {
                    Utilities.logError(ex);
                }
            }

            // Null when the source list is used up or building the group failed.
            return group;
        }

        @Override
        protected void onPostExecute(CircularItemGroup circularItemsGroup) {
            // getGroupCount reads the flag, so it changes on the UI thread, before the notifications below.
            allItemsLoaded = index >= sourceGroups.size();
            // Cleared before the check below so a follow-up task can be created.
            loadNextGroup = null;

            // Groups with no items, and source groups that gave none (null), are dropped and never
            // shown as headers; loading still goes on with the next source group.
            if (circularItemsGroup != null && circularItemsGroup.getCircularItemCount() > 0) {
                groups.add(circularItemsGroup);
                isLoading = false;
                notifyDataSetChanged();
            }

            // Example: if the second of three source groups comes back empty, nothing is added and
            // the third load starts at once; after the third, the else branch clears isLoading and
            // refreshes the list to drop the loading row.
            if (!allItemsLoaded && loadNextGroup == null) {
                loadNextGroup = new LoadNextGroup();
                loadNextGroup.execute(context);
            } else {
                isLoading = false;
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Used as the onClick command for the buttons used in this adapter.
     */
    public View.OnClickListener OnItemClick;

    /**
     * Null until a button has been clicked.
     */
    public CircularItem getSelectedItem() {
        return currentItem;
    }

    public boolean getSelectedItemIsSelected() {
        return currentItemIsSelected;
    }

    /**
     * Shows "In List" or "Add To List" and colours the button's parent layout to match; the null
     * check skips the colour when the button has no parent.
     */
    private void setDisplay(ViewHolder holder) {
        String displayText;

        if (holder.isSelected) {
            displayText = "In List";
        } else {
            displayText = "Add To List";
        }

        holder.addToList.setText(displayText);

        RelativeLayout rl = (RelativeLayout)holder.addToList.getParent();

        if (rl != null) {
            rl.setBackgroundColor(holder.isSelected ? inListBackground : defaultBackgroundColor);

            rl.refreshDrawableState();
        }
    }

    /**
     * Each call takes the next source group and advances the index. The load's onPostExecute sets
     * allItemsLoaded once the index reaches the list size, so with three groups it turns true after
     * the third load. With an empty list the index passes the size, and the flag turns true after
     * the first load.
     */
    private IGroup getNextSourceGroup() {
        IGroup group;

        // The read and the increment happen under one lock, so two loads can't both take the same
        // source group.
        synchronized (sourceGroups) {
            group = Utilities.getItemAtIndex(sourceGroups, index);
            ++index;
        }

        return group;
    }
}
