/*
 * Passes log calls to android.util.Log only while DEBUG is set, so every method does nothing by
 * default. The long-named methods (debug, info, warning, error) call the short ones and follow the
 * same flag.
 */
package kr.co.sysavan.sspatcher;

import android.util.Log;

public class DebugLog {
	
	/**
	 * This global switch is read on every call. It is public and mutable, so any code can turn
	 * logging on or off at runtime, and it starts off.
	 */
	public static boolean DEBUG = false;

	public static void d(String tag, String msg) {
		if (DebugLog.DEBUG) {
			Log.d(tag, msg);
		}
	}

	public static void d(String tag, String msg, Throwable ex) {
		if (DebugLog.DEBUG) {
			Log.d(tag, msg, ex);
		}
	}

	public static void e(String tag, String msg) {
		if (DebugLog.DEBUG) {
			Log.e(tag, msg);
		}
	}

	public static void e(String tag, String msg, Throwable ex) {
		if (DebugLog.DEBUG) {
			Log.e(tag, msg, ex);
		}
	}

	public static void i(String tag, String msg) {
		if (DebugLog.DEBUG) {
			Log.i(tag, msg);
		}
	}

	public static void i(String tag, String msg, Throwable ex) {
		if (DebugLog.DEBUG) {
			Log.i(tag, msg, ex);
		}
	}

	public static void v(String tag, String msg) {
		if (DebugLog.DEBUG) {
			Log.v(tag, msg);
		}
	}

	public static void w(String tag, String msg) {
		if (DebugLog.DEBUG) {
			Log.w(tag, msg);
		}
	}

	/**
	 * This alias does not check the flag itself; it relies on d().
	 */
	public static void debug(String tag, String msg) {
		d(tag, msg);
	}

	public static void info(String tag, String msg) {
		i(tag, msg);
	}

	public static void warning(String tag, String msg) {
		w(tag, msg);
	}

	public static void error(String tag, String msg) {
		e(tag, msg);
	}

	public static void error(String tag, String msg, Throwable ex) {
		e(tag, msg, ex);
	}

}
