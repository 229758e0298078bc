/*
 * Receives the result of an HMS app-update check and logs it, holding its Activity only through a
 * weak reference so a pending callback does not keep that Activity alive. onUpdateInfo stops early
 * if the Intent, its extras or the Activity are gone. It then reads each result field from the
 * extras and substitutes a default when a key is absent. showUpdateDialog2 hands an update
 * description to the JosApps update client to show its dialog. The market and store callbacks have
 * empty bodies.
 */
package com.talrobex.superboost.update2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.huawei.hms.jos.JosApps;
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;
import com.talrobex.framework.log.LogUtils;

import java.io.Serializable;
import java.lang.ref.WeakReference;

public class HmsUpdateCallback implements CheckUpdateCallBack {
    private static final String TAG = "HMS_Update";
    /**
     * Substituted when the result bundle carries no "status" key; the log line beside it calls
     * this value "no upgrade info".
     */
    private static final int STATUS_NO_UPDATE = 3;
    /**
     * Substituted when the bundle carries no "failcause" key.
     */
    private static final int FAILCAUSE_NORMAL = 0;

    /**
     * Set once in the constructor; onUpdateInfo treats a cleared reference as a signal to abort.
     */
    private WeakReference<Activity> activityRef;

    public HmsUpdateCallback(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    /**
     * Uses the Activity passed in, not activityRef, and does nothing when either argument is null.
     */
    public void showUpdateDialog2(Activity activity, ApkUpgradeInfo updateInfo, boolean hasNewVersion) {
        if (activity == null || updateInfo == null) {
            return;
        }
        JosApps.getAppUpdateClient(activity).showUpdateDialog(activity, updateInfo, hasNewVersion);
        LogUtils.info(TAG, "checkUpdatePop success");
    }

    /**
     * 请求更新检查结果回调，只记录结果日志。
     *
     * @param intent 传递更新检查接口请求结果信息
     */
    @Override
    public void onUpdateInfo(Intent intent) {
        if (intent == null) {
            return;
        }
        // The Activity can be collected between starting the check and this callback arriving.
        if (activityRef == null || activityRef.get() == null) {
            // Activity的弱引用回收了
            LogUtils.info(TAG, "HMS检查更新， 界面弱引用已回收， 中止");
            return;
        }
        Bundle data = intent.getExtras();
        if (data == null) {
            LogUtils.info(TAG, "HMS检查更新， 回调返回的bundle为null， 中止");
            return;
        }
        // Bundle.getInt yields 0 when the key is missing, so this reads 0 rather than failing.
        int rtnCode = data.getInt("responsecode");
        LogUtils.info(TAG, "HMS检查更新， 接口请求返回的responseCode : " + rtnCode);
        int status;
        // containsKey separates an absent field from one that is present with value 0, so only a
        // truly missing status gets the default of 3.
        if (data.containsKey("status")) {
            status = data.getInt("status");
        } else {
            status = STATUS_NO_UPDATE;
            LogUtils.info(TAG, "HMS检查更新， 回调status字段为null， 给予默认值 " + STATUS_NO_UPDATE + " 无升级信息");
        }
        int failCause;
        if (data.containsKey("failcause")) {
            failCause = data.getInt("failcause");
        } else {
            failCause = FAILCAUSE_NORMAL;
            LogUtils.info(TAG, "HMS检查更新， 回调failcause字段为null， 给予默认值 " + FAILCAUSE_NORMAL + " 正常");
        }
        String rtnMessage;
        if (data.containsKey("failreason")) {
            rtnMessage = data.getString("failreason");
        } else {
            rtnMessage = "";
            LogUtils.info(TAG, "HMS检查更新， 回调failreason字段为null， 给予默认值 null");
        }
        if (data.containsKey("updatesdk_update_info")) {
            // The instanceof check filters out both null and objects of any other type; a matching
            // value is only logged.
            Serializable updateInfo = intent.getSerializableExtra("updatesdk_update_info");
            if (updateInfo instanceof ApkUpgradeInfo) {
                LogUtils.info(TAG, "HMS检查更新， 回调updatesdk_update_info字段不为null，开始模拟展示hms升级弹窗, updateInfo: " + updateInfo.toString());
            }
        } else {
            LogUtils.info(TAG, "HMS检查更新，回调updatesdk_update_info字段为null");
        }
        LogUtils.debug(TAG, "HMS检查更新，回调结果 status: " + status + ", rtnCode: " + failCause + ", reason: " + rtnMessage);
    }

    /**
     * These three callbacks ignore their arguments and do nothing.
     */
    @Override
    public void onMarketInstallInfo(Intent intent) {

    }

    @Override
    public void onMarketStoreError(int i) {

    }

    @Override
    public void onUpdateStoreError(int i) {

    }
}
