/*
 * Checks convertToSuffix: plain digits below 1000, and one decimal with a k or M suffix above.
 */
package com.zaltetec.foryourinterest.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BindingUtilsTest {

    @Test
    public void countsBelowAThousandStayWholeAndLargerOnesTakeASuffix() {
        // Any value below 1000, negatives included, is returned as its plain digits.
        assertEquals("-1", BindingUtils.convertToSuffix(-1));
        assertEquals("999", BindingUtils.convertToSuffix(999));
        assertEquals("1.0k", BindingUtils.convertToSuffix(1000));
        assertEquals("1.5k", BindingUtils.convertToSuffix(1500));
        assertEquals("2.3M", BindingUtils.convertToSuffix(2300000));
    }
}
