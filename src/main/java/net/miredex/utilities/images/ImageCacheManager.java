/*
 * Hands out one ImageCache per Context, creating it on first request with the arguments 25 and 5
 * and keeping it in a static map keyed by the Context's hashCode. A null Context, or any exception
 * raised while looking up or creating a cache, yields null.
 */
package net.miredex.utilities.images;

import android.content.Context;

import java.util.HashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class ImageCacheManager {

    private static HashMap<Integer, ImageCache> imagecache;

	private static void initialize(){
        if(imagecache == null){
            imagecache = new HashMap<Integer, ImageCache>();
        }

	}

    private static final Lock lock = new ReentrantLock();

    public static ImageCache getImageCache(Context c){
        Boolean isLocked = false;
		try{
            initialize();

            if(c == null){ return null; }

            // Contexts whose hashCode values are equal share one cache entry.
            int key = c.hashCode();

            isLocked = lock.tryLock();

            if(imagecache.containsKey(key)){
                return imagecache.get(key);
            }

            ImageCache newCache = new ImageCache(c, 25, 5);

            imagecache.put(key, newCache);

            return newCache;

		} catch (Exception e){
			e.printStackTrace();
		} finally{
            if(isLocked){
                lock.unlock();
            }

        }

		return null;

	}

}
