/*
 * Draws a single circular outline centred in the view, sized and placed inside a RelativeLayout
 * parent by setBorderWidth. Nothing is drawn until setBorderWidth gives a nonzero border width.
 * setBorderColor changes the stroke colour and redraws.
 */
package com.qualerix.glass.mobileapp.faceid.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.qualerix.glass.mobileapp.faceid.R;

public class CircleView extends View {
    // 边线宽度
    private int mBorderWidth;
    // 边线颜色
    private int mBorderColor;

    private Paint mBorderPaint;

    public CircleView(Context context) {
        super(context);
        init();
    }

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * The height adds one border width above and below. Example: (100, 4) gives 100×108. The
     * parent must be a RelativeLayout.
     */
    public void setBorderWidth(int width, int borderWidth) {
        mBorderWidth = borderWidth;
        // These params replace any layout params the view already had, and they centre it in the
        // parent.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, borderWidth * 2 + width);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        setLayoutParams(layoutParams);
    }

    public void setBorderColor(int color) {
        mBorderColor = color;
        // The colour is only copied into the paint in onDraw, so a redraw is requested here.
        invalidate();
    }

    private void init() {
        // Every constructor runs this, so each view starts with the resource border colour and one
        // stroke-style paint that onDraw reuses.
        mBorderColor = ContextCompat.getColor(getContext(), R.color.colorRoundImageBorder);
        if (mBorderPaint == null) {
            mBorderPaint = new Paint();
            mBorderPaint.setStyle(Paint.Style.STROKE);
            // 抗锯齿
            mBorderPaint.setAntiAlias(true);
            // 防抖动
            mBorderPaint.setDither(true);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A width of zero is the state until setBorderWidth is called, and the view stays blank.
        if (mBorderWidth != 0) {
            mBorderPaint.setColor(mBorderColor);
            mBorderPaint.setStrokeWidth(mBorderWidth);
            // The radius is half the width, minus half the stroke, plus one. Example: width 100
            // and border 4 give height 108, centre (50, 54) and radius 49, so the stroke covers
            // radii 47 to 51.
            canvas.drawCircle(getWidth() / 2F, getHeight() / 2F, getWidth() / 2F - mBorderWidth / 2F + 1, mBorderPaint);
        }
    }
}
