/*
 * Loads a bitmap for a URL off the UI thread and shows it in an ImageView. The constructor fetches
 * the shared ImageCache for the given Context, and onPreExecute may show a progress dialog.
 * doInBackground tries the cache and then an HTTP download, stores any decoded image back in the
 * cache, and scales it when a maximum size is set. onPostExecute closes the dialog and applies the
 * bitmap, visibility and optional matrix. The Image field carries the result from the background
 * thread to the UI thread, and url is cleared once a load attempt ends.
 */
package net.miredex.utilities.images;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import net.miredex.utilities.Utilities;

public class ImageUpdaterAsyncTask extends AsyncTask<Context, Context, Void> {

    private String url;
    protected ImageView imageView;
    protected int maxHeight = 0;
    protected int maxWidth = 0;
    /**
     * Written in doInBackground and read in onPostExecute; if it is already non-null before
     * execution, the download loop is skipped.
     */
    protected Bitmap Image;
    /**
     * Null when the manager returned no cache; every cache access checks for that.
     */
    protected ImageCache Cache;
    private ProgressDialog loadingDialog;
    protected boolean displayLoadingProgressBar = false;
    protected Matrix matrix;
    /**
     * Caps the passes of the download loop; every pass counts, whether the miss came from a failed
     * connection or a failed decode.
     */
    private static int MAX_RETRIES = 2;

    private Context progressDialogContext;


    /**
     * The cache is fetched here, on the calling thread; a null Context leaves Cache null, and the
     * task then works without caching.
     */
    public ImageUpdaterAsyncTask(String imageurl,ImageView imageview, Context c){
        this.url = imageurl;
        this.imageView = imageview;
        this.Cache = ImageCacheManager.getImageCache(c);
    }

    @Override
    protected void onPreExecute() {
        this.displayLoadingProgress();
    }


    @Override
    protected Void doInBackground(Context... arg0) {

        if(!Utilities.isNullOrEmpty(this.url)){


            try {
            int Retries = 0;
            InputStream is;

            // Each pass rechecks the cache before downloading, so with MAX_RETRIES at 2 a URL that
            // fails twice ends with Image still null.
            while(Image == null && Retries < MAX_RETRIES){
                Retries++;

				if(this.Cache != null){
					Image = this.Cache.get(url);
				}

                if(Image == null){
                    is = getImageStream();

                    if(is != null){
                        // Wrapped so that any skip during decoding falls back to reading a byte
                        // when the underlying skip returns 0.
                        FlushedInputStream bis = new FlushedInputStream(is);

                        BitmapFactory.Options opts = new BitmapFactory.Options();

                        Image = BitmapFactory.decodeStream(bis, null, opts);
                        // Closing the wrapper also closes the connection's stream it wraps.
                        bis.close();

                        if(Image != null){
                            Utilities.LogMessage("ImageUpdaterAsyncTask", "Image Cached.  URL: " + url);

                            if(this.Cache != null){
                                this.Cache.put(url, Image);
                            }

                        } else if(Retries ==  MAX_RETRIES){
                            Utilities.LogMessage("ImageUpdaterAsync failed to download " + url + " after " + MAX_RETRIES + " tries.");
                        }

                    }
                }


            }

            if(Image != null){
                // Runs only when a limit is positive; for example, width 400, height 200, maxWidth
                // 100 and maxHeight 0 give factor 0.25 and a 100x50 result, and factors above 1
                // enlarge smaller images.
                if( this.getSize()> 0){
                    int scaledHeight = this.getScaledHeight(Image.getHeight(), Image.getWidth());
                    int scaledWidth = this.getScaledWidth(Image.getHeight(), Image.getWidth());
                    Image = Bitmap.createScaledBitmap(Image, scaledWidth, scaledHeight, true);
                }

            }
            } catch( Exception ex){
                Utilities.LogMessage(ex);
            } finally{
                // After this, getUrl returns null, so ImageUtilities sees no URL match and starts
                // a new task on the next load.
                url = null;
            }
        }
        return null;

    }
    /**
     * Stream wrapper whose skip keeps going until n bytes are skipped or the stream ends.
     */
    static class FlushedInputStream extends FilterInputStream {
        public FlushedInputStream(InputStream inputStream) {
            super(inputStream);
        }


        @Override
        public long skip(long n) throws IOException {
            long totalBytesSkipped = 0L;
            while (totalBytesSkipped < n) {
                long bytesSkipped = in.skip(n - totalBytesSkipped);
                // A zero skip says nothing about end of stream, so one byte is read: -1 stops the
                // loop, and any other value counts as one skipped byte.
                if (bytesSkipped == 0L) {
                    int b = read();
                    if (b < 0) {
                        break;
                    } else {
                        bytesSkipped = 1; // we read one byte
                    }
                }
                totalBytesSkipped += bytesSkipped;
            }
            // Less than n only when the stream ended first.
            return totalBytesSkipped;
        }
    }

