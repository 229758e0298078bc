package com.talrobex.framework.util;

import java.util.Locale;

/**
 * Human-readable CPU frequencies and storage sizes for the feedback device block.
 */
public class FormatUtils {
    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    /**
     * A frequency in MHz: 2841 gives "2.84 GHz", 800 gives "800 MHz".
     */
    public static String formatFrequency(long mhz) {
        if (mhz >= 1000) {
            return String.format(Locale.ENGLISH, "%.2f GHz", mhz / 1000f);
        }
        return mhz + " MHz";
    }

    /**
     * A byte count with one decimal in the largest fitting unit: steps of 1000 when si is true,
     * of 1024 otherwise (64 GiB gives "64.0 GB" with si false).
     */
    public static String formatSize(long bytes, boolean si) {
        int step = si ? 1000 : 1024;
        double value = bytes;
        int unit = 0;
        while (value >= step && unit < UNITS.length - 1) {
            value /= step;
            unit++;
        }
        return String.format(Locale.ENGLISH, unit == 0 ? "%.0f %s" : "%.1f %s", value, UNITS[unit]);
    }
}
