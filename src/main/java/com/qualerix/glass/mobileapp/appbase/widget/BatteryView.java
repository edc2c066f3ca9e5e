/*
 * Draws a battery icon: a rounded body with a small cap above it, filled from the bottom in
 * proportion to a power level of 0 to 100. Colors, the starting power and an optional charging
 * overlay image are read from XML attributes in the constructor. onMeasure caches the view size,
 * onDraw lazily creates one reusable fill bitmap, and drawBattery chooses a look each frame:
 * charging, nearly empty, low or normal. Callers change state through setPower, setCharging or
 * updateBattery, and of these only updateBattery requests a redraw.
 */
package com.qualerix.glass.mobileapp.appbase.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.qualerix.glass.mobileapp.appbase.R;

public class BatteryView extends View {

    private int mWidth;
    private int mHeight;
    private int mBatteryBackgroundColor;
    private int mBatteryColor;
    private int mBatteryLowPowerColor;
    private int mBatteryChargingColor;
    private int mHeadColor;
    private int mPower = 100;
    private Bitmap mBatteryBitmap;
    private Bitmap mChargingBitmap;
    private volatile boolean isCharging = false;
    private static final int ZERO_POWER = 5;
    private static final int LOW_POWER = 15;
    private static final int FULL_POWER = 100;

