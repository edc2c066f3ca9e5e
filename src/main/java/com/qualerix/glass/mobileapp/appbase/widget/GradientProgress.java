/*
 * Draws a rounded horizontal progress bar: setPercent clamps a value and shows it at once,
 * startAnim replays the fill from zero up to it, and onDraw paints a grey track, then a
 * left-to-right gradient fill whose right edge follows the shown percent.
 */
package com.qualerix.glass.mobileapp.appbase.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.qualerix.glass.mobileapp.appbase.R;

/**
 * A horizontal bar filled from the left by percent of getMaxPercent(), with a gradient fill.
 * startAnim grows the fill from empty to the set percent.
 */
public class GradientProgress extends View {
    private static final int MAX_PERCENT = 100;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private int mPercent;
    /**
     * The percent actually drawn; it equals mPercent after setPercent and moves from 0 to it
     * during startAnim.
     */
    private float mShownPercent;

    public GradientProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPercent(int percent) {
        mPercent = Math.max(0, Math.min(MAX_PERCENT, percent));
        mShownPercent = mPercent;
        invalidate();
    }

    public int getMaxPercent() {
        return MAX_PERCENT;
    }

    public void startAnim() {
        // Animates from 0 to the last set percent over 800 ms; with a percent of 0 nothing visibly
        // grows.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, mPercent);
        animator.setDuration(800);
        animator.addUpdateListener(animation -> {
            mShownPercent = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 2f;
        // Clears the gradient left by the previous draw so the track uses the plain colour.
        mPaint.setShader(null);
        mPaint.setColor(getResources().getColor(R.color.common_divider_color));
        mRect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
        mPaint.setShader(new LinearGradient(0, 0, getWidth(), 0,
                getResources().getColor(R.color.about_progress_start_color),
                getResources().getColor(R.color.qualerix_main_color), Shader.TileMode.CLAMP));
        // Fill width scales with the shown percent: 40 on a 300px bar ends at 120px.
        mRect.right = getWidth() * mShownPercent / MAX_PERCENT;
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
    }
}
