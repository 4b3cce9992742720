package com.igaworks.interfaces;

/**
 * Hears from the IGAWorks core when the user serial number is set.
 */
public interface OnResultListener {
	void OnCommonSetUsn(String usn);
}
