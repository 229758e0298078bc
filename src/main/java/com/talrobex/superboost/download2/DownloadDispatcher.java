/*
 * Process-wide relay that registers itself with DownloadManager when it is constructed and
 * forwards each non-null task update to its own listener list. submit hands an apk task to
 * DownloadManager.ensureDownloadedApk. createTask builds such tasks through getOrCreateFileTaskAt
 * with resume off and no per-task callback, so updates for them arrive only through these
 * listeners.
 */
package com.talrobex.superboost.download2;

import com.talrobex.superboost.download.DownloadItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 分发下载任务的状态回调
 */
public class DownloadDispatcher implements DownloadManager.DownloadListener {

    private List<DownloadManager.DownloadListener> listeners = new ArrayList<>();

    DownloadDispatcher() {
        DownloadManager.getInstance().addListener(this);
    }


    /**
     * 分发
     */
    private void notifyListeners(DownloadItem task) {
        for (DownloadManager.DownloadListener listener : listeners) {
            listener.onTaskUpdated(task);
        }
    }

    @Override
    public void onTaskUpdated(DownloadItem task) {
        if (task == null) {
            return;
        }

        notifyListeners(task);
    }

    /**
     * 提交下载apk任务
     */
    public void submit(DownloadItem item) {
        DownloadManager.getInstance().ensureDownloadedApk(item);
    }

    public void removeListener(DownloadManager.DownloadListener listener) {
        listeners.remove(listener);
    }


    public DownloadItem createTask(String id, String url, String path, int versionCode) {
        // If an item already exists for the same url and version, its callback is replaced with
        // null and that existing item is returned.
        return DownloadManager.getInstance().getOrCreateFileTaskAt(id, url, path, versionCode,false, null);
    }

    public void addListener(DownloadManager.DownloadListener listener) {
        // 防止重复添加，导致状态收到多次回调
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    private static volatile DownloadDispatcher instance;

    /**
     * Double-checked locking on the volatile field, so the constructor and its addListener call on
     * DownloadManager run once.
     */
    public static DownloadDispatcher getInstance() {
        if (instance == null) {
            synchronized (DownloadDispatcher.class) {
                if (instance == null) {
                    instance = new DownloadDispatcher();
                }
            }
        }
        return instance;
    }
}
