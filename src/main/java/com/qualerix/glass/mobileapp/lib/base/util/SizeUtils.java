/*
 * Converts dp to rounded pixels by system density: 10 dp at 2.75 gives 28.
 */
package com.qualerix.glass.mobileapp.lib.base.util;

import android.content.res.Resources;

public class SizeUtils {

    public static int dp2px(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
