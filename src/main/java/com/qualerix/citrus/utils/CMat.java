package com.qualerix.citrus.utils;

import android.graphics.Bitmap;

/**
 * A native copy of a Bitmap's ARGB pixels, passed to the engine by pointer. release() frees it.
 */
public class CMat {
    static {
        System.loadLibrary("CitrusFaceLib");
    }

    private long inst;

    private static native long ICreate(int[] argb, int width, int height);
    public CMat(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] argb = new int[w * h];
        bitmap.getPixels(argb, 0, w, 0, 0, w, h);
        inst = ICreate(argb, w, h);
    }

    public long getPtr() {
        return inst;
    }

    private static native void IRelease(long inst);
    public void release() {
        IRelease(inst);
        inst = 0;
    }
}
