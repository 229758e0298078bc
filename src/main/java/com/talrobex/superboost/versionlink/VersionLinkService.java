/*
 * Contract for recording and reporting an app's install and upgrade history. Implementations
 * create link records, append them, and expose them either as a blocking string or through
 * asynchronous callbacks. StringCallback delivers the finished report string and ListCallback
 * delivers the raw list. Both of them also declare onError, which receives a code from
 * VersionLinkErrorReporter.
 */
package com.talrobex.superboost.versionlink;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.talrobex.superboost.dualspace.model.VersionLinkBean;

import java.util.List;

/**
 * 应用升级链Service
 */
public interface VersionLinkService {

    /**
     * 监听升级链事件的回调接口
     */
    interface StringCallback {

        /**
         * 异步回调，拿到应用数据后调用的方法
         */
        @WorkerThread
        void onSuccess(@NonNull String jsonString);

        /**
         * Receives one of the VersionLinkErrorReporter codes.
         */
        @WorkerThread
        void onError(@VersionLinkErrorReporter.ErrorCode int error);
    }

    /**
     * Delivers the in-memory list itself instead of a formatted string.
     */
    interface ListCallback {
        @WorkerThread
        void onSuccess(@NonNull List<VersionLinkBean> links);

        @WorkerThread
        void onError(@VersionLinkErrorReporter.ErrorCode int error);
    }

    /**
     * Marker annotation for type strings; the accepted values are the INSTALL and UPDATE constants
     * below.
     */
    @interface UpgradeType {
    }

    String INSTALL = "install";
    String UPDATE = "update";

    /**
     * 创建升级链路实体对象
     * @param type 升级类型 {@link UpgradeType}
     * @return 升级链实体，只创建实体，不会被写入文件
     */
    VersionLinkBean createLink(@NonNull @UpgradeType String type);

    /**
     * 获取当前的应用链数据，内存为空时从文件读取
     * @return 升级链上报字符串
     */
    @NonNull
    @WorkerThread
    String getLinksJson();

    /**
     * 新增应用链
     * @param link 应用链实体
     */
    @AnyThread
    void addLink(@NonNull VersionLinkBean link);

    /**
     * 上报升级链的内容
     * @param callback 回调
     */
    @AnyThread
    void reportLinks(@NonNull StringCallback callback);
}
