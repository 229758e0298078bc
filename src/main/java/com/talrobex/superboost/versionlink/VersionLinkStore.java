/*
 * Keeps the version link records in memory and mirrors them to a JSON array file in the app's
 * files directory. The list is loaded lazily, the first time it is used, by preload or
 * getLinksJson. addLink waits for that load, appends the record and rewrites the whole file.
 * Reports join each record's toString with newlines. When the file exists but yields no records, a
 * single default INSTALL record stands in. That record stays in memory until the next save.
 */
package com.talrobex.superboost.versionlink;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talrobex.framework.util.StreamUtils;
import com.talrobex.framework.util.ThreadHelper;
import com.talrobex.framework.log.LogUtils;
import com.talrobex.superboost.application.SuperBoostApplication;
import com.talrobex.superboost.dualspace.model.VersionLinkBean;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 版本链仓库
 */
public class VersionLinkStore {
    /**
     * One Gson instance both parses the file and serialises the list.
     */
    private static final Gson gson = new Gson();

    /**
     * 应用升级链
     */
    @NonNull
    private List<VersionLinkBean> links = new CopyOnWriteArrayList<>();
    /**
     * Loading and saving both take the write lock, so a save waits for a load in progress and
     * loads never overlap.
     */
    @NonNull
    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    /**
     * Used only when reportLinks receives an error callback.
     */
    @NonNull
    private final VersionLinkErrorReporter errorReporter = new VersionLinkErrorReporter();

    /**
     * Joins the two constants with an underscore, giving "5.0.3_50081", which is stamped on every
     * record from createLink.
     */
    private String getAppVersion() {
        return String.format("%s_%s", "5.0.3", 50081);
    }

