/*
 * Keeps a size-bounded set of files in one directory. The files are tracked in a map whose
 * iteration order runs from least to most recently written or read. Each write or move adds the
 * file's length to totalSize and then evicts files from the oldest end until the total drops below
 * maxSize, and get moves a hit to the newest end. Write, move and delete take the write lock, get
 * takes the read lock, and the constructor fills the map from existing files on a background
 * thread.
 */
package com.igaworks.imagecache;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class DiskCache {
	
	private static final String TAG = "CacheStorage";
	/**
	 * The size is read once, at construction, and later changes to the file on disk are not
	 * reflected in it.
	 */
	private static class CachedFile {
		public File file;
		public long size;
		public CachedFile(File file) {
			this.file = file;
			size = file.length();
		}
	}
	private File directory;
	/**
	 * Keyed by bare file name. Because each touch removes and then re-inserts a key, iteration
	 * starts at the least recently used entry.
	 */
	private Map<String, CachedFile> entries;
	/**
	 * Zero or a negative value turns eviction off, since isOverLimit requires a positive limit.
	 */
	private long maxSize;
	/**
	 * Running sum of the recorded sizes of all tracked entries.
	 */
	private AtomicLong totalSize = new AtomicLong();
	private ReadWriteLock lock = new ReentrantReadWriteLock();
	private Lock readLock = lock.readLock();
	private Lock writeLock = lock.writeLock();
	
	/**
	 * Setup exceptions are printed and swallowed. The directory scan runs asynchronously, so
	 * entries may not yet list files already on disk when the constructor returns.
	 */
	public DiskCache(File cacheDir, long maxSize) {
		try {
			this.directory = cacheDir;
			this.maxSize = maxSize;
			entries = Collections.synchronizedMap(new LinkedHashMap<String, CachedFile>(1024));
			ensureDirectory();
			scanDirectory();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private File fileFor(String fileName) {
		return new File(directory, fileName);
	}
	
	private void ensureDirectory() {
		if (!directory.exists())
			directory.mkdirs();
	}

	/**
	 * The stream is closed even if the writer throws. In that case write skips onFileWritten, and
	 * the partial file stays on disk untracked.
	 */
	private void writeToFile(StreamWriter w, File f) throws IOException {
		BufferedOutputStream os = null;
		try {
			os = new BufferedOutputStream(new FileOutputStream(f));
			w.writeTo(os);
		}
		finally {
			IoUtils.close(os);
		}
	}
	
	private void onFileWritten(File f) {
		trackFile(f);
		evictIfOverLimit();
	}
	
	/**
	 * A plain put on an existing key would keep its old position in the insertion-ordered map, so
	 * removing first moves the key to the newest end.
	 */
	private void putEntry(String fileName, CachedFile e) {
		entries.remove(fileName);
		entries.put(fileName, e);
	}
	
	private void scanDirectory() {
		new Thread(new DirectoryLoader()).start();
	}
	
	/**
	 * A re-tracked name replaces its entry, moves it to the most recent end and swaps its old
	 * length for the new one.
	 */
	private void trackFile(File f) {
		CachedFile old = entries.remove(f.getName());
		if (old != null)
			totalSize.addAndGet(-old.size);
		CachedFile e = new CachedFile(f);
		entries.put(f.getName(), e);
		totalSize.addAndGet(e.size);
	}
	
	/**
	 * Only drops the bookkeeping; the file itself is left on disk.
	 */
	private void removeEntry(String key, CachedFile e) {
		totalSize.addAndGet(-e.size);
		entries.remove(key);
	}
	
	/**
	 * Evictions are gathered first and deleted afterwards, because delete removes keys from
	 * entries and that would break an iteration over the same map. delete re-enters the write lock
	 * the caller already holds.
	 */
	private void evictIfOverLimit() {
		if (isOverLimit()) {
			List<Entry<String, CachedFile>> toRemove = collectEvictions();
			for (Entry<String, CachedFile> entry : toRemove)
				delete(entry.getKey());
		}
	}
	
	private boolean isOverLimit() {
		return maxSize>0 && (totalSize.get())>maxSize;
	}

	/**
	 * Takes entries from the oldest end until the total, less the lengths taken so far, is
	 * strictly below maxSize. Example: maxSize 100, total 130, oldest files of 20 and 25: 110 is
	 * not below 100, then 85 is, so both files are returned. An exception ends the walk with the
	 * partial list.
	 */
	private List<Entry<String, CachedFile>> collectEvictions() {
		List<Entry<String, CachedFile>> result = new ArrayList<Entry<String,CachedFile>>();
		try {
			long count = 0;
			for (Entry<String, CachedFile> entry : entries.entrySet()) {
				result.add(entry);
				count+=entry.getValue().file.length();
				if (totalSize.get()-count < maxSize)
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Holds the write lock for the whole scan, so writes, moves and deletes wait until it ends. A
	 * name that is already tracked is replaced through trackFile.
	 */
	private class DirectoryLoader implements Runnable {
		@Override
		public void run() {
			writeLock.lock();
			try {
				for (File f : directory.listFiles()) {
					trackFile(f);
				}
			} catch (Exception e) {
				// Unreadable directory: keep whatever was tracked so far.
			} finally {
				writeLock.unlock();
			}
		}
	}
	
	/**
	 * An unknown name is a no-op. The entry is dropped before the file is deleted, and the result
	 * of the delete is ignored.
	 */
	public void delete(String cacheName) {
		writeLock.lock();
		try {
			CachedFile e = entries.get(cacheName);
			if (e==null)
				return;
			removeEntry(cacheName, e);
			e.file.delete();
		} finally {
			writeLock.unlock();
		}
	}
	
	public void deleteAll() {
		writeLock.lock();
		try {
			// The keys are copied because each delete removes one from the map. Each call
			// re-enters the reentrant write lock.
			List<String> keys = new ArrayList<String>(entries.keySet());
			for (String s : keys) {
				delete(s);
			}
		} finally {
			writeLock.unlock();
		}
	}
	
	public File get(String cacheName) {
		readLock.lock();
		try {
			CachedFile e = entries.get(cacheName);
			if (e==null)
				return null;
			// A hit is moved to the newest end. If the file is gone from disk, the stale entry is
			// dropped and null is returned.
			if (e.file.exists()) {
				putEntry(cacheName, e);
				return e.file;
			} else {
				removeEntry(cacheName, e);
			}
			return null;
		} finally {
			readLock.unlock();
		}
	}
	
	/**
	 * Renames f into the cache directory under cacheName, then tracks the new path and evicts
	 * files if the total is over the limit.
	 */
	public void move(String cacheName, File f) {
		writeLock.lock();
		try {
			ensureDirectory();
			File nf=fileFor(cacheName);
			f.renameTo(nf);
			onFileWritten(nf);
		} finally {
			writeLock.unlock();
		}
	}
	
	/**
	 * An existing file with the same name is overwritten, and trackFile swaps its old recorded
	 * size for the new one.
	 */
	public void write(String cacheName, StreamWriter w) throws IOException {
		writeLock.lock();
		try {
			ensureDirectory();
			File f = fileFor(cacheName);
			writeToFile(w, f);
			onFileWritten(f);
		} finally {
			writeLock.unlock();
		}
	}

}
