package com.zaltetec.foryourinterest.utils;

import java.util.Locale;

public class BindingUtils {

    /**
     * Shows a count in short form: 999 stays "999", 1500 is "1.5k", 2300000 is "2.3M".
     */
    public static String convertToSuffix(long count) {
        if (count < 1000) return String.valueOf(count);
        int exp = (int) (Math.log(count) / Math.log(1000));
        return String.format(Locale.US, "%.1f%c", count / Math.pow(1000, exp), "kMGTPE".charAt(exp - 1));
    }
}
