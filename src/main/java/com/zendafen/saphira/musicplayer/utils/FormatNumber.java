package com.zendafen.saphira.musicplayer.utils;

import java.util.Locale;

/**
 * Short counts for lists: 999 stays "999", 1500 gives "1.5K", 2000000 gives "2M".
 */
public class FormatNumber {
    private static final String[] SUFFIXES = {"", "K", "M", "B", "T"};

    public static String format(long number) {
        if (number < 0) {
            return "-" + format(-number);
        }
        if (number < 1000) {
            return String.valueOf(number);
        }
        double value = number;
        int index = 0;
        while (value >= 1000 && index < SUFFIXES.length - 1) {
            value /= 1000;
            index++;
        }
        // One decimal, truncated (1999 gives "1.9K") and dropped when it is zero.
        String text = String.format(Locale.US, "%.1f", Math.floor(value * 10) / 10);
        if (text.endsWith(".0")) {
            text = text.substring(0, text.length() - 2);
        }
        return text + SUFFIXES[index];
    }
}
