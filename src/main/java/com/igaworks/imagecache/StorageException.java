/*
 * Checked exception type, built from a message string passed to its constructor.
 */
package com.igaworks.imagecache;

public class StorageException extends Exception{
    public StorageException(String message) {
    }
}
