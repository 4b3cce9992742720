/*
 * Static factories that adapt a File, an InputStream or a String to StreamWriter. Each captures
 * its source and copies it with IoUtils only when writeTo is called, for example when
 * DiskCache.write runs.
 */
package com.igaworks.imagecache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class StreamWriters {

	public static StreamWriter create(final File f) {
		return new StreamWriter() {
			@Override
			public void writeTo(OutputStream os) throws IOException {
				IoUtils.copy(f, os);
			}
		};
	}
	
	public static StreamWriter create(final InputStream in) {
		return new StreamWriter() {
			@Override
			public void writeTo(OutputStream os) throws IOException {
				IoUtils.copy(in, os);
			}
		};
	}
	
	public static StreamWriter create(final String s) {
		return new StreamWriter() {
			@Override
			public void writeTo(OutputStream os) throws IOException {
				IoUtils.copy(s, os);
			}
		};
	}
	
}
