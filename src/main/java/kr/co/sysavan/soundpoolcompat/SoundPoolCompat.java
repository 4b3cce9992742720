/*
 * Declares an empty final class with no fields or methods.
 */
package kr.co.sysavan.soundpoolcompat;

public final class SoundPoolCompat
{
}
