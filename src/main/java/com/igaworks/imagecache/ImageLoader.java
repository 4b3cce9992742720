/*
 * Shows an image URL in an ImageView, using a keyed cache and downloading to external storage on a
 * miss. download asks the cache first. On a hit it passes the bitmap to the request and shows it.
 * On a miss it sets a placeholder and posts an async download whose result goes to the request.
 * The view's tag holds its current request, which lets a later call for the same view skip or
 * cancel that load.
 */
package com.igaworks.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;
import java.util.concurrent.Callable;

public class ImageLoader {
	
	public static final int MAX_IMAGE_CACHE = 100;
	private ImageCache cache;
	private Context context;

    public ImageLoader(Context context, String folderName) {
        this.context = context;
        try{
	        // Each cache is created only when none of that name exists, so loaders built with the
	        // same folder name reuse the same caches.
	        DiskCacheManager.initialize(context);
			if (!DiskCacheManager.getInstance().has(folderName)) {
				DiskCacheManager.getInstance().create(folderName, MAX_IMAGE_CACHE);
			}
			if (!CacheManager.getInstance().has(folderName)) {
				CacheManager.getInstance().createTwoLevelCache(folderName, MAX_IMAGE_CACHE);
			}
			cache = CacheManager.getInstance().get(folderName);
        }catch(Exception e){
        	e.printStackTrace();
        }
    }

    private File createCacheFile(String href) {
        File file = null;
        try {
        	// Files go in an igaw folder at the external storage root, named by computeHashedName
        	// of the URL; any failure returns null, and then no download starts.
        	File storageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/igaw/");

        	if (!storageDir.exists()) {
        		storageDir.mkdirs();
        	}

        	file = new File(storageDir, FileNameHasher.computeHashedName(href));
        } catch (Exception e) {
        	e.printStackTrace();
        }
        return file;
    }

	private void showPlaceholderAndLoad(String href, ImageView imageView, Drawable placeholdeDrawable, final FrameLayout loadingView, final ImageLoadRequest imageLoadRequest) {
		try {
			// False means the view already has a request for this URL, or the check failed; in
			// that case there is no placeholder and no new download.
			if (cancelPrevious(href, imageView)) {
                if (imageView != null && placeholdeDrawable != null) {
                    imageView.setImageDrawable(placeholdeDrawable);
                }
                startDownload(href,imageView, loadingView, imageLoadRequest);
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

	private void startDownload(final String url, final ImageView imageView, final FrameLayout loadingView, final ImageLoadRequest request) {
    	try {
            File file = createCacheFile(url);
            if (file != null) {
                final Callable callable = new DownloadTask(url, file);
                if (imageView != null) {
                    // Tagging the view with this request lets cancelPrevious find it on the next
                    // call for the same view.
                    imageView.setTag(request);
                }
                // new Handler() binds to the calling thread's Looper, so this must run on a thread
                // that has one; the executor is built and started from that Looper.
                new Handler().post(new Runnable() {
					@SuppressWarnings({ "unchecked", "rawtypes" })
					@Override
					public void run() {
						try{
			                AsyncExecutor asyncExecutor = new AsyncExecutor();
			                asyncExecutor.setCallable(callable);
			                asyncExecutor.setCallback(request);
			                asyncExecutor.execute(new Void[0]);
						} catch(Exception e){
							e.printStackTrace();
						}
					}
                });

            }
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }

	/**
	 * Returns true if the view is null or untagged, or if its tagged request is for another URL,
	 * which is then cancelled. Returns false if isSameUrl matches or anything throws, for example
	 * when the tag is not an ImageLoadRequest.
	 */
	private boolean cancelPrevious(String href, ImageView imageView) {
        boolean shouldLoad = true;
        try {
        	if (imageView != null) {
        		Object tag = imageView.getTag();
        		if (tag != null) {
        			ImageLoadRequest imageLoadRequest = (ImageLoadRequest) tag;
        			if (imageLoadRequest.isSameUrl(href)) {
        				shouldLoad = false;
        			} else {
        				imageLoadRequest.cancel(true);
        			}
        		}
        	}
        } catch (Exception e) {
            e.printStackTrace();
            shouldLoad = false;
        }

        return shouldLoad;
    }

    public void download(String href, ImageView imageView, Drawable placeholdeDrawable, final FrameLayout loadingView, final ImageLoadRequest imageLoadRequest) {
    	try {
            Bitmap bitmap = cache.getBitmap(href);
            if (bitmap == null) {
            	showPlaceholderAndLoad(href, imageView, placeholdeDrawable, loadingView, imageLoadRequest);
            } else {
            	imageLoadRequest.onResultCustom(bitmap);
            	// On a hit, a pending load for another URL on this view is cancelled before the
            	// cached bitmap is shown.
            	cancelPrevious(href, imageView);
            	if(imageView != null){
            		imageView.setImageBitmap(bitmap);
            	}
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
