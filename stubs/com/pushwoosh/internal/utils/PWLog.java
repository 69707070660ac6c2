/*
 * Stand-in for the push SDK's log: writes to the Android log.
 */
package com.pushwoosh.internal.utils;

import android.util.Log;

public class PWLog {

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void error(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }

    public static void exception(Throwable error) {
        Log.e("Pushwoosh", "exception", error);
    }
}
