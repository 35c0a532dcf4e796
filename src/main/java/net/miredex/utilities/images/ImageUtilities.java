/*
 * Fills an ImageView either from a drawable resource id or from a URL by starting an
 * ImageUpdaterAsyncTask. The task is kept as the view's tag, so a later call for the same view can
 * cancel an unfinished task for another URL. When the tagged task already holds the same URL, no
 * new task is started.
 */
package net.miredex.utilities.images;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import net.miredex.utilities.Utilities;

public class ImageUtilities {

    /**
     * Ids of 0 or below are ignored and the view is left unchanged.
     */
    public static void loadImage(int imageResourceID, ImageView imageView){
        if (imageView != null){
            if(imageResourceID > 0){
                imageView.setImageResource(imageResourceID);
            }
        }
    }

    public static void loadImage(String imageurl, ImageView imageView, Context context){
        loadImage(imageurl, imageView, 0,context);
    }


    /**
     * imageResourceID is the fallback when the URL is null, empty or the text "null"; without a
     * positive id the view is made invisible instead.
     */
    public static void loadImage(String imageurl, ImageView imageView, int imageResourceID, Context context) {

        try {

            Utilities.LogMessage("ImageUtilities", "Attempting to load image:" + imageurl);



            if (imageView == null){
                Utilities.LogMessage("ImageUtilities", "imageView is null");
                return;
            } else if (Utilities.isNullOrEmpty(imageurl) || imageurl.equals("null")){
                Utilities.LogMessage("ImageUtilities", "imageurl is null/empty/'null'");

                if(imageResourceID > 0){
                    imageView.setImageResource(imageResourceID);
                    return;
                } else{
                    imageView.setVisibility(View.INVISIBLE);
                }
            }

            // Any tag that is not an ImageUpdaterAsyncTask throws ClassCastException, which the
            // catch below logs.
            ImageUpdaterAsyncTask iutask = (ImageUpdaterAsyncTask)imageView.getTag();

            if(iutask != null){
                // URLs are compared with !=, so only the very same String instance counts as a
                // match.
                if((iutask.getStatus()!= AsyncTask.Status.FINISHED) && (imageurl != iutask.getUrl())){
                    Utilities.LogMessage("ImageUtilities", "imageudater cancelled");
                    iutask.cancel(true);
                }
            }

            // A null, empty or "null" URL starts no task.
            if(!Utilities.isNullOrEmpty(imageurl) && !imageurl.equals("null")){
                // A task whose load has ended has its url cleared to null, so reloading a view
                // after that starts a fresh task.
                if(iutask == null || iutask.getUrl() != imageurl){
                    iutask = new ImageUpdaterAsyncTask(imageurl,imageView,context);

                    // Cleared so the old picture is not shown while the new task loads.
                    imageView.setImageBitmap(null);

                    // The task runs with the given context, or else with the view's own.
                    if (context != null){
                        iutask.execute(context);
                    }  else {
                        iutask.execute(imageView.getContext());
                    }

                    imageView.setTag(iutask);
                }
            } else if(imageResourceID > 0) {
                imageView.setImageResource(imageResourceID);
            }

        } catch (Exception e) {
            Utilities.LogMessage("Error Loading Image");
            Utilities.LogMessage(e);
        }

    }
}
