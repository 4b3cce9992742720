/*
 * Declares a public class with no fields, methods or behavior.
 */
package kr.co.sysavan;

public class SSGameIGAWorksAd {
}
