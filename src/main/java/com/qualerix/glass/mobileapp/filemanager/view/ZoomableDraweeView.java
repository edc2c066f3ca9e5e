/*
 * Pinch zoom on a Fresco view: every touch goes to a ScaleGestureDetector, which scales the view
 * itself, not the image inside it.
 */
package com.qualerix.glass.mobileapp.filemanager.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * A SimpleDraweeView that pinching zooms between 1x and 5x.
 */
public class ZoomableDraweeView extends SimpleDraweeView {
    private static final float MAX_SCALE = 5f;
    private final ScaleGestureDetector mScaleDetector;

    public ZoomableDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The scale is clamped to the range 1 to 5. For example, 4 × 1.5 = 6 becomes 5,
                // and 1.5 × 0.5 = 0.75 becomes 1.
                float scale = Math.max(1f, Math.min(MAX_SCALE, getScaleX() * detector.getScaleFactor()));
                setScaleX(scale);
                setScaleY(scale);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        // The detector sees every event first; the event is reported as consumed while a pinch is
        // under way, and otherwise the normal touch handling decides.
        return mScaleDetector.isInProgress() || super.onTouchEvent(event);
    }
}
