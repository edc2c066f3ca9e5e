package com.qualerix.glass.mobileapp;

import java.io.File;
import java.lang.reflect.Field;

/**
 * The host side of a Robolectric run (Robolectric picks this class up by its name): it sets up
 * what a phone gives the app before QualerixApplication.onCreate runs.
 */
public class TestQualerixApplication extends QualerixApplication {

    @Override
    public void onCreate() {
        // A phone gives every app a native library folder; Fresco's loader needs one.
        File libDir = new File(getFilesDir(), "lib");
        libDir.mkdirs();
        getApplicationInfo().nativeLibraryDir = libDir.getPath();
        // The JVM keeps ARouter's statics across runs; point it at this run's application.
        try {
            Field context = Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext");
            context.setAccessible(true);
            context.set(null, this);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
