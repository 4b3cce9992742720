/*
 * Layers several ImageCache instances, which are tried in list order. Writes and clear fan out to
 * every layer. A read stops at the first layer holding a bitmap that is not recycled, and copies
 * that bitmap back into each earlier layer that missed.
 */
package com.igaworks.imagecache;

import android.graphics.Bitmap;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CompositeCache implements ImageCache{

	private List<ImageCache> caches;
	
	public CompositeCache(List<ImageCache> caches) {
		this.caches=caches;
	}

	@Override
	public void addBitmap(String key, Bitmap b) {
		for (ImageCache c : caches)
			c.addBitmap(key, b);
	}

	@Override
	public void addBitmap(String key, File f) {
		for (ImageCache c : caches)
			c.addBitmap(key,f);
	}

	@Override
	public final void clear() {
		for (ImageCache c : caches)
			c.clear();
	}

	@Override
	public final Bitmap getBitmap(String key) {
		Bitmap result = null;
		try
		{
			// Holds the layers checked before the hit. For example, with [memory, disk], a memory
			// miss and a disk hit put only memory here, and memory then receives the bitmap.
			List<ImageCache> toUpdate = new ArrayList<ImageCache>();
			for (ImageCache c : caches) {
				result = c.getBitmap(key); 
				if (result!=null&&!result.isRecycled())
					break;
				else
					toUpdate.add(c);
			}
			// Every layer missed or held a recycled bitmap, so nothing is written back.
			if (result==null||result.isRecycled())
				return null;
			if (toUpdate.isEmpty()) 
				return result;
	
			// Write bitmap to caches from which it was missed.
			for (ImageCache c : toUpdate)
				c.addBitmap(key, result);
		}catch (Exception e) {e.printStackTrace();}
		
		// If an exception is thrown during the write-back, it is printed and the bitmap that was
		// found is still returned.
		return result;
	}

}
