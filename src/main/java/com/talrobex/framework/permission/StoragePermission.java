/*
 * Decides whether the app may write to shared external storage on API R and later.
 * hasStorageAccess asks Environment.isExternalStorageManager. Only if that call throws does it
 * fall back to probeLegacyAccess, which tests writability by creating a directory or a marker file
 * under the storage root.
 */
package com.talrobex.framework.permission;

import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import java.io.File;

public class StoragePermission {

    private static final String PERMISSION_MARKER_NAME = ".ck_access_permission";
    private static final String APP_DIR_NAME = "superboost";


    @RequiresApi(api = Build.VERSION_CODES.R)
    public static boolean hasStorageAccess() {
        try {
            return Environment.isExternalStorageManager();
        } catch (Throwable ignore) {
        }
        // 接口调用失败时改为探测写入
        return probeLegacyAccess();
    }

    private static boolean probeLegacyAccess() {
        if (isExternalStorageMounted()) {
            File appDir = new File(Environment.getExternalStorageDirectory(), APP_DIR_NAME);
            if (!appDir.exists()) {
                // 目录不存在时，以能否创建目录作为结果
                return appDir.mkdirs();
            }
            // 应用目录存在，探测性写入文件
            File permissionFile = new File(appDir, PERMISSION_MARKER_NAME);
            try {
                // Removes any leftover marker first, so createNewFile does not return false only
                // because the file already exists. After a successful create the marker is deleted
                // again.
                deleteQuietly(permissionFile);
                if (permissionFile.createNewFile()) {
                    deleteQuietly(permissionFile);
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public static boolean isExternalStorageMounted() {
        return TextUtils.equals(Environment.getExternalStorageState(), Environment.MEDIA_MOUNTED);
    }

    private static boolean deleteQuietly(File file) {
        // Returns true when there is nothing to delete (a null or missing file) or when the delete
        // succeeds.
        return file == null || !file.exists() || file.delete();
    }
}
