/*
 * Keeps the server's update configuration as raw JSON in its own preferences file, parses it into
 * UpdateConfig and decides whether to prompt, download, install or jump to another app.
 * ConfigCallback receives the server reply, removes an old self-update APK using the previously
 * stored config, then saveConfig parses the new data, replaces the static config and persists the
 * JSON. loadConfig re-reads that JSON on every call and hands out a clone, which the decision
 * methods check against the fixed threshold 50081 and against a prompt interval. The action
 * methods download through DownloadManager, install through a system installer intent, open market
 * pages or launch other apps. The same preferences file also holds the installed APK path, the
 * last prompt time and a red-dot flag.
 */
package com.talrobex.superboost.update;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.talrobex.framework.util.AppUtils;
import com.talrobex.framework.log.LogUtils;
import com.talrobex.superboost.net.ApiModule;
import com.talrobex.superboost.application.SuperBoostApplication;
import com.talrobex.superboost.download.DownloadItem;
import com.talrobex.superboost.download2.ApkPathHelper;
import com.talrobex.superboost.download2.DownloadManager;
import com.talrobex.superboost.util.AppLauncher;
import com.talrobex.superboost.util.pref.SharedPrefs;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateHelper {
    private static final String TAG = "UpdateHelper";
    public static final String FROM_SELF_UPDATE = "from_self_update";
    public static final String FROM_DUALSPACE = "from_dualspace";
    public static final int TYPE_UPDATE_TIP = 1001;
    public static final int TYPE_JUMP_APP = 1002;
    public static final int TYPE_DIRECT_DOWNLOAD = 1003;

    private static final String PREF_FILE_NAME = "upgrade_file.cfg";
    private static final String KEY_SELF_UPDATE_CONFIG = "key_self_update_config";
    private static final String KEY_SELF_UPDATE_APK_PATH = "key_self_update_apk_path";
    private static final String KEY_LAST_POP_UPDATE_TIME = "key_last_pop_update_time";
    private static final String KEY_UPDATE_SHOWN_RED = "key_update_shown_red";
    /**
     * Last parsed config. saveConfig and loadConfig replace it under the class lock, and
     * loadConfig returns a clone of it rather than this instance.
     */
    public static UpdateConfig config;
    private static String cachedConfigJson;

    public static String readConfigString() {
        return SharedPrefs.getString(KEY_SELF_UPDATE_CONFIG, "", PREF_FILE_NAME);
    }

    public static void saveConfigString(String config) {
        SharedPrefs.putString(KEY_SELF_UPDATE_CONFIG, config, PREF_FILE_NAME);
    }

    /**
     * Returns null when nothing is stored or the stored text is not valid JSON; loadConfig then
     * falls back to an all-default config.
     */
    private static JSONObject readConfigObject() {
        String str = readConfigString();
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        try {
            return new JSONObject(str);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds a new config and publishes it only after every field has been read, so an exception
     * leaves both the old static config and the stored string unchanged. Null or empty data is
     * ignored. Missing keys become false, 0 or an empty string through the opt* defaults.
     */
    private static synchronized void saveConfig(JSONObject data) {
        UpdateConfig newConfig = new UpdateConfig();
        if (data != null && data.length() > 0) {
            try {
                newConfig.enabled = data.optBoolean(UpdateConstants.ENABLE);
                newConfig.forceUpdate = data.optBoolean(UpdateConstants.FORCE_UPDATE);
                newConfig.intervalTime = data.optInt(UpdateConstants.INTERVAL_TIME);
                newConfig.type = data.optInt(UpdateConstants.TYPE);
                newConfig.appVersion = data.optInt(UpdateConstants.APPVER);
                newConfig.jumpUrl = data.optString(UpdateConstants.JUMPURL);
                newConfig.packageName = data.optString(UpdateConstants.PACKAGE_NAME);
                newConfig.settingAppVersion = data.optInt(UpdateConstants.APPVER_SETTING);

                JSONArray infoArray = data.optJSONArray(UpdateConstants.UPDATE_INFO);
                // The update text is kept as the array's JSON text, e.g. ["a","b"]. A missing or
                // non-array value becomes an empty string, which shouldShowUpdate rejects.
                newConfig.updateInfo = infoArray == null ? "" : infoArray.toString();

                config = newConfig;
                saveConfigString(data.toString());
                LogUtils.debug(TAG, data.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void saveApkPath(String path) {
        SharedPrefs.putString(KEY_SELF_UPDATE_APK_PATH, path, PREF_FILE_NAME);
    }

    /**
     * Rebuilds the static config from the persisted JSON on each call instead of trusting the
     * in-memory one; all defaults are used when nothing valid is stored. A clone is returned so
     * callers cannot change the shared instance.
     */
    public static synchronized UpdateConfig loadConfig() {
        cachedConfigJson = readConfigString();
        config = new UpdateConfig();

        JSONObject data = readConfigObject();
        if (data != null && data.length() > 0) {
            config.enabled = data.optBoolean(UpdateConstants.ENABLE);
            config.forceUpdate = data.optBoolean(UpdateConstants.FORCE_UPDATE);
            config.intervalTime = data.optInt(UpdateConstants.INTERVAL_TIME);
            config.type = data.optInt(UpdateConstants.TYPE);
            config.appVersion = data.optInt(UpdateConstants.APPVER);
            config.settingAppVersion = data.optInt(UpdateConstants.APPVER_SETTING);
            config.jumpUrl = data.optString(UpdateConstants.JUMPURL);
            config.packageName = data.optString(UpdateConstants.PACKAGE_NAME);
            JSONArray infoArray = data.optJSONArray(UpdateConstants.UPDATE_INFO);
            config.updateInfo = infoArray == null ? "" : infoArray.toString();
        }

        return config.clone();
    }

    /**
     * Deletes the recorded APK only when the given package equals the configured packageName. The
     * path is the one installApk saved. The stored path itself is left in place.
     */
    public static void deleteApk(String packageName) {
        UpdateConfig config = loadConfig();
        // 如果包名一致才删除
        if (TextUtils.equals(config.packageName, packageName)) {
            // 删除更新的安装包
            String path = apkPath();
            if (TextUtils.isEmpty(path)) {
                return;
            }
            File apkFile = new File(path);
            if (apkFile.exists()) {
                LogUtils.debug(TAG, "delete update apk=" + path);
                apkFile.delete();
            }
        }
    }

    /**
     * Runs from ConfigCallback before the new config is saved, so it inspects the previously
     * stored config. It acts only when that config targets the hard-coded self package.
     */
    private static void deleteSelfApk() {
        UpdateConfig config = loadConfig();
        if (null == config) {
            return;
        }

        if (!TextUtils.equals(config.packageName, "com.talrobex.superboost")) {
            return;
        }

        // 判断是否需要删除apk
        boolean isNewVersion = (config.appVersion > 50081
                || config.settingAppVersion > 50081);
        // The file is kept when either configured version exceeds 50081 or the type is not direct
        // download. For example, appVersion 50090 keeps it, while appVersion 50081,
        // settingAppVersion 0 and type 1003 delete it.
        if (isNewVersion || config.type != TYPE_DIRECT_DOWNLOAD) {
            return;
        }

        // 删除更新的安装包
        String path = apkPath();
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File apkFile = new File(path);
        if (apkFile.exists()) {
            LogUtils.debug(TAG, "delete update self apk=" + path);
            apkFile.delete();
        }
    }

    /**
     * Empty string when no path was saved; both delete methods return early on that.
     */
    public static String apkPath() {
        return SharedPrefs.getString(KEY_SELF_UPDATE_APK_PATH, "", PREF_FILE_NAME);
    }

    public static boolean isUpdateRedShown() {
        return SharedPrefs.getBoolean(KEY_UPDATE_SHOWN_RED, false, PREF_FILE_NAME);
    }

    public static void saveRedShown(boolean isShown) {
        SharedPrefs.putBoolean(KEY_UPDATE_SHOWN_RED, isShown, PREF_FILE_NAME);
    }

    /**
     * 0 when no prompt was recorded, so the interval check passes on the first prompt.
     */
    public static long lastPopTime() {
        return SharedPrefs.getLong(KEY_LAST_POP_UPDATE_TIME, 0L, PREF_FILE_NAME);
    }

    public static void recordPopTime() {
        SharedPrefs.putLong(KEY_LAST_POP_UPDATE_TIME, System.currentTimeMillis(), PREF_FILE_NAME);
    }

    /**
     * Runs the checks in order and returns false at the first one that fails. needSettingsVersion
     * switches the version test to settingAppVersion and also skips the interval wait.
     */
    public static boolean shouldShowUpdate(UpdateConfig config, boolean needSettingsVersion) {
        if (config == null) {
            LogUtils.debug(TAG, "升级数据为null");
            return false;
        }

        if (!config.enabled) {
            LogUtils.debug(TAG, "升级提示开关为关");
            return false;
        }

        // The chosen version must be strictly above 50081: 50082 passes, while 50081 or the
        // missing-key default 0 fails.
        if (50081 >= (needSettingsVersion ? config.settingAppVersion
                                          : config.appVersion)) {
            LogUtils.debug(TAG, "当前版本大于等于云控版本，不升级, 云控版本："
                    + (needSettingsVersion ? config.settingAppVersion : config.appVersion));
            return false;
        }

        // updateInfo holds JSON array text, so a length of 2 or less covers the empty array "[]".
        if (TextUtils.isEmpty(config.updateInfo) || config.updateInfo.length() <= 2) {
            LogUtils.debug(TAG, "升级提示为空或者字符数组为空");
            return false;
        }

        if (TextUtils.isEmpty(config.packageName)) {
            LogUtils.debug(TAG, "包名为空");
            return false;
        }

        // Applies only to non-forced configs on the default path. For example, with interval 60
        // and the last prompt 30 minutes ago it returns false. An interval of 0 never blocks.
        if (!config.forceUpdate && !needSettingsVersion) {
            long lastPopTime = lastPopTime();
            int interval = config.intervalTime;

            if (System.currentTimeMillis() - lastPopTime < TimeUnit.MINUTES.toMillis(interval)) {
                LogUtils.debug(TAG, "非强制升级，间隔时间内不弹");
                return false;
            }
        }
        return true;
    }

    public static boolean shouldShowUpdateDefault(UpdateConfig config) {
        return shouldShowUpdate(config, false);
    }

    /**
     * Uses the same gates as needsDownloadApk but ends with the opposite file test: true when the
     * APK for jumpUrl already exists at ApkPathHelper's path, so it can be installed without
     * downloading. A different target package that is already installed makes both methods return
     * false.
     */
    public static boolean shouldDownloadApk(UpdateConfig config, boolean needSettingsVersion) {
        if (config == null) {
            return false;
        }

        if (!config.enabled) {
            return false;
        }

        if ((needSettingsVersion ? config.settingAppVersion : config.appVersion) <= 50081) {
            LogUtils.debug(TAG, "运控版本小于等于本地版本号，不需要下载, 运控版本："
                    + (needSettingsVersion ? config.settingAppVersion : config.appVersion));
            return false;
        }

        // 是否安装了第三方应用
        if (!"com.talrobex.superboost".equals(config.packageName) && AppUtils.isAppInstalled(config.packageName)) {
            return false;
        }

        if (TextUtils.isEmpty(config.jumpUrl)) {
            return false;
        }

        String filePath = ApkPathHelper.getUpdatePath(config.jumpUrl);
        File targetApkFile = new File(filePath);

        return targetApkFile.exists();
    }

    /**
     * True when every gate passes and the APK file is still missing. UpdatePrompter asks this
     * first and only falls back to shouldDownloadApk when it is false.
     */
    public static boolean needsDownloadApk(UpdateConfig config, boolean needSettingsVersion) {
        if (config == null) {
            return false;
        }

        if (!config.enabled) {
            return false;
        }

        if ((needSettingsVersion ? config.settingAppVersion : config.appVersion) <= 50081) {
            LogUtils.debug(TAG, "运控版本小于等于本地版本号，不需要下载, 运控版本："
                    + (needSettingsVersion ? config.settingAppVersion : config.appVersion));
            return false;
        }

        // 是否安装了第三方应用
        if (!"com.talrobex.superboost".equals(config.packageName) && AppUtils.isAppInstalled(config.packageName)) {
            return false;
        }

        if (TextUtils.isEmpty(config.jumpUrl)) {
            return false;
        }

        String filePath = ApkPathHelper.getUpdatePath(config.jumpUrl);
        File targetApkFile = new File(filePath);

        return !targetApkFile.exists();
    }

    /**
     * With acceptForce true, only forced configs qualify. Any type other than 1001 whose
     * packageName differs from the hard-coded self package then counts as a jump target. config
     * must be non-null, because it is dereferenced at once.
     */
    public static boolean needsJump(UpdateConfig config, boolean acceptForce) {

        // 非force状态不跳转
        if (acceptForce && !config.forceUpdate) {
            return false;
        }

        // 更新提示类型，不跳转
        if (config.type == TYPE_UPDATE_TIP) {
            return false;
        }

        // 跳转包名是自己，不跳转
        if (TextUtils.equals("com.talrobex.superboost", config.packageName)) {
            return false;
        }

        return true;
    }

    /**
     * Runs needsDownloadApk's checks on separate arguments, with the version passed directly
     * instead of being chosen by a flag.
     */
    private static boolean needsDownloadCheck(boolean enabled, String packageName, int appVersion, String jumpUrl) {
        if (!enabled) {
            return false;
        }

        // 云控的版本号>本地的版本号 才处理
        if (appVersion <= 50081) {
            LogUtils.debug(TAG, "运控版本小于等于本地版本号，不需要下载, 运控版本：" + appVersion);
            return false;
        }

        // 是否安装了第三方应用
        if (!"com.talrobex.superboost".equals(packageName)
                && AppUtils.isAppInstalled(packageName)) {
            return false;
        }

        if (TextUtils.isEmpty(jumpUrl)) {
            return false;
        }

        String filePath = ApkPathHelper.getUpdatePath(jumpUrl);
        File targetApkFile = new File(filePath);
        return !targetApkFile.exists();
    }

    /**
     * Maps a download URL to its local update path. Downloads use the same mapping, and installApk
     * compares against it.
     */
    public static String decodeUrl(String url) {
        return ApkPathHelper.getUpdatePath(url);
    }

    /**
     * Gets a task with id 10003 for the URL's update path. An IllegalArgumentException during
     * creation is handled like a null task and stops here; otherwise the task goes to
     * ensureDownloadedApk. The callbacks only log.
     */
    public static void downloadApk(String fileUrl, int version) {
        if (TextUtils.isEmpty(fileUrl)) {
            LogUtils.debug(TAG, "下载APK地址为空");
            return;
        }

        LogUtils.debug(TAG, "download url=" + fileUrl);

        DownloadItem taskItem;
        try {
            taskItem = DownloadManager.getInstance().getOrCreateFileTaskAt("10003", fileUrl, ApkPathHelper.getUpdatePath(fileUrl), version, false, new DownloadManager.DownloadCallback() {
                @Override
                public void onStart(String key) {
                    LogUtils.debug(TAG, "download start...");
                }

                @Override
                public void onProgress(String key, String progress) {

                }

                @Override
                public void onFinish(String key, String fileName, boolean allowDirectInstall) {
                    LogUtils.debug(TAG, "download finish...path=" + fileName);
                }

                @Override
                public void onError(String fileName) {
                    LogUtils.debug(TAG, "download error path=" + ApkPathHelper.getUpdatePath(fileUrl));
                }
            });
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            taskItem = null;
        }
        if (taskItem == null) {
            LogUtils.debug(TAG, "download item is null...");
            return;
        }

        DownloadManager.getInstance().ensureDownloadedApk(taskItem);
    }

    public static void installApk(Context context, String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            LogUtils.debug(TAG, "install package not exists filepath=" + filePath);
            return;
        }
        // 保存安装包的位置
        if (TextUtils.equals(decodeUrl(loadConfig().jumpUrl), filePath)) {
            saveApkPath(filePath);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //兼容7.0
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri contentUri = FileProvider.getUriForFile(context, "com.talrobex.superboost.fileprovider", file);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        context.startActivity(intent);
    }

    /**
     * Type 1001 opens the market page of the hard-coded self package and 1002 opens it for
     * packageName. Type 1003 and unknown types do nothing here, because UpdatePrompter handles the
     * download itself.
     */
    public static void jumpToApp(Context context, int type, String packageName) {
        if (type == TYPE_UPDATE_TIP) {
            // 跳转到自己
            AppLauncher.openAppMarket(context, "com.talrobex.superboost");
        } else if (type == TYPE_JUMP_APP) {
            // 跳转到第三方应用
            if (TextUtils.isEmpty(packageName)) {
                LogUtils.debug(TAG, "跳转第三方应用包名为空");
                return;
            }

            AppLauncher.openAppMarket(context, packageName);
        }
        // 其他类型直接下载安装

    }

    /**
     * True only when the package is installed and has a launch intent. The intent is resolved
     * through the application's PackageManager but started from the given context.
     */
    public static boolean launchApp(Context context, String packageName) {
        boolean launched = false;
        if (AppUtils.isAppInstalled(packageName)) {
            SuperBoostApplication application = SuperBoostApplication.getInstance();
            PackageManager packageManager = application.getPackageManager();
            Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);
            if (launchIntent != null) {
                context.startActivity(launchIntent);
                launched = true;
            }
        }
        return launched;
    }

    /**
     * Joins the entries with newlines and no trailing newline; ["Fix","Speed"] gives "Fix\nSpeed".
     * On any exception, including null input, it returns the text built before the failure, which
     * is empty when parsing itself fails.
     */
    public static String joinUpdateInfo(String info) {
        StringBuilder sb = new StringBuilder();
        try {
            JSONArray jsonArray = new JSONArray(info);
            for (int i = 0; i < jsonArray.length(); i++) {
                if (i == jsonArray.length() - 1) {
                    sb.append(jsonArray.getString(i));
                } else {
                    sb.append(jsonArray.getString(i)).append("\n");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sb.toString();
    }

    /**
     * Maps the three type codes to fixed labels; any other code gives an empty string.
     */
    public static String typeName(int type) {
        if (type == TYPE_UPDATE_TIP) {
            return "update_tips";
        } else if (type == TYPE_JUMP_APP) {
            return "jump_new_app";
        } else if (type == TYPE_DIRECT_DOWNLOAD) {
            return "direct_download_install";
        }
        return "";
    }

    /**
     * JSON keys shared by saveConfig and loadConfig. ConfigCallback reads some of the same keys as
     * literals.
     */
    interface UpdateConstants {
        String ENABLE = "enable";
        String FORCE_UPDATE = "force_update";
        String INTERVAL_TIME = "interval_time";
        String TYPE = "type";
        String APPVER = "appver";
        String JUMPURL = "jumpurl";
        String PACKAGE_NAME = "packageName";
        String UPDATE_INFO = "update_info";
        String APPVER_SETTING = "appver_setting";
    }

    /**
     * Request module for the update configuration: it posts an empty JSON body and handles the
     * reply in onResult.
     */
    public static class ConfigCallback implements ApiModule {

        public static final String API_NAME = "getGuojiUpdateConfig";

        @Override
        public String getModuleName() {
            return API_NAME;
        }

        @Override
        public JSONObject getPostData() {
            return new JSONObject();
        }

        @Override
        public boolean onResult(boolean success, JSONObject data) {
            // Acts only on a successful reply whose errno is 0; a missing errno also reads as 0
            // through optInt. Any throwable from deleting or saving is logged and swallowed.
            if (success && data != null) {
                int errno = data.optInt("errno");
                if (errno == 0) {
                    try {
                        //删除老的安装包
                        deleteSelfApk();

                        JSONObject d = data.optJSONObject("data");
                        if (d != null && d.length() > 0) {
                            //存下配置信息
                            UpdateHelper.saveConfig(d);
                            int type = d.optInt("type");
                            int appVersion = d.optInt("appver");
                            boolean enable = d.optBoolean("enable");
                            String packageName = d.optString("packageName");
                            String url = d.optString("jumpurl");
                        }
                    } catch (Throwable e) {
                        LogUtils.error(TAG, e);
                    }
                }

            }
            // Returns true in every case, including failure, errno other than 0 and exceptions.
            return true;

        }
    }
}