    /**
     * 从本地的文件app_version_link.file中读取数据，同一时刻只允许一个线程读写
     */
    @WorkerThread
    private void loadFromFile() {
        // The emptiness check is repeated under the lock, so a thread that waited behind another
        // load returns without reading the file again.
        lock.writeLock().lock();
        try {
            if (CollectionUtils.isNotEmpty(links)) {
                return;
            }
            File file = new File(SuperBoostApplication.getInstance().getFilesDir(), "app_version_link.file");
            // If the file was missing, it is created empty and the method returns, leaving the
            // list empty with no default record.
            if (!ensureFile(file)) {
                return;
            }
            String s = StreamUtils.readFileAsString(file);
            if (!TextUtils.isEmpty(s)) {
                // The TypeToken keeps the generic element type; fromJson can return null for input
                // such as "null", which leaves the list unchanged.
                List<VersionLinkBean> parsed = gson.fromJson(s, new TypeToken<List<VersionLinkBean>>() {
                }.getType());
                if (parsed != null) {
                    links = new CopyOnWriteArrayList<>(parsed);
                }
            }
            // Also runs when the file content was empty, so an empty existing file ends up holding
            // the default record in memory.
            validateLinks(s, links);
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Replaces the whole list, discarding anything already in memory. The new list is
     * copy-on-write.
     */
    private void initDefaultLinks() {
        // 当前版本的一条默认补充数据， 第一次升级的时候没有原始数据来源，所以做一条默认的上报
        VersionLinkBean defaultLink = createLink(VersionLinkService.INSTALL);
        // The list is replaced rather than cleared, so readers holding the old list keep its old
        // contents.
        links = new CopyOnWriteArrayList<>();
        links.add(defaultLink);
    }

    private String getCurrentTime() {
        // A new formatter per call, because SimpleDateFormat is not thread-safe.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        return formatter.format(System.currentTimeMillis());
    }

    public void saveToFile() {
        lock.writeLock().lock();
        try {
            // The entire list is written as an array such as [{},{}], overwriting the file's
            // previous content.
            String json = gson.toJson(links);
            LogUtils.debug(VersionLinkManager.LOG_TAG, "写入升级链到本地文件存储, json串 : " + json);
            // 此处的json，是所有的数据都是以数组的形式，json格式为[{},{}]
            File file = new File(SuperBoostApplication.getInstance().getFilesDir(), "app_version_link.file");
            // The return value is ignored; the call only ensures the file exists before writing.
            ensureFile(file);
            LogUtils.debug(VersionLinkManager.LOG_TAG, "开始写app_version_link.file文件，json : " + json);
            StreamUtils.writeString(json, file);
        } finally {
            lock.writeLock().unlock();
        }
    }

    public void addLink(@NonNull final VersionLinkBean link) {
        // Appending must wait for the load: a non-empty list makes loadFromFile skip the file, so
        // an early append would be saved over the records on disk.
        preload(new VersionLinkService.ListCallback() {
            @Override
            public void onSuccess(@NonNull List<VersionLinkBean> item) {
                appendLink(link);
                saveToFile();
            }

            @Override
            public void onError(int code) {

            }
        });
    }

    public VersionLinkBean createLink(@NonNull @VersionLinkService.UpgradeType String type) {
        // The record is only built here; it reaches memory or disk only through addLink.
        return new VersionLinkBean(getCurrentTime(), type, getAppVersion());
    }

    /**
     * 内存中已有数据时直接构建，否则先从文件加载
     * @return 升级链上报字符串
     */
    @WorkerThread
    public String getLinksJson() {
        // Unlike preload, this performs the file read on the calling thread.
        if (CollectionUtils.isNotEmpty(links)) {
            LogUtils.debug(VersionLinkManager.LOG_TAG, "同步方法获取文件中的升级链数据，已加载到内存中， 不需要再进行io读文件，直接返回");
            return buildReportString(links);
        } else {
            LogUtils.debug(VersionLinkManager.LOG_TAG, "同步方法获取文件中的升级链数据，未加载到内存中， 开始进行io读文件");
            loadFromFile();
            return buildReportString(links);
        }
    }

    /**
     * 追加一条应用链到内存
     *
     * @param item 应用链bean
     */
    private void appendLink(@NonNull VersionLinkBean item) {
        links.add(item);
    }

    public void reportLinks(@NonNull final VersionLinkService.StringCallback callback) {
        preload(new VersionLinkService.ListCallback() {
            @Override
            public void onSuccess(@NonNull List<VersionLinkBean> links) {
                // The parameter shadows the field but refers to the same live list that preload
                // passes.
                callback.onSuccess(buildReportString(links));
            }

            @Override
            public void onError(int code) {
                callback.onError(code);
                errorReporter.reportError(VersionLinkErrorReporter.ERROR_MEMORY_EMPTY);
            }
        });
    }

    /**
     * Null entries are skipped; three records a, b, c give "a\nb\nc", and a single record gives
     * "a" with no newline.
     */
    private String buildReportString(@NonNull List<VersionLinkBean> links) {
        StringBuilder stringBuilder = new StringBuilder();
        int totalCount = links.size();
        for (int index = 0; index < totalCount; index++) {
            VersionLinkBean bean = links.get(index);
            if (bean != null) {
                stringBuilder.append(bean.toString());
                // 不是单个或最后一个，数据之间使用换行分割
                if (totalCount > 1 && index != totalCount - 1) {
                    stringBuilder.append("\n");
                }
            }
        }
        LogUtils.debug(VersionLinkManager.LOG_TAG, "构建升级链上报参数， 应用链的字符串为 : " + stringBuilder.toString());
        return stringBuilder.toString();
    }

    /**
     * 预加载，将文件的内容加载到内存中。
     */
    public void preload(@NonNull final VersionLinkService.ListCallback callback) {
        // When records are already loaded, the callback runs synchronously on the caller's thread;
        // otherwise it runs later on a background thread.
        if (CollectionUtils.isNotEmpty(links)) {
            LogUtils.debug(VersionLinkManager.LOG_TAG, "升级链已预加载到内存中， 不需要再进行io读文件");
            callback.onSuccess(links);
            return;
        }

        ThreadHelper.runInBackground(new Runnable() {
            @Override
            public void run() {
                // The callback still fires when loading leaves the list empty, for example on
                // first run with no file.
                loadFromFile();
                LogUtils.debug(VersionLinkManager.LOG_TAG, "预加载app_version_link.file文件到内存成功，升级链数量为 : " + links.size());
                if (callback != null) {
                    callback.onSuccess(links);
                }
            }
        });
    }

    /**
     * 校验本地app_version_link.file文件数据
     */
    private void validateLinks(String json, List<VersionLinkBean> item) {
        // app_version_link.file文件第一次使用时，文件为空或文件中数据为空
        if (TextUtils.isEmpty(json) || !CollectionUtils.isNotEmpty(item)) {
            // For example, content "[]" parses to an empty list, so the list is reset to one
            // INSTALL record for the current version.
            LogUtils.debug(VersionLinkManager.LOG_TAG, "读取到升级链本地文件已损坏，app_version_link.file文件，写入当前版本默认数据");
            initDefaultLinks();
        }
    }

    /**
     * 创建文件，不存在的文件将自动创建
     * @param file 需要校验的文件
     * @return 文件原本是否已存在
     */
    private boolean ensureFile(File file) {
        // Returns false whenever the file did not exist beforehand, even if creating it fails; an
        // IOException is printed, not thrown.
        if (!file.exists()) {
            // Parent directories are created first, since createNewFile cannot create them.
            final File parentFile = new File(file.getParent());
            parentFile.mkdirs();
            try {
                boolean newFile = file.createNewFile();
                LogUtils.debug(VersionLinkManager.LOG_TAG, "创建app_version_link.file文件，是否成功 : " + newFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }
        return true;
    }
}
