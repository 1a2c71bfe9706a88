/*
 * Converts dp to pixels using the given context's density, rounding with Math.round. For example,
 * 46 dp at density 1.5 gives 69.
 */
package keyboard;

import android.content.Context;

public class KeyboardDimenUtil {
    /**
     * dp to whole pixels, rounded to the nearest.
     */
    public static int dp(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
