// Stand-in for a Play services internal result type (outside code): ll hands it on and nothing
// reads it.
package com.google.android.gms.internal;

public class lf {
}
