/*
 * Runs file downloads on a three-thread pool and keeps registries of download items, so callers
 * reuse one item per resource. Apk items are keyed by url plus target version and checked against
 * the existing file's versionCode; other items are keyed by url and checked by md5.
 * ensureDownloadedApk and ensureDownloadedFile either report an existing file as finished or
 * delete it and call startDownload, which wraps the item in a FlashGetDownloader.
 * DownloadCallbackAdapter turns the downloader's events into status and progress on the item and
 * posts them to the main thread, where global listeners hear first and then the item's own
 * callback.
 */
package com.talrobex.superboost.download2;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.talrobex.framework.log.LogUtils;
import com.talrobex.framework.util.AppContextHolder;
import com.talrobex.framework.util.ThreadHelper;
import com.talrobex.framework.util.Md5Utils;
import com.talrobex.framework.util.NetworkUtils;
import com.talrobex.superboost.R;
import com.talrobex.superboost.application.SuperBoostApplication;
import com.talrobex.superboost.download.DownloadItem;
import com.talrobex.superboost.download.DownloadItem.LongDownloadItem;
import com.talrobex.superboost.download.DownloadItem.TextDownloadItem;
import com.talrobex.superboost.download.FlashGetDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadManager {

    /**
     * Sizes both the executor pool and the initial capacity of runningTasks; a fourth concurrent
     * download waits in the executor queue.
     */
    private static final int MAX_THREADS = 3;

    public static final String TAG = "DownloadMgr";
    public static final String ERROR_CODE_10001 = "10001";
    public static final String ERROR_CODE_10002 = "10002";
    public static final String ERROR_CODE_10003 = "10003";
    public static final String ERROR_CODE_10004 = "10004";
    public static final String ERROR_CODE_10005 = "10005";
    public static final String ERROR_CODE_10006 = "10006";
    public static final String ERROR_CODE_10099 = "10099";
    public static final String ERROR_CODE_20001 = "20001";
    public static final String ERROR_CODE_20002 = "20002";

    /**
     * Keyed by the url joined with the target version, so one url requested at two versions gives
     * two separate items.
     */
    private final Map<String, LongDownloadItem> fileTasks = new ConcurrentHashMap<>(); //apk

    private final Map<String, TextDownloadItem> urlTasks = new ConcurrentHashMap<>();

    /**
     * notifyListeners is called from this class only inside runnables posted to mainHandler, so
     * these listeners run on the main thread.
     */
    private List<DownloadListener> listeners = new ArrayList<>();



    /**
     * 运行中的下载器
     * K -> 任务 id
     */
    private final Map<String, FlashGetDownloader> runningTasks = new ConcurrentHashMap<>(MAX_THREADS);
    private ExecutorService executor = Executors.newFixedThreadPool(MAX_THREADS);
    /**
     * Downloads run on executor threads, and callback delivery moves to the main thread through
     * this handler.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface DownloadListener {
        void onTaskUpdated(DownloadItem task);
    }

    public interface DownloadCallback {

        void onStart(String id);

        void onProgress(String id, String progress);

        void onFinish(String id, String filePath, boolean isExist);

        void onError(String id);

    }


    private DownloadManager() {
    }

    protected void notifyListeners(DownloadItem task) {
        for (DownloadListener listener : listeners) {
            listener.onTaskUpdated(task);
        }
    }

    // 取消
    public synchronized boolean cancel(DownloadItem task) {
        // Only items with an entry in runningTasks can be cancelled: the downloader is removed and
        // stopped, and the item gets status 2, the same status onError sets for aborts.
        if (task != null && runningTasks.containsKey(task.id)) {
            runningTasks.remove(task.id).stop();
            task.setStatus(2);
            return true;
        }
        return false;
    }

    // 启动下载，需要内部在callback中结束，清除状态。
    public void startDownload(DownloadItem task) {
        // 已在下载中的任务不再重复启动
        if (task.deleteOnAbort) {
            // deleteOnAbort works as the in-progress marker here: it is set below before the job
            // is queued and cleared by onDone2 and onError.
            return;
        }


        // Offline requests never reach runningTasks: a toast is shown on the UI thread, and the
        // item's callback gets onError directly on the calling thread while the item's status is
        // left unchanged.
        if (!NetworkUtils.isNetworkAvailable()) {
            ThreadHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(SuperBoostApplication.getInstance(),
                            SuperBoostApplication.getInstance().getString(R.string.network_send_error), Toast.LENGTH_LONG).show();
                }
            });
            DownloadCallback callback = task.listener;
            if (callback != null) {
                callback.onError(task.id);
            }
            return;
        }
        FlashGetDownloader downloader = new FlashGetDownloader(task);
        downloader.addListener(new DownloadCallbackAdapter(task));
        // Registering in runningTasks and setting the marker before execute lets cancel find the
        // download, and blocks a second start even while the job waits for a free pool thread.
        runningTasks.put(task.id, downloader);
        task.deleteOnAbort = true;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                downloader.startDownload();
            }
        });
    }

    /**
     * Bridges one FlashGetDownloader to its item: each event first updates the item's fields on
     * the downloader's thread, then posts a runnable that notifies the global listeners and then
     * the item's own DownloadCallback.
     */
    private class DownloadCallbackAdapter implements FlashGetDownloader.DownloadListener {

        private final DownloadItem task;

        DownloadCallbackAdapter(DownloadItem task) {
            this.task = task;
        }

        @Override
        public void onStart2() {
            task.setStatus(1);
            task.progress = 0;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyListeners(task);
                    if (task.listener != null) {
                        task.listener.onStart(task.id);
                    }
                }
            });
        }

        @Override
        public void onDone2() {
            task.setStatus(3);
            task.progress = 100;
            // Clearing the marker lets a later startDownload run this item again.
            task.deleteOnAbort = false;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyListeners(task);
                    if (task.listener != null) {
                        task.listener.onFinish(task.id, task.filePath, false);
                    }
                }
            });
            runningTasks.remove(task.id);
        }

        @Override
        public void onProgress(float progress) {
            task.setStatus(1);
            // 记录旧进度，整数进度变化时才回调
            int previous = (int) task.progress;
            task.progress = progress;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Global listeners hear every progress event; only the per-item callback is
                    // throttled to whole-number changes.
                    notifyListeners(task);
                    if (task.listener != null) {
                        // n is read when the runnable runs, so it can include later updates; for
                        // example, going from 12.3 to 12.8 gives previous 12 and n 12, so there is
                        // no callback, while going from 12.8 to 13.1 reports "13".
                        final int n = (int) task.progress;
                        if (n != previous) {
                            task.listener.onProgress(task.id, String.valueOf(n));
                        }
                    }
                }
            });
        }

        @Override
        public void onError(Throwable e) {
            LogUtils.warn(TAG, e);
            // Aborted and cellular-warning errors set status 2, and a removed file sets 0; for
            // these three cases the runningTasks entry is left in place, while any other error
            // sets -1 and removes the entry.
            if (e instanceof FlashGetDownloader.AbortedException) {
                task.setStatus(2);
            } else if (e instanceof FlashGetDownloader.FileRemovedException) {
                task.setStatus(0);
            } else if (e instanceof FlashGetDownloader.CellularWarningException) {
                task.setStatus(2);
            } else {
                task.setStatus(-1);
                runningTasks.remove(task.id);
            }

            // 下载结束，恢复状态
            task.deleteOnAbort = false;

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyListeners(task);
                    if (task.listener != null) {
                        task.listener.onError(task.id);
                    }
                }
            });
        }
    }


    // 单例
    private static volatile DownloadManager instance;

    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    //******************************************************************

    // 确保下载Image
    public synchronized void ensureDownloadedFile(DownloadItem task) {
        // The cast requires a TextDownloadItem, such as one built by getOrCreateUrlTask or
        // getOrCreateUrlTaskAt; any other type throws ClassCastException.
        TextDownloadItem textTask = (TextDownloadItem) task;
        // 缺少 url 或路径时直接回调错误
        if (TextUtils.isEmpty(task.url) || TextUtils.isEmpty(task.filePath)) {
            if (task.listener != null) {
                // This error callback, like the finish callback for an existing file below, runs
                // synchronously on the caller's thread rather than through mainHandler.
                task.listener.onError(task.id);
            }
            return;
        }

        File file = new File(task.filePath);

        // With allowResume set, an existing file is always deleted and downloaded again; only
        // without it is an existing file checked and possibly reused.
        if (textTask.allowResume) {
            if (file.exists()) {
                file.delete();
            }
        } else {
            // 如果文件存在，放行
            if (file.exists()) {
                // 未给出 md5 或 md5 一致时直接使用已有文件
                if (TextUtils.isEmpty(textTask.extraText) || Md5Utils.getFileMd5(file).equals(textTask.extraText)) {
                    if (task.listener != null) {
                        // isExist true tells the callback that the file was already present,
                        // unlike the false that onDone2 passes after a real download.
                        task.listener.onFinish(task.id, task.filePath, true);
                    }
                    return;
                } else {
                    // 删除文件后重新下载
                    file.delete();
                }
            }
        }
        startDownload(task);
    }

    /**
     * 确保 apk 已下载：已有文件版本号足够时直接回调完成，否则删除后重新下载
     */
    public synchronized void ensureDownloadedApk(DownloadItem task) {
        // Requires a LongDownloadItem, such as one from the getOrCreateFileTask methods, whose
        // extraValue is the versionCode the archive must reach.
        LongDownloadItem fileTask = (LongDownloadItem) task;

        // 缺少 url 或路径时直接回调错误
        if (TextUtils.isEmpty(task.url) || TextUtils.isEmpty(task.filePath)) {
            if (task.listener != null) {
                task.listener.onError(task.id);
            }
            return;
        }

        File file = new File(task.filePath);

        if (fileTask.allowResume) {
            if (file.exists()) {
                file.delete();
            }
        } else {
            if (file.exists()) {
                // 比较版本号是否可继续更新
                PackageInfo packageInfo = AppContextHolder.getContext().getPackageManager()
                        .getPackageArchiveInfo(task.filePath,
                                PackageManager.GET_ACTIVITIES);
                // An archive the package manager cannot parse returns null and is deleted;
                // otherwise a file with versionCode 40 against extraValue 41 is deleted and
                // downloaded again, while 41 or higher is reported as finished.
                if (packageInfo == null || packageInfo.versionCode < fileTask.extraValue) {
                    // 需删除文件，让它重试
                    file.delete();
                } else {
                    if (task.listener != null) {
                        task.listener.onFinish(task.id, task.filePath, true);
                    }
                    return;
                }
            }
        }
        startDownload(task);
    }

    public void removeListener(DownloadListener listener) {
        listeners.remove(listener);
    }


    // 获取或者 新建 apk item，把callback监听保存起来
    public synchronized DownloadItem getOrCreateFileTask(String id, String key, long desversion, boolean isResume,
                                                         DownloadCallback callback) {
        // For example, key 'a/app.apk' with desversion 12 looks up 'a/app.apk12'; an existing item
        // keeps its id, path and resume flag, and only its callback is replaced, even with null.
        String url = key + desversion;
        LongDownloadItem task = fileTasks.get(url);
        if (task == null) {
            task = new LongDownloadItem(id, key,
                    ApkPathHelper.getDownloadFilePath(key),
                    isResume,
                    desversion,
                    callback);
            fileTasks.put(url, task);
        } else {
            task.listener = callback;
        }
        return task;
    }

    // 获取或者 新建 apk item，把callback监听保存起来
    public synchronized DownloadItem getOrCreateFileTaskAt(
            String id, String key, String path, long desversion,
            boolean isResume, DownloadCallback callback
    ) {
        // Same lookup as getOrCreateFileTask, but the caller supplies the path, and that path is
        // used only when the item is new.
        String url = key + desversion;
        LongDownloadItem task = fileTasks.get(url);
        if (task == null) {
            task = new LongDownloadItem(id, key, path, isResume, desversion, callback);
            fileTasks.put(url, task);
        } else {
            task.listener = callback;
        }
        return task;
    }

    // 获取或者 新建 img item，把callback监听保存起来
    public DownloadItem getOrCreateUrlTask(String id, String key, String ext, boolean isResume, DownloadCallback callback) {
        TextDownloadItem task = urlTasks.get(key);
        if (task == null) {
            // The file name is the md5 of the url inside ImagePathHelper's image directory, so the
            // same url always maps to the same file.
            task = new TextDownloadItem(id, key, ImagePathHelper.getImagePathByUrl(key), isResume, ext, callback);
            urlTasks.put(key, task);
        } else {
            task.listener = callback;
        }
        return task;
    }

    public DownloadItem getOrCreateUrlTaskAt(String id, String key, String ext, String path, boolean isResume, DownloadCallback callback) {
        // As in getOrCreateUrlTask, an existing item for this url keeps its path and ext; only the
        // callback is swapped.
        TextDownloadItem task = urlTasks.get(key);
        if (task == null) {
            task = new TextDownloadItem(id, key, path, isResume, ext, callback);
            urlTasks.put(key, task);
        } else {
            task.listener = callback;
        }
        return task;
    }

    public void addListener(DownloadListener listener) {
        // Unlike DownloadDispatcher.addListener, duplicates are not filtered, so a listener added
        // twice is notified twice per update.
        listeners.add(listener);
    }
}
