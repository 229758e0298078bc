package com.talrobex.superboost.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.talrobex.superboost.engine.HostApps;
import com.talrobex.superboost.ui.DragGridView;
import com.talrobex.superboost.ui.widget.LauncherItemView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Test helper: apps on the host device, waiting for the app's background work, and finding and
 * touching cells of the launcher grid.
 */
final class LauncherHost {

    private LauncherHost() {
    }

    /** Installs (or updates) a host app with a launcher activity and announces it. */
    static void install(String pkg, String label, int versionCode, boolean replacing) {
        HostApps.install(pkg, label, versionCode, replacing);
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

    /** Long-presses a grid cell: a touch down held past the long-press timeout (the finger stays down). */
    static void longPress(LauncherItemView cell) {
        touch((DragGridView) cell.getParent(), MotionEvent.ACTION_DOWN, cell);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(
                ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100));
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
