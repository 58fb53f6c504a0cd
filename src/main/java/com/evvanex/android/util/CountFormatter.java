/*
 * Shortens counts by first scaling them by ten, so one decimal digit survives the integer
 * divisions, then dividing by 1000 per unit step; values below 1000, negatives included, print
 * unchanged.
 */
package com.evvanex.android.util;

/**
 * Short count text: below 1000 as is, then one truncated decimal with K, M or B
 * (999 -> "999", 1000 -> "1K", 1250 -> "1.2K", 15678 -> "15.6K", 2000000 -> "2M").
 */
public class CountFormatter {
    private static final String[] UNITS = {"K", "M", "B"};

    public static String format(long count) {
        if (count < 1000) return String.valueOf(count);
        int unit = -1;
        long scaled = count * 10;   // 소수 첫째 자리까지 (버림)
        // Each pass moves up one unit and the loop stops at B: 5000000000000 becomes scaled 50000
        // after three passes and prints "5000B".
        while (scaled >= 10000 && unit < UNITS.length - 1) {
            scaled /= 1000;
            unit++;
        }
        String text = (scaled % 10 == 0) ? String.valueOf(scaled / 10) : (scaled / 10) + "." + (scaled % 10);
        return text + UNITS[unit];
    }
}
