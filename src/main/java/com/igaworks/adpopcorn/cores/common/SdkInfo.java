package com.igaworks.adpopcorn.cores.common;

/**
 * The offer-wall SDK's version, sent with its requests.
 */
public class SdkInfo {
	/**
	 * A compile-time constant: classes compiled against it keep the old value until they are
	 * rebuilt.
	 */
	public static final String SDK_VERSION = "4.0.0";
}
