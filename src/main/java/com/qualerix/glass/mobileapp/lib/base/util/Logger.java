/*
 * Thin wrapper over android.util.Log that writes every message, at level d, i, w or e, under one
 * tag.
 */
package com.qualerix.glass.mobileapp.lib.base.util;

import android.util.Log;

/**
 * The app's log, under one tag.
 */
public class Logger {
    private static final String TAG = "QualerixMobile";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
