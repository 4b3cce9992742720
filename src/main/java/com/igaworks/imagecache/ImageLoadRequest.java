package com.igaworks.imagecache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.File;

/**
 * One image download for a view: the downloaded file is decoded, kept in the cache and shown in
 * the view if the view still waits for this request; onResultCustom gets the bitmap either way.
 */
public class ImageLoadRequest implements AsyncCallback<File>, AsyncExecutorAware<File> {
	protected final String url;
	protected final ImageView imageView;
	protected final ImageCache cache;
	/**
	 * Set by the executor through setAsyncExecutor; cancel before that does nothing.
	 */
	private AsyncExecutor<File> executor;

	public ImageLoadRequest(String url, ImageView imageView, ImageCache cache) {
		this.url = url;
		this.imageView = imageView;
		this.cache = cache;
	}

	public boolean isSameUrl(String href) {
		return url != null && url.equals(href);
	}

	public void cancel(boolean mayInterrupt) {
		if (executor != null) {
			executor.cancel(mayInterrupt);
		}
	}

	@Override
	public void setAsyncExecutor(AsyncExecutor<File> executor) {
		this.executor = executor;
	}

	@Override
	public void onResult(File file) {
		// A missing or undecodable file gives null, which is neither cached nor shown.
		Bitmap bitmap = file == null ? null : BitmapFactory.decodeFile(file.getAbsolutePath());
		if (bitmap != null && cache != null) {
			cache.addBitmap(url, bitmap);
		}
		// The view's tag marks the request it waits for. After a newer request on the same view,
		// an older result is cached but not shown.
		if (imageView != null && imageView.getTag() == this) {
			// Cleared so this request is no longer taken as the one the view waits for.
			imageView.setTag(null);
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			}
		}
		onResultCustom(bitmap);
	}

	/** The bitmap that was loaded, or null when it could not be; for the caller to use. */
	public void onResultCustom(Bitmap bitmap) {
	}

	@Override
	public void exceptionOccured(Exception e) {
		// An error is reported as a null result, so onResultCustom is still called.
		onResult(null);
	}

	@Override
	public void cancelled() {
	}
}
