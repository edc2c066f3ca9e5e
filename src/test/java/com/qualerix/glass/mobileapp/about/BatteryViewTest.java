/*
 * Draws BatteryView for a charging flag and a level into a 30 x 60 bitmap. It samples the centre
 * column at the body's bottom or at the head to check the colour thresholds.
 */
package com.qualerix.glass.mobileapp.about;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.qualerix.glass.mobileapp.appbase.widget.BatteryView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BatteryViewTest {
    /**
     * Full ARGB colours, so alpha must match as well.
     */
    private static final int GREY = 0xff9a9a9a, NORMAL = 0xfff6f6f6, LOW = 0xfffe3532, CHARGING = 0xff87d534;
    private final BatteryView mView = new BatteryView(RuntimeEnvironment.getApplication(),
            Robolectric.buildAttributeSet().build());

    /** The colour drawn at the body's bottom (y 57) or on the head (y 3) of a 30 x 60 battery. */
    private int colour(boolean charging, int power, int y) {
        // Measures and lays out at exactly 30 x 60 before updating, so the view draws at that
        // size.
        mView.measure(View.MeasureSpec.makeMeasureSpec(30, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        mView.layout(0, 0, 30, 60);
        mView.updateBattery(charging, power);
        Bitmap bitmap = Bitmap.createBitmap(30, 60, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // As a parent does, saves and restores the canvas around the view's draw.
        int saved = canvas.save();
        mView.draw(canvas);
        canvas.restoreToCount(saved);
        // Column 15 is the horizontal centre of the 30-pixel-wide view.
        return bitmap.getPixel(15, y);
    }

    @Test
    public void levelThresholdsAndCharging() {
        // Below 6 the bottom stays grey. From 6 to 15 it shows the low colour, and from 16 up the
        // normal colour. The head fills only at 100. While charging, the charging colour is used
        // at any level, including the head at 100.
        assertEquals(GREY, colour(false, 5, 57));
        assertEquals(LOW, colour(false, 6, 57));
        assertEquals(LOW, colour(false, 15, 57));
        assertEquals(NORMAL, colour(false, 16, 57));
        assertEquals(GREY, colour(false, 99, 3));
        assertEquals(NORMAL, colour(false, 100, 3));
        assertEquals(CHARGING, colour(true, 50, 57));
        assertEquals(CHARGING, colour(true, 100, 3));
    }
}
