package com.qualerix.citrus.utils;

/**
 * A face box in image pixels, from the engine's {left, top, right, bottom}.
 */
public class BBox {
    public final float left;
    public final float top;
    public final float right;
    public final float bottom;

    public BBox(float[] box) {
        left = box[0];
        top = box[1];
        right = box[2];
        bottom = box[3];
    }
}
