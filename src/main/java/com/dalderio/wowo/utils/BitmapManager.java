/*
 * Loads images from URLs into ImageViews through three tiers: a static in-memory LRU cache, a file
 * in the app cache directory named by the URL's hash, and an HTTP download on a three-thread pool.
 * loadBitmap checks memory on the calling thread, hands misses to the pool, and posts the decoded
 * bitmap back to the main looper. The view's tag holds the URL it last requested, so a reused view
 * ignores late results for older URLs.
 */
package com.dalderio.wowo.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.widget.ImageView;

import com.dalderio.wowo.WoxingApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapManager {

	private static final LruCache<String, Bitmap> mMemoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			// Bytes per row times rows, so the cap counts pixel memory; for example, a 100x100
			// ARGB_8888 bitmap counts as 40000.
			return bitmap.getRowBytes() * bitmap.getHeight();
		}
	};

	private static final ExecutorService mExecutor = Executors.newFixedThreadPool(3);

	private Handler mHandler = new Handler(Looper.getMainLooper());

	public BitmapManager(Context context) {
	}

	public void loadBitmap(final String url, final ImageView imageView) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		imageView.setTag(url);
		Bitmap bitmap = mMemoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = getBitmap(url);
				if (bitmap == null) {
					return;
				}
				mMemoryCache.put(url, bitmap);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// A later loadBitmap on the same view replaces the tag, so this stale
						// result is dropped.
						if (url.equals(imageView.getTag())) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private Bitmap getBitmap(String url) {
		// Two URLs with the same hashCode share one cache file.
		File file = new File(WoxingApplication.CACHE_DIR, Integer.toHexString(url.hashCode()));
		if (!file.exists()) {
			// The download goes into a .tmp file and is renamed only after a full copy, so a
			// partial download is never later decoded as the cached image.
			File tmp = new File(file.getPath() + ".tmp");
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				InputStream in = conn.getInputStream();
				FileOutputStream out = new FileOutputStream(tmp);
				FileUtils.copy(in, out);
				out.close();
				in.close();
				conn.disconnect();
				tmp.renameTo(file);
			} catch (Exception e) {
				e.printStackTrace();
				tmp.delete();
				return null;
			}
		}
		return BitmapFactory.decodeFile(file.getPath());
	}
}
