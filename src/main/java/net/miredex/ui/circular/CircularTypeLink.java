package net.miredex.ui.circular;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.miredex.FestivalFoods.R;
import net.miredex.utilities.images.ImageUtilities;

/**
 * One row of the circular list: a circular type of the store, or (with no type ID) all circular
 * items. A click opens the type's items in CircularItemDisplay; a row without items ignores it.
 */
public class CircularTypeLink implements View.OnClickListener {

	/**
	 * Null for the all-items row. No CircularTypeID extra is then sent, so CircularItemDisplay
	 * shows every type.
	 */
	private Integer circularTypeID;
	private String circularType;
	private String smallImageUrl;
	/**
	 * A row with fewer than one item does not open on click.
	 */
	private int itemCount;
	/**
	 * 0 means unset, and the type name is shown instead.
	 */
	private int titleTextID;

	/**
	 * Starts with a null type ID and zero items, so clicks are ignored until setItemCount gives a
	 * positive count.
	 */
	public CircularTypeLink() {
	}

	public CircularTypeLink(Integer circularTypeID, String circularType, String smallImageUrl,
			int itemCount) {
		this.circularTypeID = circularTypeID;
		this.circularType = circularType;
		this.smallImageUrl = smallImageUrl;
		this.itemCount = itemCount;
	}

	/**
	 * Null for the "all circular items" row.
	 */
	public Integer getCircularTypeID() {
		return circularTypeID;
	}

	/**
	 * A string resource shown as the title instead of the type name.
	 */
	public void setTitleTextID(int titleTextID) {
		this.titleTextID = titleTextID;
	}

	public void setItemCount(int itemCount) {
		this.itemCount = itemCount;
	}

	/**
	 * The type's thumbnail, or the circular icon when it has no image.
	 */
	public void loadImage(ImageView iv) {
		ImageUtilities.loadImage(smallImageUrl, iv, R.drawable.gocircular, iv.getContext());
	}

	public void loadText(TextView tv) {
		if (titleTextID != 0)
			tv.setText(titleTextID);
		else
			tv.setText(circularType);
	}

	/**
	 * Starts CircularItemDisplay with the same extras as CircularDisplay's single-circular
	 * redirect. The row's context is not an Activity (the adapter is built with the base
	 * context), so the intent needs FLAG_ACTIVITY_NEW_TASK.
	 */
	public void onClick(View v) {
		if (itemCount < 1)
			return;

		Context context = v.getContext();
		// No StoreID extra is sent, so CircularItemDisplay falls back to the current store.
		Intent circularItemDisplayIntent = new Intent(context, CircularItemDisplay.class);
		if (circularTypeID != null)
			circularItemDisplayIntent.putExtra("CircularTypeID", circularTypeID);
		circularItemDisplayIntent.putExtra("CircularDisplayType",
				titleTextID != 0 ? context.getString(titleTextID) : circularType);
		circularItemDisplayIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(circularItemDisplayIntent);
	}
}
