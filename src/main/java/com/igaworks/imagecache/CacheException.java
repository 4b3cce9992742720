/*
 * Checked exception type that adds a single constructor taking a message string.
 */
package com.igaworks.imagecache;

public class CacheException extends Exception {

	public CacheException(String message) {
	}
	
}
