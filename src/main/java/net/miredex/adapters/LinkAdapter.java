package net.miredex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import net.miredex.FestivalFoods.R;
import net.miredex.ui.Link;
import net.miredex.utilities.Utilities;

/**
 * A simple adapter that provides methods to decide what to display for a {@link Link} item.
 */
public class LinkAdapter extends BaseAdapter {
    /**
     * Caches the views of one row so that a recycled row does not look them up again.
     */
    private static class ViewHolder {
        public ImageView img_icon;
        public TextView tv_title;
        public TextView tv_itemCount;
    }

    private Link[] links;
    private LayoutInflater layoutInflater;
    private int layoutId;
    private Context context;

    /**
     * Creates a new Link adapter.
     * @param links an array of {@link Link}s to display in the {@link android.widget.ListView}.
     * @param layoutId the ID of the layout to use when inflating the {@link android.view.View} that will
     *                 be used to display the {@link Link} in the {@link android.widget.ListView}
     * @param context the {@link android.content.Context} of the parent {@link android.widget.ListView}.
     */
    public LinkAdapter(Link[] links, int layoutId, Context context) {
        this.links = links;
        this.layoutId = layoutId;
        this.layoutInflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * Gets the number of {@link Link} items in the {@link android.widget.ListView}.
     */
    @Override
    public int getCount() {
        int count = 0;

        if (Utilities.hasData(links)) {
            count = links.length;
        }

        return count;
    }

    /**
     * Adds a new {@link Link} to the {@link android.widget.ListView}.
     * @param link the new {@link Link} to add to the {@link android.widget.ListView}.
     */
    public void addItem(Link link) {
        // Copies into an array one slot longer, then sorts the whole array by sort order. The
        // array is not sorted until this method runs, so the constructor's order is kept until the
        // first add. A null sort order throws when the items are compared.
        Link[] oldLinks = links.clone();

        // Define what order the items should be sorted once added.
        Comparator<Link> compare = new Comparator<Link>() {
            @Override
            public int compare(Link arg0, Link arg1) {
                Integer order0 = arg0.getSortOrder();
                Integer order1 = arg1.getSortOrder();

                return order0.compareTo(order1);
            }
        };

        // With three existing links the new array has four slots, and the new link goes into index
        // 3 before sorting.
        links = new Link[oldLinks.length + 1];

        for (int i = 0 ; i < oldLinks.length; i++) {
            links[i] = oldLinks[i];
        }

        links[oldLinks.length] = link;

        // Sort the new array.
        Arrays.sort(links, compare);
    }

    /**
     * Finds the {@link Link}s with the given textId and removes them from the {@link android.widget.ListView}.
     * @param textId identifies the {@link Link}s to remove.
     */
    public void removeItem(int textId) {
        ArrayList<Link> unchangedLinks = new ArrayList<Link>();

        // Keep every link that does not match the given textId.
        for (int i = 0; i < links.length; i++) {
            Link currentLink = links[i];

            if (textId != currentLink.getTextId()) {
                unchangedLinks.add(links[i]);
            }
        }

        // Perform the actual deletion.
        links = new Link[unchangedLinks.size()];
        links = unchangedLinks.toArray(links);
    }

    /**
     * Gets the {@link Link} at the current index in the {@link android.widget.ListView}.
     */
    @Override
    public Link getItem(int position) {
        return Utilities.getItemAtIndex(links, position);
    }

    /**
     * Uses the position as the ID of the {@link Link} in the {@link android.widget.ListView}.
     */
    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids change whenever links are added or removed.
        return position;
    }

    /**
     * Gets the {@link android.view.View} to be displayed in the {@link android.widget.ListView} for the given
     * {@link Link} or creates it if necessary.
     * @param position the index of the desired {@link Link} from the {@link android.widget.ListView}.
     * @param convertView the {@link android.view.View} to re-use if one has already been created.
     * @param parent the {@link android.widget.ListView} to parent the new {@link android.view.View}.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Grab the current object to work with it.
        Link theLink = getItem(position);

        // A position with no link returns convertView unchanged, which may be null.
        if (theLink != null) {
            ViewHolder holder;

            // If this is a new item, create a view holder.
            if (convertView == null) {
                convertView = layoutInflater.inflate(layoutId, null);

                holder = new ViewHolder();

                // Load up the display elements as layout variables.
                holder.img_icon = (ImageView) convertView.findViewById(R.id.linkitem_img_icon);
                holder.tv_title = (TextView) convertView.findViewById(R.id.linkitem_tv_title);
                holder.tv_itemCount = (TextView) convertView.findViewById(R.id.linkitem_tv_alertCount);

                convertView.setTag(holder);
            } else {
                // Don't recreate the view holder and simply update any display elements that changed.
                holder = (ViewHolder) convertView.getTag();
            }

            if (holder != null) {
                // Load the image if it is set to display.
                if (theLink.getDrawableId() > 0) {
                    holder.img_icon.setImageResource(theLink.getDrawableId());
                    int animationid = theLink.getAnimation(Link.AnimationType.ImageView);

                    if (animationid > 0) {
                        // If necessary, set the animation to be used with this element.
                        Animation animation = AnimationUtils.loadAnimation(this.context, animationid);
                        holder.img_icon.startAnimation(animation);
                    }

                    holder.img_icon.setVisibility(View.VISIBLE);
                } else {
                    holder.img_icon.setVisibility(View.INVISIBLE);
                }

                // Set the text for this item if it is set to display.
                if (theLink.getTextId() > 0) {
                    int animationid = theLink.getAnimation(Link.AnimationType.TextView);

                    if (animationid > 0) {
                        // If necessary, set the animation to be used with this element.
                        Animation animation = AnimationUtils.loadAnimation(this.context, animationid);
                        holder.tv_title.startAnimation(animation);
                    }

                    holder.tv_title.setText(theLink.getTextId());
                } else {
                    holder.tv_title.setText("");
                }

                // If there is a valid alert count set it to be shown or hide it.
                if (theLink.getAlertCount() > 0) {
                    int animationid = theLink.getAnimation(Link.AnimationType.AlertCount);
                    holder.tv_itemCount.setText(Integer.toString(theLink.getAlertCount()));

                    if (animationid > 0) {
                        Animation animation = AnimationUtils.loadAnimation(this.context, animationid);
                        holder.tv_itemCount.startAnimation(animation);
                    }

                    holder.tv_itemCount.setVisibility(View.VISIBLE);
                } else {
                    holder.tv_itemCount.setVisibility(View.INVISIBLE);
                }
            }
        }

        return convertView;
    }
}
