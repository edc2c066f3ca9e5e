/*
 * Draws a circular progress ring: setValue clamps the percent and asks for a redraw, and onDraw
 * paints a full track, then the filled arc, with one reused stroke paint.
 */
package com.qualerix.glass.mobileapp.appbase.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.qualerix.glass.mobileapp.appbase.R;

/**
 * A ring that fills clockwise from the top by value percent (0 to 100).
 */
public class CircleProgress extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private float mValue;

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(12f);
    }

    public void setValue(float value) {
        // Clamps to 0..100, so 150 draws a full ring and -5 an empty one.
        mValue = Math.max(0f, Math.min(100f, value));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Half the 12px stroke, so the stroke centred on the oval's edge stays inside the view.
        float inset = mPaint.getStrokeWidth() / 2;
        mOval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        mPaint.setColor(getResources().getColor(R.color.common_divider_color));
        canvas.drawArc(mOval, 0, 360, false, mPaint);
        mPaint.setColor(getResources().getColor(R.color.qualerix_main_color));
        // Starts at the top and sweeps 3.6 degrees per percent: 25 gives 90 degrees.
        canvas.drawArc(mOval, -90, 360 * mValue / 100f, false, mPaint);
    }
}
