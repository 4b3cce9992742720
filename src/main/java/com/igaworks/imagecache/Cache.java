/*
 * Contract for a store of named files: content arrives from a StreamWriter, a File with a move
 * flag, or an InputStream, and is then looked up as a CacheEntry, removed or cleared.
 */
package com.igaworks.imagecache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public interface Cache {
	
	void put(String fileName, StreamWriter writer) throws IOException;
	void put(String fileName, File source, boolean move) throws IOException;
	void put(String fileName, InputStream stream) throws IOException;
	
	CacheEntry get(String fileName);
	void remove(String fileName);
	void clear();
	
}
