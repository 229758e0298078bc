package com.talrobex.framework.util;

import android.content.res.Configuration;

/**
 * Facts about the device the app runs on.
 */
public class DeviceUtils {

    /**
     * True on tablets: a screen of the large or xlarge size class.
     */
    public static boolean isPad() {
        int size = AppContextHolder.getContext().getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
