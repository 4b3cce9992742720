package com.igaworks.adpopcorn.cores.common;

import android.util.Log;

/**
 * The offer-wall's log: a level is an android.util.Log priority, or 0 to 3 for error, warning,
 * info and debug.
 */
public class Logger {
	public void logging(String tag, String message, int level) {
		// 0 to 3 map to error, warning, info and debug; other values pass as priorities. So
		// Log.VERBOSE (2) reads as info, and out-of-range values are clamped: 9 logs as ASSERT and
		// -1 as VERBOSE.
		int priority = level == 0 ? Log.ERROR : level == 1 ? Log.WARN : level == 2 ? Log.INFO : level == 3 ? Log.DEBUG : level;
		// String.valueOf turns a null message into "null", which Log.println would not accept.
		Log.println(Math.max(Log.VERBOSE, Math.min(Log.ASSERT, priority)), tag, String.valueOf(message));
	}

	/** The message with where it came from: the first frame of the stack trace. */
	public void logging(String tag, StackTraceElement[] stackTrace, String message, int level) {
		// Only the first frame is added, as "frame: message".
		logging(tag, (stackTrace == null || stackTrace.length == 0 ? "" : stackTrace[0] + ": ") + message, level);
	}
}
