/*
 * Declares no members, and being final it cannot be subclassed.
 */
package kr.co.sysavan.android_npk2;

public final class NPKUtils {
}
