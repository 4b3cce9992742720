/*
 * Bitmap store keyed by string, filled from Bitmaps or image files.
 */
package com.igaworks.imagecache;

import android.graphics.Bitmap;

import java.io.File;

public interface ImageCache {
	public void addBitmap(String key, Bitmap bitmap);
	public void addBitmap(String key, File file);
	public void clear();
	public Bitmap getBitmap(String key);
}
