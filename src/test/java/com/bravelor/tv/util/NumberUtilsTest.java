/*
 * Checks that NumberUtils cuts digits toward zero rather than rounding (2.79 gives 2.7, -2.79
 * gives -2.7), that formatDecimal drops zeros left after cutting (7.009 gives "7"), and that NaN
 * and infinity pass through.
 */
package com.bravelor.tv.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NumberUtilsTest {

    @Test
    public void roundToOneDecimalTruncatesTowardZeroAndKeepsNaN() {
        assertEquals(2.7, NumberUtils.roundToOneDecimal(2.79), 0);
        assertEquals(-2.7, NumberUtils.roundToOneDecimal(-2.79), 0);
        assertEquals(Double.NaN, NumberUtils.roundToOneDecimal(Double.NaN), 0);
    }

    @Test
    public void formatDecimalTruncatesDropsTrailingZeroAndKeepsInfinity() {
        assertEquals("3.45", NumberUtils.formatDecimal(3.456, 2));
        assertEquals("7", NumberUtils.formatDecimal(7.009, 2));
        assertEquals("Infinity", NumberUtils.formatDecimal(Double.POSITIVE_INFINITY, 1));
    }
}
