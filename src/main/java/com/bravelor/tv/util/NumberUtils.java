/*
 * Truncates doubles to a fixed number of decimal places and returns either a double or a string
 * with a trailing ".0" dropped.
 */
package com.bravelor.tv.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class NumberUtils {
    /**
     * Truncates toward zero, so 2.79 gives 2.7 and -2.79 gives -2.7. If BigDecimal rejects the
     * value, such as NaN or infinity, the value comes back unchanged.
     */
    public static double roundToOneDecimal(double value) {
        double result = value;
        try {
            BigDecimal bd = BigDecimal.valueOf(value);
            // 直接舍去多余的小数位
            bd = bd.setScale(1, RoundingMode.DOWN);
            result = bd.doubleValue();
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 格式化double两位小数
     */
    @Deprecated
    public static String formatTwoDecimals(double value, int defaultValue) {
        return formatDecimal(value, 2);
    }

    @Deprecated
    public static String formatOneDecimal(double value, int defaultValue) {
        return formatDecimal(value, 1);
    }

    /**
     * Example: 3.456 with place 2 gives "3.45", and 5.04 with place 1 gives 5.0 and then "5". NaN
     * falls back to "NaN".
     */
    public static String formatDecimal(double value, int place) {
        String valueS = String.valueOf(value);
        try {
            BigDecimal bd = BigDecimal.valueOf(value);
            // 直接舍去多余的小数位
            bd = bd.setScale(place, RoundingMode.DOWN);
            valueS = String.valueOf(bd.doubleValue());
            if (valueS.endsWith(".00")) {
                valueS = valueS.replace(".00", "");
            }
            if (valueS.endsWith(".0")) {
                valueS = valueS.replace(".0", "");
            }

        } catch (Exception e) {
        }
        return valueS;
    }

}
