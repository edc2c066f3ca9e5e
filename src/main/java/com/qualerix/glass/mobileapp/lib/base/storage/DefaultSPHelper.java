/*
 * Wraps one private SharedPreferences file as a process-wide singleton: init builds it, then
 * getInstance returns it, and before init getInstance returns null.
 */
package com.qualerix.glass.mobileapp.lib.base.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's default preferences. BaseLibrary.initialize must run before getInstance is used.
 */
public class DefaultSPHelper {
    private static final String SP_NAME = "qualerix_default_sp";
    private static DefaultSPHelper mInstance;
    private final SharedPreferences mSp;

    private DefaultSPHelper(Context context) {
        mSp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        // The application context keeps the singleton from holding an activity; calling init again
        // replaces the instance.
        mInstance = new DefaultSPHelper(context.getApplicationContext());
    }

    public static DefaultSPHelper getInstance() {
        return mInstance;
    }

    /**
     * "" when the key is absent.
     */
    public String getString(String key) {
        return mSp.getString(key, "");
    }

    public void put(String key, String value) {
        // apply saves in the background, but getString sees the new value at once.
        mSp.edit().putString(key, value).apply();
    }

    public void remove(String key) {
        mSp.edit().remove(key).apply();
    }
}
