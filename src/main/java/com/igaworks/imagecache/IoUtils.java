/*
 * Static helpers that close resources quietly, copy bytes between files and streams through a
 * 4096-byte buffer, and read a stream into a String.
 */
package com.igaworks.imagecache;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public abstract class IoUtils {

	/**
	 * Accepts null and swallows IOException, so a call in a finally block never hides the original
	 * exception.
	 */
	public static void close(Closeable closeable) {
		if (closeable == null) {
			return;
		}
		try {
			closeable.close();
		} catch (IOException ignore) {
		}
	}

	public static void copy(File src, OutputStream out) throws IOException {
		BufferedInputStream in = null;
		try {
			in = new BufferedInputStream(new FileInputStream(src));
			copy(in, out);
		} finally {
			close(in);
		}
	}

	/**
	 * Creates or truncates dst, and closes only the output stream it opened; in stays open.
	 */
	public static void copy(InputStream in, File dst) throws IOException {
		BufferedOutputStream out = null;
		try {
			out = new BufferedOutputStream(new FileOutputStream(dst));
			copy(in, out);
		} finally {
			close(out);
		}
	}

	/**
	 * Copies to end of stream without flushing or closing either side; for example, 10000 bytes
	 * may arrive as reads of 4096, 4096 and 1808.
	 */
	public static void copy(InputStream in, OutputStream out)
			throws IOException {
		byte[] buf = new byte[4096];
		while (true) {
			int read = in.read(buf);
			if (read == -1) {
				break;
			}
			out.write(buf, 0, read);
		}
	}

	public static void copy(String src, OutputStream out) throws IOException {
		// Encodes with the platform default charset.
		out.write(src.getBytes());
	}

	public static String read(InputStream in) throws IOException {
		InputStreamReader reader = null;
		try {
			// Decodes with the platform default charset; closing the reader also closes in.
			reader = new InputStreamReader(in);
			StringBuilder builder = new StringBuilder();
			char[] buf = new char[1024];
			while (true) {
				int read = reader.read(buf);
				if (read == -1) {
					break;
				}
				builder.append(buf, 0, read);
			}
			return builder.toString();
		} finally {
			close(reader);
		}
	}

}
