/*
 * Drives the update dialog for one Activity. The isUpdatable checks gate it, and showUpdateDialog
 * either launches an installed app for a forced jump config or shows a reused UpdateTipsDialog.
 * The dialog's update button jumps to another app, downloads and then installs the APK, installs
 * an APK already on disk, or opens a market page. Download progress arrives through a
 * DownloadDispatcher listener that updates the same dialog. source is read whenever events fire,
 * so set it beforehand for the statistics and for the setting_click result.
 */
package com.talrobex.superboost.update;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.talrobex.framework.util.AppContextHolder;
import com.talrobex.framework.log.LogUtils;
import com.talrobex.superboost.R;
import com.talrobex.superboost.apps.AppSettings;
import com.talrobex.superboost.download.DownloadItem;
import com.talrobex.superboost.download2.ApkPathHelper;
import com.talrobex.superboost.download2.DownloadDispatcher;
import com.talrobex.superboost.download2.DownloadManager;
import com.talrobex.superboost.ui.dialog.UpdateTipsDialog;
import com.talrobex.superboost.util.ToastUtils;
import com.talrobex.superboost.util.statistics.StatisticsManager;

import okhttp3.HttpUrl;

/**
 * 该类中含有和UI相关的逻辑。
 */
public class UpdatePrompter {

    // 记录上次的下载进度，相同进度不重复刷新
    protected int downloadProgress;
    /**
     * Statistics label; the value "setting_click" also makes a jump to another app return
     * RESULT_OK.
     */
    protected String source;
    /**
     * Built once, on the first showUpdateDialog call. Its click and key listeners keep the config
     * and canShowForce from that first call, even when later calls pass others.
     */
    private UpdateTipsDialog canShowDialog;
    private Activity activity;

    public UpdatePrompter(Activity activity) {
        this.activity = activity;
    }

    public static UpdatePrompter create(Activity activity) {
        return new UpdatePrompter(activity);
    }

    /**
     * Default check: uses appVersion and waits out the prompt interval unless the update is
     * forced.
     */
    public boolean isUpdatable() {
        boolean update = UpdateHelper.shouldShowUpdateDefault(UpdateHelper.loadConfig());
        if (!update) {
            // 只有满足条件的时候才弹
            LogUtils.debug("UpdateHelper", "不满足升级弹窗条件");
            return false;
        }

        return true;
    }

    /**
     * Settings check: uses settingAppVersion and never waits for the interval.
     */
    public boolean isSelfUpdatable() {
        boolean update = UpdateHelper.shouldShowUpdate(UpdateHelper.loadConfig(), true);
        if (!update) {
            // 只有满足条件的时候才弹
            LogUtils.debug("UpdateHelper", "不满足升级弹窗条件");
            return false;
        }

        return true;
    }

