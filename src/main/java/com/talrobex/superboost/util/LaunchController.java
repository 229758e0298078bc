package com.talrobex.superboost.util;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.elrozo.virtual.client.core.VirtualCore;
import com.talrobex.framework.log.LogUtils;
import com.talrobex.superboost.base.BasePermissionActivity;
import com.talrobex.superboost.dualspace.model.AppItemModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Pre-launch flow of a clone. A clone runs with the host app's permissions, so the dangerous
 * permissions the cloned app requests and the host declares but does not hold yet are asked for
 * through the host screen first; the clone then starts whatever the user answered (a permission
 * denied for good is only logged). The flow ends in {@link Listener#onAppReady}; {@link Listener#onFinish}
 * when the app is not cloned; {@link Listener#onCancel} when the screen went away meanwhile.
 */
public class LaunchController {

    private static final String TAG = "LaunchController";

    /** Where the launch comes from; its lower-case name is the statistics source. */
    public enum LaunchType {
        SHORTCUT,
        MAIN
    }

    /** The host screen's side of the flow. */
    public interface Listener {
        /** The clone may start now. */
        void onAppReady(AppItemModel model, String targetPkg);

        /** No request is pending any more; the screen closes any earlier one. */
        void onPermissionFlowDone();

        boolean isPermanentlyDenied(Activity activity, String permission);

        void onRequestPermissions(String[] permissions, String rationale, String source,
                                  BasePermissionActivity.PermissionCallback cb);

        /** Nothing to launch: the screen closes. */
        void onFinish();

        /** The flow was dropped. */
        void onCancel();
    }

    private final Activity activity;
    private final LaunchType type;
    private final Listener listener;
    private AppItemModel app;
    private String appName;
    private String packageName;
    private Drawable icon;

    private LaunchController(Activity activity, LaunchType type, Listener listener) {
        this.activity = activity;
        this.type = type;
        this.listener = listener;
    }

    public static LaunchController create(Activity activity, LaunchType type, Listener listener) {
        return new LaunchController(activity, type, listener);
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    /** The clone to launch; its package and name are used unless set on their own. */
    public void setApp(AppItemModel app) {
        this.app = app;
    }

    public void start() {
        final String pkg = !TextUtils.isEmpty(packageName) ? packageName : app != null ? app.pkgName : null;
        if (TextUtils.isEmpty(pkg) || !VirtualCore.V().f(pkg)) {
            LogUtils.info(TAG, "not cloned: " + pkg);
            listener.onFinish();
            return;
        }
        final List<String> toAsk = missingPermissions(pkg);
        if (toAsk.isEmpty()) {
            listener.onPermissionFlowDone();
            listener.onAppReady(app, pkg);
            return;
        }
        String name = !TextUtils.isEmpty(appName) ? appName : app != null ? app.getAppName() : pkg;
        listener.onRequestPermissions(toAsk.toArray(new String[0]), name, type.name().toLowerCase(Locale.ROOT),
                new BasePermissionActivity.PermissionCallback() {
                    @Override
                    public void onResult(Map<String, Integer> permResults) {
                        if (activity.isFinishing()) {
                            listener.onCancel();
                            return;
                        }
                        for (String permission : toAsk) {
                            Integer result = permResults == null ? null : permResults.get(permission);
                            if ((result == null || result != PackageManager.PERMISSION_GRANTED)
                                    && listener.isPermanentlyDenied(activity, permission)) {
                                LogUtils.info(TAG, pkg + " runs without " + permission + " (denied for good)");
                            }
                        }
                        listener.onAppReady(app, pkg);
                    }
                });
    }

    /**
     * Dangerous permissions the cloned app requests that the host declares and does not hold.
     */
    private List<String> missingPermissions(String pkg) {
        List<String> missing = new ArrayList<>();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return missing;
        }
        PackageManager pm = activity.getPackageManager();
        try {
            PackageInfo target = pm.getPackageInfo(pkg, PackageManager.GET_PERMISSIONS);
            PackageInfo host = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (target.requestedPermissions == null || host.requestedPermissions == null) {
                return missing;
            }
            List<String> declared = Arrays.asList(host.requestedPermissions);
            for (String permission : target.requestedPermissions) {
                if (declared.contains(permission) && isDangerous(pm, permission)
                        && ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.info(TAG, "no package info for " + pkg);
        }
        return missing;
    }

    private static boolean isDangerous(PackageManager pm, String permission) {
        try {
            PermissionInfo info = pm.getPermissionInfo(permission, 0);
            return (info.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
