/*
 * Builds a one-off image request: load wraps a File as a file Uri, radius stores a corner radius
 * in dp, and into applies it to the view's Fresco hierarchy before loading the Uri.
 */
package com.qualerix.glass.mobileapp.lib.base.imageload;

import android.net.Uri;

import com.facebook.drawee.generic.RoundingParams;
import com.qualerix.glass.mobileapp.lib.base.util.SizeUtils;

import java.io.File;

/**
 * Loads an image into a SimpleImageView through Fresco: load(file).radius(dp).into(view).
 */
public class ImageLoad {
    private final Uri mUri;
    private int mRadius;

    private ImageLoad(Uri uri) {
        mUri = uri;
    }

    public static ImageLoad load(File file) {
        return new ImageLoad(Uri.fromFile(file));
    }

    /**
     * Rounds the corners by radius dp.
     */
    public ImageLoad radius(int radius) {
        mRadius = radius;
        return this;
    }

    public void into(SimpleImageView view) {
        // Without a call to radius, mRadius stays 0 and the corners stay square; 8 dp at density
        // 2.0 gives 16 px.
        view.getHierarchy().setRoundingParams(RoundingParams.fromCornersRadius(SizeUtils.dp2px(mRadius)));
        view.setImageURI(mUri);
    }
}
