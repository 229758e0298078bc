/*
 * Builds file paths for downloaded apks and update packages under one download directory, which
 * resolveDownloadDir picks and creates on first use and which is then cached in static fields.
 * That directory is on external storage when storage permission is held and the root has free
 * space, and in an app-private folder otherwise. getUpdatePath and getDownloadFilePath resolve the
 * cached directories again if they no longer exist on disk.
 */
package com.talrobex.superboost.download2;

import android.text.TextUtils;

import com.talrobex.framework.permission.PermissionUtils;
import com.talrobex.framework.util.StreamUtils;
import com.talrobex.superboost.application.SuperBoostApplication;
import com.talrobex.superboost.util.StoragePaths;
import com.talrobex.superboost.util.StorageUtil;

import java.io.File;

public class ApkPathHelper {

    private static String apkDir;
    private static String updateDir;

    /**
     * The external apk directory is used only when both conditions hold; otherwise the fallback
     * goes under getFilesDir. A plain file sitting at the chosen path is deleted first, since
     * makeDirs could not create a directory there.
     */
    private static String resolveDownloadDir() {
        String dirStr = null;
        if (PermissionUtils.hasStoragePermissions() && StorageUtil.getAvailableSize(StoragePaths.ROOT_DIR) > 0) {
            dirStr = StoragePaths.APK_DIR;
        } else {
            dirStr = new File(SuperBoostApplication.getInstance().getFilesDir(), "apk_downloaded").getAbsolutePath();
        }

        File dir = new File(dirStr);
        if (dir.isFile()) {
            StreamUtils.deleteFile(dir);
        }
        StreamUtils.makeDirs(dirStr);

        return dirStr;
    }

    public static String getApkPath(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return "";
        }
        // The directory is resolved only once here; unlike the other two getters, this one does
        // not resolve it again if the directory is later deleted.
        if (apkDir == null) {
            apkDir = resolveDownloadDir();
        }
        return new File(apkDir, packageName + ".apk").getAbsolutePath();
    }

    public static String getUpdatePath(String key) {
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        // Takes the last path segment, then the text after its last '=', so 'dl/get?f=app.apk'
        // gives 'get?f=app.apk' and then 'app.apk'; a segment without '=' is kept whole.
        String name = key.substring(key.lastIndexOf("/") + 1).trim();
        int lck = name.lastIndexOf("=");
        if (lck >= 0) {
            name = name.substring(lck + 1);
        }
        if (apkDir == null || !new File(apkDir).exists()) {
            apkDir = resolveDownloadDir();
        }
        if (updateDir == null || !new File(updateDir).exists()) {
            // The update folder is a child of apkDir, so apkDir is resolved first, just above.
            updateDir = new File(apkDir, "update").getAbsolutePath();
            StreamUtils.makeDirs(updateDir);

        }
        return new File(updateDir, name).getAbsolutePath();
    }

    public static String getDownloadFilePath(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String name = url.substring(url.lastIndexOf("/") + 1).trim();
        int lck = name.lastIndexOf("=");
        if (lck >= 0) {
            name = name.substring(lck + 1);
        }
        if (apkDir == null || !new File(apkDir).exists()) {
            apkDir = resolveDownloadDir();
        }
        return new File(apkDir, name).getAbsolutePath();
    }
}
