/*
 * Static helpers that write debug, info and error messages through android.util.Log under one
 * fixed tag.
 */
package com.qualerix.socket.common.core.utils;

import android.util.Log;

/**
 * The socket library's log, under one tag.
 */
public class Logger {
    private static final String TAG = "QualerixSocket";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
