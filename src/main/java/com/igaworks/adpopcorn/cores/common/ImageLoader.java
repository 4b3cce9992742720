package com.igaworks.adpopcorn.cores.common;

import android.content.Context;
import android.widget.ImageView;

import com.igaworks.imagecache.CacheManager;
import com.igaworks.imagecache.ImageLoadRequest;

/**
 * Shows campaign images over the image cache: each URL is downloaded once and then served from
 * memory or disk. setContext must be called first.
 */
public class ImageLoader {
	private static final String FOLDER = "adpopcorn";
	private static com.igaworks.imagecache.ImageLoader loader;

	/**
	 * Only the first call makes the loader. The application context keeps it from holding an
	 * Activity.
	 */
	public static synchronized void setContext(Context context) {
		if (loader == null) {
			loader = new com.igaworks.imagecache.ImageLoader(context.getApplicationContext(), FOLDER);
		}
	}

	/** With clearFirst the view shows nothing until its image comes. */
	public static void download(String url, ImageView view, boolean clearFirst) {
		if (view == null || url == null || url.length() == 0) {
			return;
		}
		// Makes the loader from the view's context if none exists yet.
		setContext(view.getContext());
		if (clearFirst) {
			view.setImageDrawable(null);
		}
		// If no cache named "adpopcorn" was created, get returns null and the request skips
		// caching.
		loader.download(url, view, null, null, new ImageLoadRequest(url, view, CacheManager.getInstance().get(FOLDER)));
	}
}
