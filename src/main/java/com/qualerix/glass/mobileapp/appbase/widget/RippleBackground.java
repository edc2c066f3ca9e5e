/*
 * Draws three rings expanding from the centre behind the layout's children: one repeating
 * animation moves a phase from 0 to 1, and onDraw spaces the rings a third of a cycle apart, each
 * growing and fading.
 */
package com.qualerix.glass.mobileapp.appbase.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.qualerix.glass.mobileapp.appbase.R;

/**
 * Draws rings that grow from the centre and fade while the ripple animation runs.
 */
public class RippleBackground extends RelativeLayout {
    private static final int RIPPLE_COUNT = 3;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator mAnimator;
    private float mPhase;

    public RippleBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A layout skips onDraw by default; without this the rings are never drawn.
        setWillNotDraw(false);
        mPaint.setColor(getResources().getColor(R.color.qualerix_main_color));
    }

    public void startRippleAnimation() {
        // A second start keeps the animator already running.
        if (mAnimator != null) {
            return;
        }
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(3000);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.addUpdateListener(animation -> {
            mPhase = (float) animation.getAnimatedValue();
            invalidate();
        });
        mAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels and drops the animator on detach so it stops redrawing; a later start builds a
        // new one.
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
        for (int i = 0; i < RIPPLE_COUNT; i++) {
            // Offsets each ring by a third: at phase 0.5 the rings sit at 0.5, 0.833 and 0.167 of
            // the radius.
            float fraction = (mPhase + (float) i / RIPPLE_COUNT) % 1f;
            // Alpha falls from 80 at the centre to 0 at the full radius.
            mPaint.setAlpha((int) (80 * (1 - fraction)));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, maxRadius * fraction, mPaint);
        }
        super.onDraw(canvas);
    }
}
