package com.qualerix.glass.mobileapp.appbase.util;

import android.graphics.drawable.ColorDrawable;
import android.widget.NumberPicker;

import java.lang.reflect.Field;

public class TimePickerUtil {

    /**
     * Paints the picker's selection dividers in the colour (0 hides them). The divider is a
     * private field of NumberPicker; where it can't be reached the picker keeps its own.
     */
    public static void setNumberPickerDividerColor(NumberPicker picker, int color) {
        try {
            Field divider = NumberPicker.class.getDeclaredField("mSelectionDivider");
            divider.setAccessible(true);
            divider.set(picker, new ColorDrawable(color));
            picker.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
