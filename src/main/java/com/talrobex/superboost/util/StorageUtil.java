package com.talrobex.superboost.util;

import android.os.Environment;
import android.os.StatFs;

/**
 * Storage sizes in bytes.
 */
public final class StorageUtil {

    private StorageUtil() {
    }

    /** Total size of the data partition. */
    public static long getTotalSize() {
        return totalOf(Environment.getDataDirectory().getPath());
    }

    /** Total size of the shared (external) storage. */
    public static long getTotalStorage() {
        return totalOf(Environment.getExternalStorageDirectory().getPath());
    }

    /** Free bytes on the volume that holds path; 0 when it cannot be read. */
    public static long getAvailableSize(String path) {
        try {
            StatFs stat = new StatFs(path);
            return stat.getAvailableBytes();
        } catch (Exception e) {
            return 0;
        }
    }

    private static long totalOf(String path) {
        try {
            StatFs stat = new StatFs(path);
            return stat.getTotalBytes();
        } catch (Exception e) {
            return 0;
        }
    }
}
