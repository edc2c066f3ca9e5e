package com.qualerix.glass.mobileapp.lib.base.imageload;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * The app's image view: a Fresco view that ImageLoad fills.
 */
public class SimpleImageView extends SimpleDraweeView {

    public SimpleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
