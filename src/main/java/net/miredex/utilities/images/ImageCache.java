package net.miredex.utilities.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.common.cache.CacheBuilder;
import com.google.common.hash.Hashing;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ConcurrentMap;

import net.miredex.utilities.Utilities;

/**
 * Bitmaps by image URL, kept in memory (soft values, so the VM may drop them) and on disk in the
 * application's cache folder, where every ImageCache shares them.
 */
public class ImageCache {

	private final ConcurrentMap<String, Bitmap> memory;
	private final File folder;

	public ImageCache(Context c, int initialCapacity, int concurrencyLevel) {
		// Soft values may be collected under memory pressure, and get() then reads the file again.
		// Guava's map rejects null keys and values.
		this.memory = CacheBuilder.newBuilder().initialCapacity(initialCapacity)
				.concurrencyLevel(concurrencyLevel).softValues().<String, Bitmap>build().asMap();
		// The application context keeps the cache from holding an Activity.
		this.folder = new File(c.getApplicationContext().getCacheDir(), "imagecache");
	}

	/**
	 * The bitmap for url from memory, else from disk (then kept in memory too), else null.
	 */
	public Bitmap get(String url) {
		if (url == null) {
			return null;
		}
		Bitmap bitmap = memory.get(url);
		if (bitmap == null) {
			File file = getFile(url);
			if (file.exists()) {
				bitmap = BitmapFactory.decodeFile(file.getPath());
				if (bitmap != null) {
					memory.put(url, bitmap);
				}
			}
		}
		return bitmap;
	}

	/**
	 * Keeps the bitmap in memory and writes it to disk.
	 */
	public void put(String url, Bitmap bitmap) {
		// The memory copy is kept even when the disk write below fails.
		memory.put(url, bitmap);
		File file = getFile(url);
		// Written to a temporary file first, so a reader never decodes half a file.
		File temp = new File(folder, file.getName() + ".tmp" + Thread.currentThread().getId());
		try {
			folder.mkdirs();
			OutputStream out = new FileOutputStream(temp);
			try {
				// PNG is lossless, so the quality value of 100 has no effect.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
			// If the rename fails, the temp file is removed and any earlier file stays.
			if (!temp.renameTo(file)) {
				temp.delete();
			}
		} catch (Exception ex) {
			temp.delete();
			Utilities.LogMessage(ex);
		}
	}

	public boolean containsKey(String url) {
		// True for a file on disk even when get() later fails to decode it.
		return url != null && (memory.containsKey(url) || getFile(url).exists());
	}

	private File getFile(String url) {
		// A SHA-256 hex name is always 64 characters, using only letters and digits, whatever the
		// URL.
		return new File(folder, Hashing.sha256().hashString(url, StandardCharsets.UTF_8).toString());
	}
}
