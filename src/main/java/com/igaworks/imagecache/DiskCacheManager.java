/*
 * Maps cache names to disk-backed caches kept in folders under the imagecache folder of the app's
 * cache directory; initialize must run before getInstance, which otherwise returns null.
 * DiskBackedCache adapts a DiskCache to the Cache interface, turning stream and file puts into
 * DiskCache writes or moves.
 */
package com.igaworks.imagecache;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The named disk caches under the app's cache folder, each a DiskCache of at most maxMegabytes.
 */
public class DiskCacheManager {
	private static DiskCacheManager instance;
	private final File root;
	private final Map<String, Cache> caches = new HashMap<String, Cache>();

	private DiskCacheManager(File root) {
		this.root = root;
	}

	public static synchronized void initialize(Context context) {
		if (instance == null) {
			instance = new DiskCacheManager(new File(context.getCacheDir(), "imagecache"));
		}
	}

	public static DiskCacheManager getInstance() {
		return instance;
	}

	public synchronized boolean has(String name) {
		return caches.containsKey(name);
	}

	public synchronized Cache create(String name, int maxMegabytes) {
		// Long arithmetic keeps the byte limit from overflowing int: 10 MB gives 10,485,760 bytes,
		// and 2048 MB gives 2,147,483,648, one past the int range. A name already present is
		// replaced in the map without checking has.
		Cache cache = new DiskBackedCache(new DiskCache(new File(root, name), maxMegabytes * 1024L * 1024L));
		caches.put(name, cache);
		return cache;
	}

	public synchronized Cache get(String name) {
		return caches.get(name);
	}

	/** A Cache over a DiskCache. */
	static class DiskBackedCache implements Cache {
		private final DiskCache disk;

		DiskBackedCache(DiskCache disk) {
			this.disk = disk;
		}

		@Override
		public void put(String fileName, StreamWriter writer) throws IOException {
			disk.write(fileName, writer);
		}

		@Override
		public void put(String fileName, File source, boolean move) throws IOException {
			if (move) {
				disk.move(fileName, source);
			} else {
				// A copy opens the source here; the writer below closes that stream in its finally
				// block once copying ends or fails.
				put(fileName, new FileInputStream(source));
			}
		}

		@Override
		public void put(String fileName, final InputStream stream) throws IOException {
			disk.write(fileName, new StreamWriter() {
				@Override
				public void writeTo(OutputStream out) throws IOException {
					try {
						IoUtils.copy(stream, out);
					} finally {
						IoUtils.close(stream);
					}
				}
			});
		}

		@Override
		public CacheEntry get(String fileName) {
			File file = disk.get(fileName);
			return file == null ? null : new CacheEntry(fileName, file);
		}

		@Override
		public void remove(String fileName) {
			disk.delete(fileName);
		}

		@Override
		public void clear() {
			disk.deleteAll();
		}
	}
}
