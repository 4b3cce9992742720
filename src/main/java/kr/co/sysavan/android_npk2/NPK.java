/*
 * Declares native entry points in the androidnpk2 library, which is loaded when the class
 * initializes. They open and close packages and find, measure and read entities through long
 * handles.
 */
package kr.co.sysavan.android_npk2;

public class NPK {
	static {
		System.loadLibrary("androidnpk2");
	}
	
	public static native long openNPKPackage(String path, int table, int key1, int key2, int key3);
	public static native void closeNPKPackage(long package_);

	public static native long getEntity(long package_, String name);
	public static native int getEntitySize(long entity);
	public static native int getEntityReadySize(long entity);
	public static native int getEntityOffsetInPackage(long entity);
	public static native int readEntity(long entity, byte[] buffer, int offset, int maxSize);
}
