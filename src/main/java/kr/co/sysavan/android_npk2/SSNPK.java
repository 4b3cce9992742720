/*
 * Exposes a two-key native package open from the androidnpk2 library.
 */
package kr.co.sysavan.android_npk2;

public class SSNPK {
	static {
		System.loadLibrary("androidnpk2");
	}
	
	public static native long openNPKPackage(String path, int key1, int key2);
}
