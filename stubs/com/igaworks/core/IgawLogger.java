// Stand-in for the IGAWorks core SDK's logger (an ad service's core, not rebuilt): writes to the
// Android log; level 0 is an error, 1 a warning, 2 info, 3 debug.
package com.igaworks.core;

import android.content.Context;
import android.util.Log;

public class IgawLogger {
    public static void Logging(Context context, String tag, String message, int level) {
        Logging(context, tag, message, level, true);
    }

    public static void Logging(Context context, String tag, String message, int level, boolean show) {
        if (!show) return;
        if (level == 0) Log.e(tag, message);
        else if (level == 1) Log.w(tag, message);
        else if (level == 2) Log.i(tag, message);
        else Log.d(tag, message);
    }
}
