/*
 * Wraps native package and entity handles in objects and caches opened packages by absolute path.
 * openNPKPackage checks the file, then reuses a cached package or opens a new one through NPK, and
 * getEntity looks up an entry in that package. Each entity locks its package around every native
 * call, so close cannot run between the closed check and the call. Once a package is closed,
 * entity calls return -1 and lookups return null.
 */
package kr.co.sysavan.android_npk2;

import android.util.Log;

import java.io.File;
import java.util.WeakHashMap;

public class NPKHelper {
	static final private String LOG_TAG = "NPKHelper";

	public static class NPKEntity {
		private final NPKPackage npkPackage;
		private final long handle;

		NPKEntity(NPKPackage npkPackage, long handle) {
			this.npkPackage = npkPackage;
			this.handle = handle;
		}

		public int getOffsetInPackage() {
			return getOffsetInPackage(0);
		}

		public int getOffsetInPackage(int offset) {
			synchronized (this.npkPackage) {
				// Shifts the native offset by the caller's offset, e.g. an entity at 100 with
				// offset 8 gives 108; returns -1 once the package is closed.
				return this.npkPackage.handle != 0 ? NPK.getEntityOffsetInPackage(this.handle) + offset : -1;
			}
		}

		public int getReadySize() {
			synchronized (this.npkPackage) {
				return this.npkPackage.handle != 0 ? NPK.getEntityReadySize(this.handle) : -1;
			}
		}

		public int getSize() {
			synchronized (this.npkPackage) {
				return this.npkPackage.handle != 0 ? NPK.getEntitySize(this.handle) : -1;
			}
		}

		public int read(byte[] buffer, int offset, int maxSize) {
			synchronized (this.npkPackage) {
				return this.npkPackage.handle != 0 ? NPK.readEntity(this.handle, buffer, offset, maxSize) : -1;
			}
		}
	}

	public static class NPKPackage {
		/**
		 * Zero marks a closed package; close() writes it under this object's lock, the same lock
		 * every entity takes.
		 */
		long handle = 0;

		protected NPKPackage(long handle) {
			super();
			this.handle = handle;
		}

		public synchronized void close() {
			if (this.handle != 0) {
				NPK.closeNPKPackage(this.handle);
			}
			this.handle = 0;
		}

		@Override
		protected void finalize() throws Throwable {
			super.finalize();
			// Releases the native package only when close() was never called.
			if (this.handle != 0) {
				Log.d(LOG_TAG, "NPKPackage is closed on finalize()");
				close();
			}
		}

		public synchronized NPKEntity getEntity(String entry) {
			if (this.handle != 0) {
				long handle = NPK.getEntity(this.handle, entry);
				if (handle != 0)
					return new NPKEntity(this, handle);
			}
			return null;
		}

	}

	/**
	 * Keyed by absolute path and shared with SSNPKHelper, so a path opened once returns that same
	 * package whatever keys are passed later.
	 */
	static WeakHashMap<String, NPKPackage> cache = new WeakHashMap<String, NPKPackage>();

	public static NPKEntity getEntity(String file, String entry, int x0, int x1, int x2, int x3) {
		NPKPackage npk = openNPKPackage(file, x0, x1, x2, x3);
		if (npk != null) {
			return npk.getEntity(entry);
		}
		return null;
	}

	public static NPKPackage openNPKPackage(String file, int x0, int x1, int x2, int x3) {
		NPKPackage npk = null;
		File f = new File(file);
		synchronized (cache) {
			if (f.isFile() && f.exists()) {
				String absolutePath = f.getAbsolutePath();
				npk = cache.get(absolutePath);
				if (npk == null) {
					long handle = NPK.openNPKPackage(absolutePath, x0, x1, x2, x3);
					if (handle != 0) {
						npk = new NPKPackage(handle);
						cache.put(absolutePath, npk);
					}
				}
			}
		}
		return npk;
	}

}
