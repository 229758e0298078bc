/*
 * Polls once a second on its own HandlerThread until StoragePermission reports storage access or
 * sixty seconds pass, then tells the PermissionWatcher and shuts down. start and stop are
 * synchronized, and start tears down any earlier run. The callback runs on the background thread
 * and reads the volatile fields, taking local copies of the watcher and handler because stop may
 * clear them. Watcher callbacks therefore arrive on that background thread, not on the main
 * thread.
 */
package com.talrobex.superboost.permission;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.talrobex.framework.permission.StoragePermission;

/**
 * 权限检测者。主动检测权限是否授予。
 * 使用了子线程来处理Handler消息。
 */

public class PermissionPoller {

    private static final int CHECK_INTERVAL_MS = 1000;
    private static final int MSG_CHECK = 1;
    private static final int TIMEOUT_MS = 60000;

    private long startTime = 0;
    private volatile boolean running;
    volatile PermissionWatcher watcher;
    private volatile Handler handler;
    private HandlerThread handlerThread;

    /**
     * 开始监听权限检测
     * 如果之前正在监听，则会停止之前的;
     *
     * @param watcher 权限观察者
     */
    public synchronized void start(PermissionWatcher watcher) {
        if (running) {
            stop();
        }

        this.watcher = watcher;
        startTime = System.currentTimeMillis();
        running = true;

        handlerThread = new HandlerThread(PermissionPoller.class.getSimpleName());
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper(), new PollCallback());
        // The first check happens one interval after start, not immediately.
        handler.sendEmptyMessageDelayed(MSG_CHECK, CHECK_INTERVAL_MS);
    }

    /**
     * 停止权限检测
     */
    public synchronized void stop() {
        running = false;
        if (handler != null) {
            handler.removeMessages(MSG_CHECK);
            handler = null;
        }
        if (handlerThread != null) {
            // quitSafely lets the looper finish messages already due, while removeMessages above
            // drops the pending delayed check.
            handlerThread.quitSafely();
            handlerThread = null;
        }
        this.watcher = null;
    }

    private class PollCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            if (!running) {
                return false;
            }
            // With a start at t = 0 and checks about every second, the check near t = 61000 ms
            // finds the deadline passed, fires onTimeout and stops.
            if (startTime + TIMEOUT_MS < System.currentTimeMillis()) {
                // 超时了。
                PermissionWatcher timeoutWatcher = watcher;
                if (timeoutWatcher != null) timeoutWatcher.onTimeout();
                stop();
            }
            // Read again because stop in the timeout branch clears running, which ends this
            // message without another check.
            if (!running) {
                return false;
            }
            // Checking and rescheduling happen only from API 30; on older systems the first
            // message schedules nothing more.
            if (msg.what == MSG_CHECK && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (StoragePermission.hasStorageAccess()) {
                    PermissionWatcher grantWatcher = watcher;
                    if (grantWatcher != null) grantWatcher.onPermissionGranted();
                    stop();
                } else {
                    Handler pollHandler = handler;
                    if (pollHandler != null) {
                        pollHandler.sendEmptyMessageDelayed(MSG_CHECK, CHECK_INTERVAL_MS);
                    }
                }
            }
            return false;
        }
    }
}
