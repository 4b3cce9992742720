/*
 * Checked exception type, constructed from a message string.
 */
package com.igaworks.imagecache;

public class CacheException2 extends Exception {

    public CacheException2(String message) {
    }
}
