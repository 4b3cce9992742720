package com.igaworks.imagecache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The named image caches: a two-level cache keeps bitmaps in memory and in the disk cache of the
 * same name.
 */
public class CacheManager {
	private static final CacheManager instance = new CacheManager();
	/**
	 * Every access goes through the synchronized methods, which guard this HashMap.
	 */
	private final Map<String, ImageCache> caches = new HashMap<String, ImageCache>();

	public static CacheManager getInstance() {
		return instance;
	}

	public synchronized boolean has(String name) {
		return caches.containsKey(name);
	}

	/** The disk cache of that name must exist already (DiskCacheManager.create). */
	public synchronized ImageCache createTwoLevelCache(String name, int memoryEntries) {
		// A second call with the same name replaces the earlier cache in the map.
		List<ImageCache> levels = new ArrayList<ImageCache>();
		// The memory level is listed before the file level.
		levels.add(new LruBitmapCache(memoryEntries));
		levels.add(new FileImageCache(name));
		ImageCache cache = new CompositeCache(levels);
		caches.put(name, cache);
		return cache;
	}

	public synchronized ImageCache get(String name) {
		// Null when no cache of that name was made.
		return caches.get(name);
	}
}
