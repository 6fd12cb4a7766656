/*
 * Wraps android.util.Log and silently drops any call whose tag, message or required throwable is
 * null. e and printStackTrace run whenever their arguments are non-null. d, i, v, w and log also
 * require the private showLogs flag, which starts false.
 */
package com.adobe.magic_clean;

import android.util.Log;

public class MagicCleanLog {
    private static final String MAGIC_CLEAN_LOG_TAG = "MagicClean";
    private static boolean showLogs = false;

    public static void e(String tag, String msg) {
        if (tag != null && msg != null) {
            Log.e(tag, msg);
        }
    }

    /**
     * If the throwable is null, the message is dropped as well; this overload does not fall back
     * to the two-argument form.
     */
    public static void e(String tag, String msg, Throwable throwable) {
        if (tag != null && msg != null && throwable != null) {
            Log.e(tag, msg, throwable);
        }
    }

    public static void d(String tag, String msg) {
        if (showLogs && tag != null && msg != null) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (showLogs && tag != null && msg != null) {
            Log.i(tag, msg);
        }
    }

    /**
     * Uses the fixed MagicClean tag instead of one supplied by the caller.
     */
    public static void log(String msg) {
        if (showLogs && msg != null) {
            Log.d(MAGIC_CLEAN_LOG_TAG, msg);
        }
    }

    public static void printStackTrace(Throwable throwable) {
        if (throwable != null) {
            throwable.printStackTrace();
        }
    }

    public static void v(String tag, String msg) {
        if (showLogs && tag != null && msg != null) {
            Log.v(tag, msg);
        }
    }

    public static void w(String tag, String msg, Throwable throwable) {
        if (showLogs && tag != null && msg != null && throwable != null) {
            Log.w(tag, msg, throwable);
        }
    }
}
