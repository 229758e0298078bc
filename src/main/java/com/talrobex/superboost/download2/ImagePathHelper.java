/*
 * Maps downloaded images to files in one image directory, which is resolved on first use and
 * cached in a static field. That directory is in the external cache folder when storage permission
 * is held and that folder has free space, and in an app-private folder otherwise. File names come
 * from the caller, from the md5 of a url, or from a package name plus '.jpg', and
 * deleteUnusedFiles prunes the directory against a set of paths still in use.
 */
package com.talrobex.superboost.download2;

import android.text.TextUtils;

import com.talrobex.framework.permission.PermissionUtils;
import com.talrobex.framework.util.StreamUtils;
import com.talrobex.framework.util.Md5Utils;
import com.talrobex.superboost.application.SuperBoostApplication;
import com.talrobex.superboost.util.StoragePaths;
import com.talrobex.superboost.util.StorageUtil;

import java.io.File;
import java.util.HashSet;

public class ImagePathHelper {
    private static String imageDir;

    private static String resolveImageDir() {
        String dirStr = null;
        if (PermissionUtils.hasStoragePermissions() && StorageUtil.getAvailableSize(StoragePaths.CACHE_DIR) > 0) {
            dirStr = StoragePaths.CACHE_DIR + "/image";
        } else {
            dirStr = new File(SuperBoostApplication.getInstance().getFilesDir(), "image").getAbsolutePath();
        }

        File dir = new File(dirStr);
        // A plain file at the directory path is removed so makeDirs can create the folder.
        if (dir.isFile()) {
            StreamUtils.deleteFile(dir);
        }
        StreamUtils.makeDirs(dirStr);

        return dirStr;
    }

    // 下载的图片
    public static String getImagePath(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        if (imageDir == null) {
            imageDir = resolveImageDir();
        }
        return new File(imageDir, name).getAbsolutePath();
    }

    // 用 url 转成 path
    public static String getImagePathByUrl(String key) {
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        // Hashing the url means the same url always maps to the same file name, whatever
        // characters the url contains.
        String name = Md5Utils.getMd5(key);
        if (imageDir == null) {
            imageDir = resolveImageDir();
        }
        return new File(imageDir, name).getAbsolutePath();
    }

    // 删除不在列表中的图片，跳过 .tmp 文件
    public static void deleteUnusedFiles(HashSet paths) {
        if (imageDir == null) {
            imageDir = resolveImageDir();
        }
        File dir = new File(imageDir);
        File[] files = dir.listFiles();
        // listFiles returns null when the directory is missing or cannot be read, which leaves
        // nothing to delete.
        if (files == null) {
            return;
        }
        for (File file : files) {
            String path = file.getPath();
            // Matching is an exact string comparison against imageDir joined to the file name, so
            // the set must hold paths in that form; names ending in '.tmp' are kept even when they
            // are not listed.
            if (!path.endsWith(".tmp") && !paths.contains(path)) {
                file.delete();
            }
        }
    }

    public static String getJpgPath(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return "";
        }
        if (imageDir == null) {
            imageDir = resolveImageDir();
        }
        return new File(imageDir, packageName + ".jpg").getAbsolutePath();
    }
}
