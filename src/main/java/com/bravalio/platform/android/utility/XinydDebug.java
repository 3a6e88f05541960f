package com.bravalio.platform.android.utility;

import android.util.Log;

/**
 * Logs with android.util.Log's priority numbers (2 VERBOSE to 7 ASSERT); a level above 7 is
 * logged as an error.
 */
public class XinydDebug {
    public static void log(String tag, String msg, int level) {
        Log.println(Math.max(Log.VERBOSE, Math.min(level, Log.ERROR)), tag, msg);
    }
}
