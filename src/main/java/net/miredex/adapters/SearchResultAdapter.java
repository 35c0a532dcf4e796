/*
 * Shows an array of search results as rows of title and image, loading each image through
 * ImageUpdaterAsyncTask with a width limit of 150. One shared onClick listener, when set, is
 * attached to every bound row; getItemId uses the result's item ID and falls back to 0.
 */
package net.miredex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import net.miredex.FestivalFoods.R;
import net.miredex.entities.search.SearchResult;
import net.miredex.utilities.Utilities;
import net.miredex.utilities.images.ImageUpdaterAsyncTask;

public class SearchResultAdapter extends BaseAdapter {
	
	public SearchResultAdapter(SearchResult[] searchResults, Context c)
	{
		this.searchResults = searchResults;
		context = c;
		layoutInflater = LayoutInflater.from(context);
	}
	private final Context context;
	private SearchResult[] searchResults;
	private LayoutInflater layoutInflater;
	
	public View.OnClickListener onClick;
	private static class ViewHolder {
		public TextView tv_title;
		public ImageView img_recipe;
        public Thread imageThread;
    }
	
	@Override
	public int getCount() {
		if (searchResults != null) {
			return searchResults.length;
		}
		return 0;
	}
	@Override
	public SearchResult getItem(int position) {
		return Utilities.getItemAtIndex(searchResults, position);
	}
	@Override
	public long getItemId(int position) {
		int itemID =0;
		SearchResult item = getItem(position);
		if(item != null) itemID = item.getItemID();
		return itemID;
	}
	private int previousViewID = 0;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SearchResult searchResult = getItem(position);
		// With no result at this position, the given convertView is returned unchanged, which may
		// be null.
		if (searchResult != null) {
			ViewHolder viewHolder = null;
			// A fresh row is inflated when there is nothing to recycle or the recycled view's id
			// equals the id recorded on the previous call; otherwise its tagged holder is reused.
			if (convertView == null || convertView.getId() == previousViewID) {
				convertView = layoutInflater.inflate(R.layout.recipesearch_item, null);
				viewHolder = new ViewHolder();
				convertView.setTag(viewHolder);

				viewHolder.img_recipe = (ImageView)convertView.findViewById(R.id.recipesearchitem_img_recipe);
				viewHolder.tv_title = (TextView)convertView.findViewById(R.id.recipesearchitem_tv_title);
			} else {
				viewHolder = (ViewHolder)convertView.getTag();
			}
			
			previousViewID = convertView.getId();
			
			if (viewHolder != null) {
				Utilities.setValue(viewHolder.tv_title, searchResult.getItemName());
				// The placeholder is set before the download so a recycled row never shows the
				// previous result's image.
				if (viewHolder.img_recipe != null)
					viewHolder.img_recipe.setImageResource(R.drawable.no_image_recipe);
				if (viewHolder.imageThread != null && viewHolder.imageThread.isAlive())
	        	{
					try { viewHolder.imageThread.interrupt(); } 
					catch (Exception ex) { Utilities.LogMessage(ex); }
	        	}
				if (!Utilities.isNullOrEmpty(searchResult.getImageUrl()))
				{
					ImageUpdaterAsyncTask imageUpdater = new ImageUpdaterAsyncTask(searchResult.getImageUrl(), viewHolder.img_recipe, context);
					// The image is requested at no more than 150 in width.
					imageUpdater.setMaxWidth(150);
					imageUpdater.execute(context);
				}
			}
			
			// join on click listeners
			if(onClick != null) convertView.setOnClickListener(onClick);
		}
		return convertView;
	}
}
