/*
 * Static wrappers that pass the tag and message straight to android.util.Log at the matching
 * level. Only logException uses a fixed tag and also logs the exception's stack trace.
 */
package com.king.logging;

import android.util.Log;

/**
 * Static logging facade over android.util.Log.
 */
public class Logging {
    private static final String TAG = "Logging";

    public static void logInfo(String tag, String message) {
        Log.i(tag, message);
    }

    public static void logWarning(String tag, String message) {
        Log.w(tag, message);
    }

    public static void logError(String tag, String message) {
        Log.e(tag, message);
    }

    public static void logDebug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void logException(String message, Exception e) {
        Log.e(TAG, message, e);
    }
}
