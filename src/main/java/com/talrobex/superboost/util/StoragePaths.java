package com.talrobex.superboost.util;

import android.content.Context;
import android.os.Environment;

import com.talrobex.framework.util.AppContextHolder;

import java.io.File;

/**
 * Folders on shared storage that the app uses for downloads and cached images.
 */
public final class StoragePaths {

    /** The app's folder on shared storage. */
    public static final String ROOT_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/SuperBoost";
    /** Downloaded APKs. */
    public static final String APK_DIR = ROOT_DIR + "/apk";
    /** Cached files such as downloaded images. */
    public static final String CACHE_DIR = ROOT_DIR + "/cache";
    /** The app's own folder in external storage (no permission needed), or ROOT_DIR when there is none. */
    public static final String externalDir = resolveExternalDir();

    private StoragePaths() {
    }

    private static String resolveExternalDir() {
        Context context = AppContextHolder.getContext();
        File dir = context == null ? null : context.getExternalFilesDir(null);
        return dir == null ? ROOT_DIR : dir.getAbsolutePath();
    }
}
