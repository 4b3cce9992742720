/*
 * Checked exception type whose only constructor takes a message string.
 */
package com.igaworks.imagecache;

public class DownloadException extends Exception{
    public DownloadException(String message) {
    }
}
