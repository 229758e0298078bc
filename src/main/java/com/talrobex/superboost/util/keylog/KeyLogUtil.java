/*
 * Writes timestamped key-event lines to the key log file and builds text about virtual-app
 * installs and installed-app lists. The event methods compose text for each action and pass it to
 * write. write is synchronized, lazily creates the shared KeyLogFiles and DateLogFormatter, and
 * hands the formatted line to LogFileWriter, which appends it asynchronously. getLogFilePath gives
 * the same file to FeedbackUploader.
 */
package com.talrobex.superboost.util.keylog;

import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.elrozo.virtual.client.core.VirtualCore;
import com.elrozo.virtual.client.s.l;
import com.elrozo.virtual.remote.InstalledAppInfo;
import com.elrozo.virtual.server.pm.PackageSetting;
import com.talrobex.framework.log.LogUtils;
import com.talrobex.superboost.apps.VirtualAppManager;
import com.talrobex.superboost.dualspace.model.AppItemModel;

import java.util.List;

public class KeyLogUtil {
    public static final String TAG = "KeyLogUtil";

    /**
     * Created lazily by write or getLogFilePath and reused afterwards.
     */
    private static KeyLogFiles logFiles;
    private static LogFormatter formatter;

    public static final String INSTALL_ACTION = "install";
    public static final String UPDATE_ACTION = "update";
    public static final String VAPP_INSTALL = "vapp install";
    public static final String VAPP_UPDATE = "vapp update";
    public static final String VAPP_UNINSTALL = "vapp uninstall";
    public static final String VAPP_SYS_UNINSTALL = "vapp sys uninstall";
    public static final String APP_CONFIG_ACTION = "app_config";

    //日志文件的最大值
    public final static int MAX_LOG_SIZE = 
            1 * 1024 * 1024; // 最多1M

    //logcat 详细抓最后5000行
    public static final int LOGCAT_LINES = 5000;

    /**
     * Yields message, a newline, the label and the app list with no break after the colon, e.g.
     * "boot" becomes "boot\nVA installed app list:pkg(0) ".
     */
    public static String appendInstalledList(String message) {
        StringBuffer sb = new StringBuffer();
        sb.append(message).append("\n").append("VA installed app list:")
                .append(listInstalledApps());
        return sb.toString();
    }


    /**
     * Each action writes a different shape. Install gives "install pkg 5.0.3_50081". Update gives
     * "update5.0.3_50081 pkg", with no space before the tag, and then a second entry with the app
     * lists. app_config gives "app_config pkg ". Any other action writes nothing.
     */
    public static void logEvent(String action, String packageName) {
        switch (action) {
            case INSTALL_ACTION:
                write(formatMessage(action, packageName) + getVersionTag());
                break;
            case UPDATE_ACTION:
                write(action + getVersionTag() + " " + packageName);
                logInstalledAppList();
                break;

            case APP_CONFIG_ACTION:
                write(formatMessage(action, packageName));
                break;
            default:
                break;
        }

    }

    /**
     * Synchronized so concurrent writers don't each create their own KeyLogFiles and formatter.
     * The file write is queued on LogFileWriter's executor, so this returns before the line is on
     * disk. Empty messages are dropped.
     */
    public static synchronized void write(String message){
        if(TextUtils.isEmpty(message)){
            return;
        }

        if(logFiles == null) {
            logFiles = new KeyLogFiles();
        }

        if(formatter == null){
            formatter = new LogFormatter.DateLogFormatter();
        }

        LogFileWriter.appendLine(logFiles.getLogFile(), formatter.format(message));
    }

    /**
     * Calling getLogFile also creates the directory and an empty log file, so the path exists when
     * FeedbackUploader reads it.
     */
    public static String getLogFilePath(){
        if(logFiles == null) {
            logFiles = new KeyLogFiles();
        }

        return logFiles.getLogFile();
    }


