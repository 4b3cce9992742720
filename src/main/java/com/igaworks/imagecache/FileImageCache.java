/*
 * Adapts a named disk cache from DiskCacheManager to the ImageCache interface. Bitmaps are written
 * as PNG streams or added from existing files, and reads decode the cached file back into a
 * Bitmap. An IOException on write is caught and ignored; any exception on read yields null.
 */
package com.igaworks.imagecache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class FileImageCache implements ImageCache{
	private static final String TAG = "FileImageCache";

    /**
     * Looked up by name once at construction; every operation delegates to it.
     */
    private Cache diskCache;

    public FileImageCache(String name){
        DiskCacheManager diskCacheManager = DiskCacheManager.getInstance();
        diskCache = diskCacheManager.get(name);
    }
    
    @Override
	public void addBitmap(String key, final Bitmap bitmap) {
    	try{
    	    diskCache.put(key, new StreamWriter() {
                @Override
                public void writeTo(OutputStream out) {
                    // PNG is lossless and ignores the quality value of 100, so the stored image
                    // holds the bitmap's exact pixels.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
            });
    	} catch(IOException e){

    	}
	}

	@Override
	public void addBitmap(String key, File file) {
    	try{
    	    diskCache.put(key, file, true);
    	} catch(IOException e){

    	}
	}

	@Override
	public void clear() {
		diskCache.clear();
	}

	@Override
	public Bitmap getBitmap(String key) {
		Bitmap bitmap = null;
		
    	try{
    	    CacheEntry entry = diskCache.get(key);
    	    if(entry!=null){
    	    	BitmapFactory.Options options = new BitmapFactory.Options();
    	    	// The first pass only reads the image bounds into options without allocating
    	    	// pixels; the second pass decodes the full bitmap with the same options.
    	    	options.inJustDecodeBounds = true;
    	    	options.inDither = true;
    	    	BitmapFactory.decodeFile(entry.getFile().getAbsolutePath(), options);
    	    	options.inJustDecodeBounds = false;
    	    	bitmap = BitmapFactory.decodeFile(entry.getFile().getAbsolutePath(), options);
    	    }
    	} catch(Exception e){
    		e.printStackTrace();
    	}

        return bitmap;
	}
}
