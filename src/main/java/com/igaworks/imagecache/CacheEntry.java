/*
 * Pairs a key with the file that holds its cached data, and opens that file for reading on demand.
 */
package com.igaworks.imagecache;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class CacheEntry {

        private String key;
        private File file;

        public CacheEntry(String key, File file) {
            this.key = key;
            this.file = file;
        }

        public File getFile() {
            return file;
        }

        /**
         * Each call opens a new buffered stream over the file, which the caller must close; throws
         * FileNotFoundException if the file is absent.
         */
        public InputStream getInputStream() throws FileNotFoundException {
            return new BufferedInputStream(new FileInputStream(file));
        }

        public String getKey() {
            return key;
        }
    }