    /**
     * A missing package name still yields the action plus a trailing space, so the version tag
     * appended after it stays separated.
     */
    private static String formatMessage(String action, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return (action + " ");
        }
        return (action + " " + packageName + " ");
    }

    /**
     * All four vapp actions share one branch, and ver is printed only for VAPP_UPDATE, as the old
     * version; any other action writes nothing.
     */
    public static void logVappEvent(String action, String packageName,int userId,int ver){
        switch (action) {
            case VAPP_INSTALL:
            case VAPP_UPDATE:
            case VAPP_UNINSTALL:
            case VAPP_SYS_UNINSTALL:
                write(describeApp(action,packageName,userId, ver));
            default:
                break;
        }
    }

    /**
     * Builds "action pkg(userId)", then adds labels chosen by comparisons on the looked-up
     * PackageSetting, and the version and run path from the package info for that user. A null
     * setting returns only the base text; any exception returns errorMessage(action) instead.
     */
    private static String describeApp(String action,String pkg,int userId,int ver){
        try {
            String result = action + " " + pkg + "(" + userId + ")";
            PackageSetting setting = VirtualCore.V().c(pkg);
            if(setting == null){
                LogUtils.debug(TAG, "setting == null");
                return result;
            }

            //copy apk
            if(setting.d == 0){
                result += " copy apk";
            }else{
                result += " clone apk";
            }

            //运行apk
            String runPath;
            if(setting.f == 2){
                result += " run 64bit";
                runPath = setting.a(false);
            }else{
                if(setting.g()){
                    //run plugin apk
                    result += " run 32bit plugin";
                    runPath = setting.a(true);
                }else{
                    result += " run 32bit";
                    runPath = setting.a(false);
                }
            }

            //输出旧版本的versionCode
            if(TextUtils.equals(action, VAPP_UPDATE)){
                result += " old ver:" + ver;
            }

            PackageInfo info = l.f().c(pkg, 0, userId);
            if(info != null){
                result += " ver:" + info.versionCode + " path:" + runPath;

                //是否拆分包
                if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP
                        && info.splitNames != null && info.splitNames.length > 0){
                    // Reached only on API 21 or later with at least one split name; older devices
                    // and empty or null arrays get "is not split".
                    result += " is split";
                }else{
                    result += " is not split";
                }
            }else{
                result += " PackageInfo is null";
            }

            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return errorMessage(action);
        }
    }

    /**
     * Concatenates "name(userId) " entries across every id in the returned array, skipping ids
     * with no apps. An empty array gives an empty string, and any exception returns a fixed error
     * text instead of a partial list.
     */
    public static String listInstalledApps() {
        StringBuffer sb = new StringBuffer();
        try {
            int[] uIds = com.elrozo.virtual.g.a_2.a();
            if (uIds.length <= 0) {
                return sb.toString();
            }

            for (int i = 0; i < uIds.length; i++) {
                int userId = uIds[i];
                List<InstalledAppInfo> apps = VirtualCore.V().a(
                        userId, 0);
                if (apps == null || apps.isEmpty()) {
                    continue;
                }
                for (InstalledAppInfo app : apps) {
                    sb.append(app.a + "(" + userId + ") ");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "get va install list error:va process did not start or binder died";
        }
        return sb.toString();
    }
    private static String errorMessage(String action) {
        StringBuffer sb = new StringBuffer();
        sb.append(action);
        sb.append(" ");
        sb.append("Error: va process did not start or binder died");
        return sb.toString();
    }



    /**
     * Returns "5.0.3_50081", the fixed tag appended to install and update entries.
     */
    private static String getVersionTag() {
        return String.format("%s_%s", "5.0.3", 50081);
    }

    /**
     * Writes one entry with the VA list and the launcher items; items flagged isAddSymbol and
     * uninstalled items are skipped, and each remaining item prints as "pkg(userId) ". The same
     * text also goes to the debug log.
     */
    public static void logInstalledAppList() {
        StringBuffer sb=new StringBuffer();
        sb.append("VA installed app list:"+"\n");
        sb.append(listInstalledApps());
        List<AppItemModel> launcherList =  VirtualAppManager.getInstance().getRecommendedItems();
        sb.append("\nlauncher list:\n");
        for(AppItemModel item:launcherList){
            if(item.isAddSymbol){
                continue;
            }
            if(item.installed){
                sb.append(item.getPackageName()+"("+ item.userId+")"+" ");
            }
        }
        LogUtils.debug(KeyLogUtil.TAG, "附加VA安装类表和主界面应用列表："+sb.toString());
        write(sb.toString());
    }
}
