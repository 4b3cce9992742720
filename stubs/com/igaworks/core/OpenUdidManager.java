// Stand-in for the IGAWorks core SDK's OpenUDID service (an ad service's core, not rebuilt): no
// OpenUDID provider runs on this device, so it is never initialized.
package com.igaworks.core;

public class OpenUdidManager {
    public static boolean isInitialized() { return false; }

    public static String getOpenUDID() { return null; }
}