    /**
     * With this constructor no attributes are read, so every color stays 0 (fully transparent) and
     * the power stays 100.
     */
    public BatteryView(Context context) {
        super(context);
    }

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BatteryView);
        mBatteryBackgroundColor = typedArray.getColor(R.styleable.BatteryView_batteryBackgroundColor, 0xff9a9a9a);
        mBatteryColor = typedArray.getColor(R.styleable.BatteryView_batteryNormalColor, 0xfff6f6f6);
        mBatteryLowPowerColor = typedArray.getColor(R.styleable.BatteryView_batteryLowPowerColor, 0xfffe3532);
        mBatteryChargingColor = typedArray.getColor(R.styleable.BatteryView_batteryChargingColor, 0xff87d534);
        mHeadColor = typedArray.getColor(R.styleable.BatteryView_batteryHeadColor, 0xff9a9a9a);
        mPower = typedArray.getInt(R.styleable.BatteryView_batteryPower, FULL_POWER);
        // The view is not measured yet here; onMeasure sets the real size before any drawing.
        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();
        // A BitmapDrawable's own bitmap is kept; any other drawable is rendered once into a new
        // bitmap at its intrinsic size.
        Drawable chargingDrawable = typedArray.getDrawable(R.styleable.BatteryView_batteryChargingDrawable);
        if (chargingDrawable != null) {
            mChargingBitmap = drawableToBitmap(chargingDrawable);
        }
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBatteryBitmap == null) {
            // Created once from the size known at the first draw, then only recolored with
            // eraseColor before each use and scaled into the fill rectangle.
            mBatteryBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
            mBatteryBitmap.eraseColor(mBatteryColor);
        }
        drawBattery(canvas);
    }

    private void drawBattery(Canvas canvas) {
        Paint paint = new Paint();
        float lineWidth = mHeight / 30f;
        float offsetY = lineWidth / 2f;
        // Integer division happens before the float conversion, so a height of 95 gives a cap of
        // 9, and the body starts 1.5 cap heights down (13.5), leaving a gap under the cap.
        float headHeight = mHeight / 10;
        float adjustHeight = headHeight * 1.5f;
        int color = mHeadColor;
        // Body and fill go into an offscreen layer so SRC_ATOP paints the fill only where the
        // rounded body already has pixels, which clips it to the body's shape.
        int layerId = canvas.saveLayer(0, 0, mWidth, mHeight, null, Canvas.ALL_SAVE_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(mBatteryBackgroundColor);
        canvas.drawRoundRect(new RectF(0, adjustHeight, mWidth, mHeight), mWidth / 5f, mWidth / 5f, paint);
        // Height of the unfilled top part of the body; with height 300 the cap is 30, the body
        // starts at 45, and power 40 gives (255 * 60) / 100 = 153, so the fill spans y 198 to 300.
        float emptyHeight = (mHeight - adjustHeight) * (100 - mPower) / 100f;
        // When charging, the fill uses the charging color, and the cap takes that color only at
        // exactly 100.
        if (isCharging) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
            if (mPower == FULL_POWER) {
                color = mBatteryChargingColor;
            }
            mBatteryBitmap.eraseColor(mBatteryChargingColor);
            canvas.drawBitmap(mBatteryBitmap, new Rect(0, 0, mBatteryBitmap.getWidth(), mBatteryBitmap.getHeight()), new RectF(0, emptyHeight + adjustHeight, mWidth, mHeight), paint);
            paint.setXfermode(null);
            canvas.restoreToCount(layerId);
            // Drawn after the layer is restored, so the overlay sits on the whole body area and is
            // not clipped by it.
            if (mChargingBitmap != null && !mChargingBitmap.isRecycled()) {
                canvas.drawBitmap(mChargingBitmap, new Rect(0, 0, mChargingBitmap.getWidth(), mChargingBitmap.getHeight()), new RectF(0, adjustHeight, mWidth, mHeight), paint);
            }
        } else {
            // At 5 or less without charging, no fill is drawn; the body gets an outline and a
            // vertical bar with a dot below it, both in the low-power color.
            if (mPower <= ZERO_POWER) {
                paint.setColor(isCharging ? mBatteryChargingColor : mBatteryLowPowerColor);
                paint.setStrokeWidth(lineWidth);
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawRoundRect(new RectF(offsetY, adjustHeight + offsetY, mWidth - offsetY, mHeight - offsetY), mWidth / 8f, mWidth / 8f, paint);
                color = mBatteryLowPowerColor;
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(mBatteryLowPowerColor);
                canvas.drawRoundRect(new RectF(mWidth / 12f * 5, mHeight / 4f, mWidth / 12f * 7, mHeight / 12f * 6.5f), mWidth / 6f, mWidth / 6f, paint);
                canvas.drawCircle(mWidth / 2f, mHeight / 12f * 8, mWidth / 9f, paint);
                canvas.restoreToCount(layerId);
            } else {
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                // From 6 to 15 the fill and the bar-and-dot mark use the low-power color; the mark
                // is composited with SRC_ATOP, so it shows only over the body.
                if (mPower <= LOW_POWER) {
                    mBatteryBitmap.eraseColor(mBatteryLowPowerColor);
                    paint.setColor(mBatteryLowPowerColor);
                    canvas.drawRoundRect(new RectF(mWidth / 12f * 5, mHeight / 4f, mWidth / 12f * 7, mHeight / 12f * 6.5f), mWidth / 6f, mWidth / 6f, paint);
                    canvas.drawCircle(mWidth / 2f, mHeight / 12f * 8, mWidth / 9f, paint);
                } else {
                    mBatteryBitmap.eraseColor(mBatteryColor);
                    // Above 15 the cap keeps its own color except at exactly 100, where it matches
                    // the fill.
                    if (mPower == FULL_POWER) {
                        color = mBatteryColor;
                    }
                }
                canvas.drawBitmap(mBatteryBitmap, new Rect(0, 0, mBatteryBitmap.getWidth(), mBatteryBitmap.getHeight()), new RectF(0, adjustHeight + emptyHeight, mWidth, mHeight), paint);
                paint.setXfermode(null);
                canvas.restoreToCount(layerId);
            }

        }
        // The cap is drawn after the layer is restored, straight onto the canvas, across the
        // middle half of the width.
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(new RectF(mWidth / 4f, 0, mWidth * 0.75f, headHeight), paint);
    }

    /**
     * Negative values are treated as full; values above 100 are kept as given, and no redraw is
     * requested.
     */
    public void setPower(int power) {
        mPower = power;
        if (mPower < 0) {
            mPower = FULL_POWER;
        }
    }

    public boolean isCharging() {
        return isCharging;
    }

    public void setCharging(boolean charging) {
        this.isCharging = charging;
    }

    /**
     * Sets both values and then invalidates, so the next onDraw shows the new state.
     */
    public void updateBattery(boolean charging, int power) {
        setCharging(charging);
        setPower(power);
        invalidate();
    }

    public int getPower() {
        return mPower;
    }

    /**
     * For non-bitmap drawables this needs positive intrinsic width and height, since createBitmap
     * rejects sizes of zero or less.
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        } else {
            // 取 drawable 的长宽
            int w = drawable.getIntrinsicWidth();
            int h = drawable.getIntrinsicHeight();

            Bitmap.Config config = Bitmap.Config.ARGB_8888;
            // 建立对应 bitmap
            Bitmap bitmap = Bitmap.createBitmap(w, h, config);
            // 建立对应 bitmap 的画布
            Canvas canvas = new Canvas(bitmap);
            // Bounds match the new bitmap, so the drawable fills it completely.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            // 把 drawable 内容画到画布中
            drawable.draw(canvas);
            return bitmap;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
