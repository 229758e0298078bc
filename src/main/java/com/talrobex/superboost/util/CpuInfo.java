/*
 * Reads the CPU model string from a native helper library and caches both the raw string and a
 * tidied version in static fields; getCpuName builds on getRawCpuName.
 */
package com.talrobex.superboost.util;

import android.text.TextUtils;

import com.talrobex.framework.log.LogUtils;

public class CpuInfo {

    private static final String TAG = "cpuinfo";
    private static String rawName;

    private static String modelName;

    public static String getCpuName() {
        // The cache counts as empty whenever the string is empty, so an empty raw name is looked
        // up again on every call. For example, "Brand(R) Model(TM) CPU 5 @ 2.40GHz" becomes "Brand
        // Model(TM) CPU 5 @ 2.40GHz", then "Brand Model 5 @ 2.40GHz", then "Brand Model 5"; each
        // pattern replaces only its first match.
        if (TextUtils.isEmpty(modelName)) {
            // Get the raw name first
            modelName = getRawCpuName();

            // Clean it
            if (!TextUtils.isEmpty(modelName)) {
                // Change (R) to " "
                modelName = modelName.replaceFirst("\\s*\\(R\\)\\s*", " ");

                // Change (TM) to " "
                modelName = modelName.replaceFirst("\\s*\\(TM\\)\\s*CPU\\s*", " ");

                // Cutoff unwanted mark
                modelName = modelName.replaceFirst("\\s*@.*$", "");
            }
        }

        return modelName;
    }

    public static String getRawCpuName() {
        if (TextUtils.isEmpty(rawName)) {
            try {
                // A failure to load the library or to call the native method is logged and leaves
                // rawName unset, and the next step turns that into an empty string rather than
                // null.
                System.loadLibrary("cpuinfo_x86");
                rawName = getIntelCpuName();
            } catch (Throwable e) {
                LogUtils.debug(TAG, e);
            }

            if (!TextUtils.isEmpty(rawName)) {
                rawName = rawName.trim();
            } else {
                rawName = "";
            }
        }
        return rawName;
    }


    /**
     * Implemented in the cpuinfo_x86 library that getRawCpuName loads just before calling it.
     */
    private static native String getIntelCpuName();
}