    /**
     * 显示更新提示框
     *  @param config {@link UpdateConfig}
     * @param canShowForce 是否按设置页的云控版本判断下载
     * @param listener 关闭对话框监听
     */
    public UpdateTipsDialog showUpdateDialog(final UpdateConfig config, final boolean canShowForce, DialogInterface.OnDismissListener listener) {
        // A forced config whose target app is installed and launchable finishes the activity and
        // returns null instead of showing the dialog.
        if (jumpToOtherApp(config, true)) {
            // 强制更新时，如果包名是其它应用，则直接打开对应应用
            StatisticsManager.getInstance().sendWithValues(
                    "update", "direct_start_other_app", source, String.valueOf(typeCode(config.forceUpdate)));
            return null;
        }
        if (canShowDialog == null) {
            canShowDialog = new UpdateTipsDialog(activity);
            canShowDialog.setCanceledOnTouchOutside(false);
            canShowDialog.setCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    canShowDialog.dismiss();
                    StatisticsManager.getInstance().sendWithValues("update", "dialog_click_cancel", source, String.valueOf(typeCode(config.forceUpdate)));
                }
            });
            canShowDialog.setUpdateListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatisticsManager.getInstance().sendWithValues("update", "dialog_click_update", source, String.valueOf(typeCode(config.forceUpdate)));
                    // Here acceptForce is false, so a non-forced config can jump too. Only a
                    // non-forced dialog closes after the jump.
                    if (jumpToOtherApp(config, false)) {

                        StatisticsManager.getInstance().sendWithValues("update", "dialog_start_other_app", source, String.valueOf(typeCode(config.forceUpdate)));
                        if (!config.forceUpdate) {
                            canShowDialog.dismiss();
                        }
                        return;
                    }

                    // 不需要跳转，就是自身的更新，
                    if (config.type == UpdateHelper.TYPE_DIRECT_DOWNLOAD) {
                        //安装应用
                        if (UpdateHelper.needsDownloadApk(config, canShowForce)) {
                            // Switches the dialog to the downloading state before the download
                            // starts, so the dismiss check below keeps it open.
                            canShowDialog.setState(config.forceUpdate, true);
                            downloadUpdate(config);
                        } else if (UpdateHelper.shouldDownloadApk(config, canShowForce)) {
                            // The APK is already at the derived path, so it is installed without
                            // downloading again.
                            String apkPath = UpdateHelper.decodeUrl(config.jumpUrl);
                            UpdateHelper.installApk(AppContextHolder.getContext(), apkPath);
                        }
                    } else {
                        // 只需要打开即可
                        UpdateHelper.jumpToApp(activity, config.type, config.packageName);
                    }

                    // A non-forced dialog closes unless a download is running; a forced one stays
                    // open.
                    if (!config.forceUpdate && !canShowDialog.isDownloading()) {
                        canShowDialog.dismiss();
                    }
                }
            });
            canShowDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (KeyEvent.KEYCODE_BACK == keyCode) {
                        // Consuming BACK for forced updates keeps the dialog up; otherwise the
                        // default handling applies.
                        return config.forceUpdate;
                    }
                    return false;
                }
            });
        }
        // The listener, text and state are refreshed on every call, even when the dialog is
        // reused.
        canShowDialog.setOnDismissListener(listener);
        canShowDialog.setDesc(UpdateHelper.joinUpdateInfo(config.updateInfo));
        canShowDialog.setState(config.forceUpdate, false);
        canShowDialog.show();
        // Restarts the interval window that shouldShowUpdate checks.
        UpdateHelper.recordPopTime();
        StatisticsManager.getInstance().sendWithValues("update", "dialog_show", source, String.valueOf(typeCode(config.forceUpdate)));
        AppSettings.setFlag(true);
        return canShowDialog;
    }

    /**
     * 如果是跳转其它应用，则直接跳转
     * @param acceptForce true 时仅在强制更新时跳转
     */
    private boolean jumpToOtherApp(UpdateConfig config, boolean acceptForce) {
        // 跳转
        if (!UpdateHelper.needsJump(config, acceptForce)) {
            return false;
        }

        // If the app is missing or has no launch intent, the caller goes on with the dialog or the
        // other button actions.
        if (!UpdateHelper.launchApp(activity, config.packageName)) {
            return false;
        }

        LogUtils.debug("UpdateHelper", "跳转到其他应用:" + config.packageName);
        // 从设置入口进入时返回 RESULT_OK
        if (TextUtils.equals("setting_click", source)) {
            activity.setResult(Activity.RESULT_OK);
        }
        activity.finish();
        return true;
    }

    public void setSource(String source) {
        this.source = source;
    }

    protected void downloadUpdate(final UpdateConfig config) {
        // A jumpUrl that HttpUrl cannot parse, such as a non-http one, shows a toast and returns
        // the dialog from downloading to its idle state.
        if (HttpUrl.parse(config.jumpUrl) == null) {
            ToastUtils.showToastRes(R.string.network_send_error);
            canShowDialog.setState(config.forceUpdate, false);
            return;
        }

        DownloadItem item = DownloadDispatcher.getInstance().createTask("10099", config.jumpUrl, ApkPathHelper.getUpdatePath(config.jumpUrl), config.appVersion);
        DownloadDispatcher.getInstance().submit(item);

        // Every call adds another listener, and each listener ignores items whose id is not 10099.
        DownloadDispatcher.getInstance().addListener(new DownloadManager.DownloadListener() {
            @Override
            public void onTaskUpdated(DownloadItem item) {
                if (TextUtils.equals(item.id, "10099")) {
                    if (item.getStatus() == 1) {
                        // 下载中
                        int progress = (int) item.progress;
                        // Progress is truncated to an int (42.7 becomes 42), and the dialog is
                        // refreshed only when that value changes.
                        if (downloadProgress != progress) {
                            canShowDialog.setProgress(progress);
                            downloadProgress = progress;
                            LogUtils.debug("UpdateHelper", item.id + " downloading:" + progress);
                        }
                    } else if (item.getStatus() == 3 && canShowDialog.isDownloading()) {
                        // 下载完成，出现安装界面. Updates posted before the end (and those of a
                        // listener added by an earlier try) also read status 3: install only once.
                        canShowDialog.setState(canShowDialog.isForceUpdate(), false);
                        UpdateHelper.installApk(AppContextHolder.getContext(), item.filePath);

                        // A forced dialog stays open after the installer is launched; a non-forced
                        // one closes.
                        if (!canShowDialog.isForceUpdate()) {
                            canShowDialog.dismiss();
                        }
                    } else if (item.getStatus() == -1 && canShowDialog.isDownloading()) {
                        ToastUtils.showToast(activity.getString(R.string.message_update_failed));
                        //下载失败,按钮恢复
                        canShowDialog.setState(canShowDialog.isForceUpdate(), false);
                    }
                }
            }
        });

    }

    /**
     * Statistics value: 2 for forced updates, 1 otherwise.
     */
    private int typeCode(boolean forceUpdate) {
        return forceUpdate ? 2 : 1;
    }
}
