/*
 * Converts dp to pixels using system Resources, so no Context is needed. Adding 0.5 before the int
 * cast rounds the result, for example 95 dp at density 1.5 gives 143.
 */
package com.bravelor.tv.util;

import android.content.res.Resources;

public class DensityUtil {

    /**
     * dp to whole pixels on the display's density, rounded to the nearest pixel.
     */
    public static int dpToPx(float dp) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
