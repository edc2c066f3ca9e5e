package com.qualerix.citrus.citrusfacesdk;

/**
 * The ARGB pixels of a face's box, cut from the image the face was found in.
 */
public class Image {
    public final int width;
    public final int height;
    public final int[] pixels;

    public Image(int width, int height, int[] pixels) {
        this.width = width;
        this.height = height;
        this.pixels = pixels;
    }
}
