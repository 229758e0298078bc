package com.talrobex.superboost.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.talrobex.superboost.engine.HostApps;
import com.talrobex.superboost.ui.DragGridView;
import com.talrobex.superboost.ui.widget.LauncherItemView;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Test helper: apps on the host device, waiting for the app's background work, and finding and
 * touching cells of the launcher grid.
 */
final class LauncherHost {

    private LauncherHost() {
    }

    /** Installs (or updates) a host app with a launcher activity and announces it. */
    static void install(String pkg, String label, int versionCode, boolean replacing) {
        Application app = RuntimeEnvironment.getApplication();
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ApplicationInfo ai = new ApplicationInfo();
        ai.packageName = pkg;
        ai.nonLocalizedLabel = label;
        ai.sourceDir = "/data/app/" + pkg + "/base.apk";
        ai.publicSourceDir = ai.sourceDir;
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = versionCode;
        info.versionName = versionCode + ".0";
        info.applicationInfo = ai;
        pm.installPackage(info);
        pm.setApplicationIcon(pkg, new ColorDrawable(Color.BLUE));
        ComponentName main = new ComponentName(pkg, pkg + ".MainActivity");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(main, filter);
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg));
        added.putExtra(Intent.EXTRA_REPLACING, replacing);
        app.sendBroadcast(added);
        idle();
    }

    static void idle() {
        HostApps.idle();
    }

    /** Runs the main looper (and its clock) until the condition holds; fails after 10 s. */
    static void await(String what, BooleanSupplier condition) {
        HostApps.await(what, condition);
    }

    /** The grid cell of the package's clone in user 0 on the current page, or null. */
    static LauncherItemView cell(View root, String pkg) {
        return cell(root, pkg, true);
    }

    /** The grid cell of the package in user 0 (a clone, or a recommended app not cloned yet). */
    static LauncherItemView cell(View root, String pkg, boolean installed) {
        if (root instanceof LauncherItemView) {
            LauncherItemView item = (LauncherItemView) root;
            return item.getModel() != null && !item.getModel().isAddSymbol && item.getModel().installed == installed
                    && pkg.equals(item.getModel().pkgName) && item.getModel().userId == 0 ? item : null;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                LauncherItemView found = cell(group.getChildAt(i), pkg, installed);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The label the cell shows. */
    static String label(LauncherItemView cell) {
        return cell.getAppNameView().getText().toString();
    }

    /** Long-presses a grid cell the way the grid sees it: a touch down, then the long click. */
    static void longPress(LauncherItemView cell) {
        DragGridView grid = (DragGridView) cell.getParent();
        int position = grid.getPositionForView(cell);
        touch(grid, MotionEvent.ACTION_DOWN, cell);
        grid.getOnItemLongClickListener().onItemLongClick(grid, cell, position, 0);
        idle();
    }

    /** Sends a touch event at the centre of the target cell to the grid. */
    static void touch(DragGridView grid, int action, View target) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action,
                target.getLeft() + target.getWidth() / 2f, target.getTop() + target.getHeight() / 2f, 0);
        grid.dispatchTouchEvent(event);
        event.recycle();
    }
}
