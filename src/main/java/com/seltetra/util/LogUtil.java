/*
 * Thin wrappers over android.util.Log. String.valueOf turns a null message into the text "null".
 */
package com.seltetra.util;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "TubiCast";

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    /**
     * Uses the fixed TAG, the throwable's text as the message, and attaches its stack trace.
     */
    public static void e(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable), throwable);
    }
}
