package com.igaworks.imagecache;

import java.security.MessageDigest;

/**
 * A file name for a URL: the hex MD5 of the URL, so one URL always maps to one file.
 */
public class FileNameHasher {
	public static String computeHashedName(String url) {
		try {
			StringBuilder name = new StringBuilder();
			// MD5 gives 16 bytes, so a name of 32 hex characters.
			for (byte b : MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"))) {
				name.append(String.format("%02x", b));
			}
			return name.toString();
		} catch (Exception e) {
			// The fallback is the decimal hash code, which can start with '-'.
			return String.valueOf(url.hashCode());
		}
	}
}
