// Stand-in for Google Play services (a push SDK, not rebuilt): the result code that is called.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
