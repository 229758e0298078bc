/*
 * Turns a byte count into a number and unit pair using powers of 1024, moving to the next unit
 * once a value reaches 1000 of the smaller one so the number rarely shows four digits. formatBytes
 * joins the two parts with no space, and formatBytesParts returns {number, unit}. All branches
 * share the static FORMATTER, which is built for the default locale, so the decimal separator
 * follows that locale.
 */
package com.talrobex.superboost.util;

import java.text.NumberFormat;

public final class FileSizeFormatter {

    public final static float FLOAT_KB = 1024.0f;
    public final static float FLOAT_MB = 1024.0f * 1024.0f;
    public final static float FLOAT_GB = 1024.0f * 1024.0f * 1024.0f;
    public final static long LONG_KB = 1024;
    public final static long LONG_MB = 1024 * 1024;
    public final static long LONG_GB = 1024 * 1024 * 1024;
    public final static long LONG_100_MB = 100 * 1024 * 1024;

    /**
     * KB, MB and GB repeat LONG_KB, LONG_MB and LONG_GB. TB and PB stay within long range because
     * GB is already a long.
     */
    public final static long KB = 1024;
    public final static long MB = 1024 * KB;
    public final static long GB = 1024 * MB;
    public final static long TB = 1024 * GB;
    public final static long PB = 1024 * TB;
    public static NumberFormat FORMATTER = NumberFormat.getInstance();
    static {
        FORMATTER.setMaximumFractionDigits(0);
        FORMATTER.setMinimumFractionDigits(0);
    }


    public static String formatBytes(long bytes) {
        String retr[] = formatBytesParts(bytes);
        return retr[0] + retr[1];
    }

    public static String[] formatBytesParts(long bytes) {
        String retr[] = new String[2];

        float value = bytes;

        // Precision shrinks as the number grows: two decimals below 10, one below 100 and none at
        // 100 and above. Each branch resets both digit limits because FORMATTER keeps whatever the
        // previous call set. Example: 1,536 bytes is at least 1000 but under 10 KB, so 1536/1024
        // prints "1.50" with unit "KB". Likewise, 1,024,000 bytes reaches 1000 KB and prints
        // "0.98" MB.
        if (value >= 1000 * FLOAT_MB) {
            retr[1] = "GB";
            // Anything above 999 GB is capped at the text "999".
            if (value > 999 * FLOAT_GB) {
                retr[0] = "999";
            } else if (value >= 100 * FLOAT_GB) {
                FORMATTER.setMaximumFractionDigits(0);
                FORMATTER.setMinimumFractionDigits(0);
                retr[0] = FORMATTER.format(value / FLOAT_GB);
            } else if (value >= 10 * FLOAT_GB) {
                FORMATTER.setMaximumFractionDigits(1);
                FORMATTER.setMinimumFractionDigits(1);
                retr[0] = FORMATTER.format(value / FLOAT_GB);
            } else {
                FORMATTER.setMaximumFractionDigits(2);
                FORMATTER.setMinimumFractionDigits(2);
                retr[0] = FORMATTER.format(value / FLOAT_GB);
            }
        } else if (value >= 1000 * FLOAT_KB) {
            retr[1] = "MB";
            if (value >= 100 * FLOAT_MB) {
                FORMATTER.setMaximumFractionDigits(0);
                FORMATTER.setMinimumFractionDigits(0);
                retr[0] = FORMATTER.format(value / FLOAT_MB);
            } else if (value >= 10 * FLOAT_MB) {
                FORMATTER.setMaximumFractionDigits(1);
                FORMATTER.setMinimumFractionDigits(1);
                retr[0] = FORMATTER.format(value / FLOAT_MB);
            } else {
                FORMATTER.setMaximumFractionDigits(2);
                FORMATTER.setMinimumFractionDigits(2);
                retr[0] = FORMATTER.format(value / FLOAT_MB);
            }
        } else if (bytes >= 1000) {
            retr[1] = "KB";
            if (value >= 100.0f * FLOAT_KB) {
                FORMATTER.setMaximumFractionDigits(0);
                FORMATTER.setMinimumFractionDigits(0);
                retr[0] = FORMATTER.format(value / FLOAT_KB);
            } else if (value >= 10.0f * FLOAT_KB) {
                FORMATTER.setMaximumFractionDigits(1);
                FORMATTER.setMinimumFractionDigits(1);
                retr[0] = FORMATTER.format(value / FLOAT_KB);
            } else {
                FORMATTER.setMaximumFractionDigits(2);
                FORMATTER.setMinimumFractionDigits(2);
                retr[0] = FORMATTER.format(value / FLOAT_KB);
            }
        } else {
            // Counts under 1000 print as whole bytes, and negatives are clamped to 0, so -5 gives
            // "0" and "B".
            if (bytes < 0) {
                bytes = 0;
            }
            retr[1] = "B";
            retr[0] = String.valueOf(bytes);
        }

        return retr;
    }

}
