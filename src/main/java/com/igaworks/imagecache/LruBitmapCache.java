/*
 * Holds decoded bitmaps in memory in an LruCache, which evicts the least recently used entries
 * once its limit is reached; null bitmaps and keys are ignored.
 */
package com.igaworks.imagecache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;

import java.io.File;

public class LruBitmapCache implements ImageCache {
    private LruCache<String, Bitmap> lruCache;

    /**
     * sizeOf is not overridden, so cacheSize counts entries: 100 means 100 bitmaps, whatever their
     * byte size.
     */
    public LruBitmapCache(int cacheSize) {
        lruCache = new LruCache<String, Bitmap>(cacheSize);
    }

	@Override
	public void addBitmap(String key, Bitmap bitmap) {
		if(bitmap!=null){
			try{
				lruCache.put(key, bitmap);
			} catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	@Override
	public void addBitmap(String key, File file) {
    	try{
    		// Decoding is skipped when the key is already cached, so a file never replaces a
    		// stored bitmap.
    		if(file!=null && file.exists() && key!=null && lruCache.get(key)==null){
    			Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
    			if(bitmap!=null){
    				lruCache.put(key, bitmap);
    			}
    		}
    	} catch(Exception e){
    		e.printStackTrace();
    	}
	}

	@Override
	public void clear() {
		lruCache.evictAll();
	}

	@Override
	public Bitmap getBitmap(String key) {
		Bitmap bitmap = null;
		if(key!=null){
			bitmap = lruCache.get(key);
		}
        return bitmap;
	}
}
