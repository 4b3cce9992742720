package com.igaworks.interfaces;

/**
 * Receives the body of an HttpThread request, or null when it failed.
 */
public interface ResponseCallback {
	/**
	 * Implementations must handle null, which is the failure case.
	 */
	void callback(String result);
}
