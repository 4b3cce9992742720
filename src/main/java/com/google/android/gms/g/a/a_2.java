/*
 * An empty final class with no fields, constructors or methods.
 */
package com.google.android.gms.g.a;

public final class a_2 {
}
