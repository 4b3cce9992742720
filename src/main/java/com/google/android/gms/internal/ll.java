/*
 * Single-method callback interface; zzg is called with an lf result.
 */
package com.google.android.gms.internal;

public interface ll {
    void zzg(lf result);
}
