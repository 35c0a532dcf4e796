/*
 * Feeds a list widget with one row per CircularTypeLink, inflating a row with an image and a
 * description text and handing both views to the link to fill. Each link also becomes its row's
 * click listener, so a tap on a row goes straight to the link object. Rows are recycled through a
 * holder stored as the view's tag, and a null list is treated as empty.
 */
package net.miredex.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.miredex.FestivalFoods.R;
import net.miredex.ui.circular.CircularTypeLink;
import net.miredex.utilities.images.ImageUpdaterAsyncTask;

public class CircularDisplayAdapter extends BaseAdapter{
	
	private List<CircularTypeLink> elements;
	private Context context;
	LayoutInflater layoutInflater;
	
    public CircularDisplayAdapter(Context c, List<CircularTypeLink> links){
        elements=links;   
        context=c;        
        layoutInflater=LayoutInflater.from(context);
    }
    
	public int getCount() {
		int count = 0;
		if(elements != null)
			count = elements.size();
		return count;
	}

	public CircularTypeLink getItem(int i) {
		CircularTypeLink link = null;
		if(elements != null)
			link = elements.get(i);
		return link;
	}

	/**
	 * Falls back to 0 when the link or its type ID is missing, so several rows can share the ID 0.
	 */
	public long getItemId(int i) {
		long itemID = 0;
		CircularTypeLink link = getItem(i);
		if(link != null && link.getCircularTypeID() != null)
			itemID = link.getCircularTypeID();
		return itemID;
	}

	/**
	 * Any exception while binding is logged and swallowed, so the method still returns whatever
	 * view was inflated or recycled, which is null if inflation itself threw.
	 */
	public View getView(int position, View convertView, ViewGroup parent){
		CircularTypeLink link =getItem(position);  	
		
		try{
			ViewHolder holder;
	        if (convertView==null){
	            convertView = layoutInflater.inflate(R.layout.circulardisplay_item, null);       
	            holder=new ViewHolder();      
	            holder.circularImage=(ImageView)convertView.findViewById(R.id.circulardisplay_item_img_circular);
	            holder.circularType=(TextView)convertView.findViewById(R.id.circulardisplay_item_txt_circularDescription);                       
	            convertView.setTag(holder);
	        }else{
	            holder=(ViewHolder)convertView.getTag();
	        }        
	       
	    	// When the link at this position is null, a recycled row keeps the previous link's
	    	// image and text, since nothing here clears them.
	    	if(link!=null){
	    		convertView.setOnClickListener(link);
	    		link.loadImage(holder.circularImage);
	    		link.loadText(holder.circularType); 
	    	}
			
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.i("Error", String.valueOf(ex.getMessage()));
		}
		return convertView;
	}
	
	static class ViewHolder{
		ImageUpdaterAsyncTask imgUpdater;
		 ImageView circularImage;
		 TextView circularType;
	 }
}
