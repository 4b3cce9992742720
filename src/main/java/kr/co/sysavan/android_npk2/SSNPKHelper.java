/*
 * Opens packages through the two-key SSNPK call while sharing NPKHelper's cache and wrappers; the
 * shorter overloads pass zero for both keys.
 */
package kr.co.sysavan.android_npk2;

import java.io.File;

public class SSNPKHelper extends NPKHelper {

	public static NPKEntity getEntity(String file, String entry) {
		return getEntity(file, entry, 0, 0);		
	}
	
    public static NPKEntity getEntity(String file, String entry, int key1, int key2) {
    	NPKPackage npk = openNPKPackage(file, key1, key2);
    	if(npk != null) {
    		return npk.getEntity(entry);
    	}
    	
    	return null;
    }
    
	public static NPKPackage openNPKPackage(String file) {
		return openNPKPackage(file, 0, 0);
	}

	public static NPKPackage openNPKPackage(String file, int key1, int key2) {
		NPKPackage npk = null;
		File f = new File(file);
		synchronized (cache) {
			// A missing or non-regular file gives null; a cached path returns its package without
			// reopening, so the keys are then not used.
			if (f.isFile() && f.exists()) {
				String absolutePath = f.getAbsolutePath();
				npk = cache.get(absolutePath);
				if (npk == null) {
					long handle = SSNPK.openNPKPackage(absolutePath, key1, key2);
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
