/*
 * Finds the "cache" folder inside each subdirectory whose name starts with "com." under the
 * directory from getVirtualAppDir, and either sums the sizes of these folders or deletes them.
 * Both walks report in the same way: onStart first, then onFinish(true) if the root is missing or
 * cannot be listed, otherwise onFinish(false) after the loop. The scan keeps its sum in the static
 * totalJunkSize, which getTotalJunkSize returns until the next scan resets it.
 */
package com.talrobex.superboost.clean;

import com.elrozo.virtual.os.c_2;
import com.talrobex.framework.log.LogUtils;
import com.talrobex.superboost.util.FileSizeFormatter;

import java.io.File;

public class JunkCleaner {
    private static final String CACHE_DIR_SUFFIX = "/cache";
    /**
     * Shared by all calls; each scanCacheDirs resets it to 0 and then adds to it, while
     * clearCacheDirs never changes it.
     */
    private static long totalJunkSize = 0;

    public static interface ScanCallback {
        void onStart();

        void onPath(String path);

        void onFinish(boolean b);
    }


    public static interface DeleteCallback {
        void onStart();

        void onFinish(boolean b);
    }


    public static boolean isAppPackage(String packageName) {
        // Case and surrounding spaces are ignored, so " Com.example " counts, while "org.example"
        // does not.
        if (packageName.trim().toLowerCase().startsWith("com.")) {
            return true;
        }
        return false;
    }

    public static File getVirtualAppDir() {
        File fileVirtualAppDir = c_2.l(0);
        LogUtils.debug("ClearMgr", new Object[]{"VApp path:" + fileVirtualAppDir.getAbsolutePath()});
        // Null tells both walks that there is nothing to scan or delete.
        if (!fileVirtualAppDir.exists()) {
            return null;
        }
        return fileVirtualAppDir;
    }

    public static long getTotalJunkSize() {
        return totalJunkSize;
    }

    public static void clearCacheDirs(DeleteCallback deleteCallback) {
        if (deleteCallback != null) {
            deleteCallback.onStart();
        }
        File virtualAppDir = getVirtualAppDir();
        if (virtualAppDir == null) {
            if (deleteCallback != null) {
                deleteCallback.onFinish(true);
            }
            return;
        }
        File[] packageDirs = virtualAppDir.listFiles();
        if (packageDirs == null) {
            if (deleteCallback != null) {
                deleteCallback.onFinish(true);
            }
            return;
        }
        for (int i = 0; i < packageDirs.length; i++) {
            File packageDir = packageDirs[i];
            if (packageDir.isDirectory()) {
                if (isAppPackage(packageDir.getName())) {
                    // 1:进入夫目录，检查是否存在cache夹
                    String cacheDirPath = packageDir.getAbsolutePath() + CACHE_DIR_SUFFIX;
                    File cacheDir = new File(cacheDirPath);
                    // A package without a cache folder is skipped; only the cache folder is
                    // removed, never the package directory itself.
                    if (cacheDir.exists()) {
                        LogUtils.debug("ClearMgr", new Object[]{"delete dir:" + cacheDir.getAbsolutePath()});
                        deleteRecursively(cacheDir);
                    }
                }
            }
        }
        if (deleteCallback != null) {
            deleteCallback.onFinish(false);
        }
    }

    public static void scanCacheDirs(ScanCallback scanCallback) {
        totalJunkSize = 0;
        if (scanCallback != null) {
            scanCallback.onStart();
        }
        File virtualAppDir = getVirtualAppDir();
        if (virtualAppDir == null) {
            if (scanCallback != null) {
                scanCallback.onFinish(true);
            }
            return;
        }
        File[] packageDirs = virtualAppDir.listFiles();
        if (packageDirs == null) {
            if (scanCallback != null) {
                scanCallback.onFinish(true);
            }
            return;
        }
        for (int i = 0; i < packageDirs.length; i++) {
            File packageDir = packageDirs[i];
            if (packageDir.isDirectory()) {
                if (isAppPackage(packageDir.getName())) {
                    // 1:进入夫目录，检查是否存在cache夹
                    String cacheDirPath = packageDir.getAbsolutePath() + CACHE_DIR_SUFFIX;
                    File cacheDir = new File(cacheDirPath);
                    if (scanCallback != null) {
                        // onPath is reported for every candidate package before the existence
                        // check, so a reported path may name a folder that is absent.
                        scanCallback.onPath(cacheDir.getAbsolutePath());
                    }
                    if (cacheDir.exists()) {
                        LogUtils.debug("ClearMgr", new Object[]{"cache file dir:" + cacheDir.getAbsolutePath()});
                        // Sizes add up across packages, so cache folders of 2 MB and 3 MB leave
                        // totalJunkSize at 5 MB.
                        totalJunkSize += getTotalSize(cacheDir);
                    }
                }
            }
        }
        if (scanCallback != null) {
            scanCallback.onFinish(false);
        }
        LogUtils.debug("ClearMgr", new Object[]{"junk total size=" + FileSizeFormatter.formatBytes(totalJunkSize)});
    }

    // 递归删除文件或目录及其内容
    private static void deleteRecursively(File file) {
        // Children are removed first because File.delete fails on a directory that still has
        // entries.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    // 递归统计文件或目录的大小
    private static long getTotalSize(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            // listFiles returns null for a plain file, which then counts by its length; a
            // directory that cannot be listed counts as 0, and an empty directory gives an empty
            // array and a sum of 0.
            return file.isDirectory() ? 0L : file.length();
        }
        long size = 0L;
        for (File child : children) {
            size += getTotalSize(child);
        }
        return size;
    }
}