    @Override
    public void onPostExecute(Void v){
        // The dialog is closed whether or not an image came.
        this.stopLoadingProgress();
        // A failed load leaves the view's bitmap and visibility as they were.
        if(Image != null){
            if(imageView != null){
                imageView.setImageBitmap(Image);
                imageView.setVisibility(View.VISIBLE);

                if(matrix != null){
                    imageView.setImageMatrix(matrix);
                }

            }
        }
    }

    public String getUrl(){
        return this.url;
    }

    public int getMaxHeight() {
        return  this.maxHeight;
    }


    public void setMaxHeight(int value) {
        this.maxHeight = value;
    }


    /**
     * Scaling in doInBackground runs only when this is positive, that is, when at least one limit
     * is above zero.
     */
    public int getSize() {
                return Math.max(this.maxHeight, this.maxWidth);
    }


    /**
     * Sets both limits, fitting the image in a square: a 300x150 image with size 100 takes the
     * smaller factor, 100/300, and becomes 100x50.
     */
    public void setSize(int value)  {
        this.maxHeight = value;
        this.maxWidth = value;
    }


    public int getMaxWidth(){
        return  this.maxWidth;
    }

    public void setMaxWidth(int value){
        this.maxWidth = value;
    }

    public Matrix getMatrix(){
        return this.matrix;
    }

    public void setMatrix(Matrix value){
        this.matrix = value;
    }

    public void setDisplayLoadingProgress(boolean value) {
        this.displayLoadingProgressBar = value;
    }

    public void setLoadingDialogContext(Context context){
        this.progressDialogContext = context;
    }
    public boolean getDisplayLoadingProgress(){
        return this.displayLoadingProgressBar;
    }


    /**
     * The dialog is created in progressDialogContext, which setLoadingDialogContext supplies
     * before execution.
     */
    protected void displayLoadingProgress(){
    if (this.displayLoadingProgressBar){
                this.loadingDialog = ProgressDialog.show(this.progressDialogContext, "", "Loading, Please wait ...", false);
    }

}
    /**
     * loadingDialog stays null unless a dialog was shown, so this does nothing when the flag was
     * off.
     */
    protected void stopLoadingProgress() {
    if( this.loadingDialog != null){
                this.loadingDialog.cancel();
    }

}
    /**
     * Takes the smaller of maxWidth/width and maxHeight/height over the positive limits, or 1 when
     * neither is set, so the aspect ratio is kept and both limits are met; for example, height
     * 200, width 400, maxWidth 100 and maxHeight 80 give min(0.25, 0.4) = 0.25.
     */
    protected double getScaleFactor(int height, int width){
		double maxWidthMultiple = 0;
		double maxHeightMultiple = 0;
		double multiple = 0 ;

		if( this.maxWidth > 0){
			maxWidthMultiple = (double) this.maxWidth / (double) width;
			multiple = maxWidthMultiple;
		}

		if( this.maxHeight > 0){
			maxHeightMultiple =(double) this.maxHeight / (double) height;
			// A multiple of 0 here means no width limit was set, so the height factor is used
			// alone.
			if(maxHeightMultiple < multiple || multiple == 0){
				multiple = maxHeightMultiple;
			}
		}

		if(multiple == 0){
			multiple = 1;
		}

		return multiple;
	}

	/**
	 * Arguments are height first, then width, in the same order as getScaleFactor.
	 */
	protected int getScaledHeight(int height, int width){
		return (int) Math.round(height * this.getScaleFactor(height, width));
	}

	protected int getScaledWidth(int height, int width){
        return (int) Math.round(width * this.getScaleFactor(height, width));
	}


    /**
     * Returns the body stream only for a 200 response; a malformed URL, any other status, a
     * connection that is not an HttpURLConnection (the cast throws) or any other exception gives
     * null.
     */
    protected InputStream getImageStream(){

        InputStream is = null;

        URL iurl = null;

        try{
            iurl = new URL(this.url);
        } catch (Exception ex){
            Utilities.LogMessage(ex);
            return null;
        }
        try{
            URLConnection conn= iurl.openConnection();
            HttpURLConnection httpConn = (HttpURLConnection)conn;

            if(httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                is = httpConn.getInputStream();
            } else {
                // The connection is released on any other status; on success it stays open until
                // the caller closes the stream.
                httpConn.disconnect();
            }

            return is;
        } catch(Exception ex){
            Utilities.LogMessage(ex);
            return null;
        }
    }

}
