/*
 * Checks whether the app holds runtime permissions and builds an intent that opens the app's
 * details page in system settings. hasPermission checks one permission through the package
 * manager, using the context from AppContextHolder, and hasPermissions and hasStoragePermissions
 * build on it. From API level R onward, storage access is decided by StoragePermission instead.
 */
package com.talrobex.framework.permission;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.talrobex.framework.util.AppContextHolder;

public class PermissionUtils {

    public static boolean hasPermission(String permission) {
        // An empty or null permission name counts as granted, so hasPermissions passes over such
        // entries.
        if (TextUtils.isEmpty(permission)) {
            return true;
        }
        // Below API 23 permissions are granted at install time, so every check passes.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        // Any failure, such as a missing context, is printed and reported as not granted.
        try {
            Context ctx = AppContextHolder.getContext();
            return ctx.getPackageManager().checkPermission(permission, ctx.getPackageName()) == PackageManager.PERMISSION_GRANTED;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static Intent getAppSettingsIntent() {
        Intent appSettingsIntent = new Intent();
        appSettingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appSettingsIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        appSettingsIntent.setData(Uri.fromParts("package", AppContextHolder.getContext().getPackageName(), null));
        return appSettingsIntent;
    }

    public static boolean hasPermissions(String[] permissions) {
        // Returns false at the first permission not granted. An empty array yields true, and a
        // null array throws.
        for (String permission : permissions) {
            if (!hasPermission(permission)) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasStoragePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return StoragePermission.hasStorageAccess();
        }
        if (!hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return false;
        }
        // Before Jelly Bean only the write permission is checked.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            return true;
        }
        return hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public static void openAppSettings(Context context) {
        if (context == null) {
            return;
        }
        context.startActivity(getAppSettingsIntent());
    }
}
