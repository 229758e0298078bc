/*
 * Static helpers that ask the package and activity managers about this app and others: install
 * checks, version, signature and install-source data, the distribution channel, permissions, and
 * running services, tasks or processes. Most methods without a Context parameter reach the system
 * through AppContextHolder, which must be set up before they are called. Most lookup failures are
 * caught and turned into a fallback such as false, 0, -1, an empty string, "unknown" or "error".
 * getChannel computes its value once and keeps it in a static field.
 */
package com.talrobex.framework.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.talrobex.framework.util.collection.CollectionUtils;
import com.talrobex.framework.util.collection.Function;
import com.talrobex.framework.log.LogUtils;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class AppUtils {
    private static final String TAG = "AppUtil";

    /**
     * 是否有这个App
     */
    public static boolean isAppInstalled(String pkg) {
        // getApplicationInfo throws NameNotFoundException for an unknown package. Any Throwable is
        // caught here, so a missing application context also reads as not installed.
        try {
            AppContextHolder.getApplication().getPackageManager().getApplicationInfo(pkg, 0);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * 获取所属包名
     */
    public static String getPackageName2() {
        return AppContextHolder.getApplication().getPackageName();
    }

    /**
     * Returns true as soon as the request is handed to ActivityManager, not when a process has
     * actually ended. It returns false only for a null context or an empty package name. The call
     * needs the KILL_BACKGROUND_PROCESSES permission, and the SecurityException thrown without it
     * is not caught.
     */
    public static boolean killBackgroundProcess(final String packageName) {
        Context context = AppContextHolder.getContext();
        if (context != null && !TextUtils.isEmpty(packageName)) {
            ActivityManager am = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            am.killBackgroundProcesses(packageName);
            return true;
        }
        return false;
    }

    /**
     * Unlike isAppInstalled, this walks the whole installed list from the given context and
     * compares names with TextUtils.equals. Any exception is logged and reported as false.
     */
    public static boolean isPackageInstalled(Context context, String destApp) {
        try {
            List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
            if (packages != null) {
                for (int i = 0; i < packages.size(); i++) {
                    if (TextUtils.equals(packages.get(i).packageName, destApp)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.warn(e);
        }

        return false;
    }

    /**
     * Compares the fully qualified class name of each running service with targetClsName; the
     * package that owns the service is not checked. An empty name returns false at once.
     */
    public static boolean isServiceRunning(Context context, String targetClsName) {
        if (TextUtils.isEmpty(targetClsName)) {
            return false;
        }

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return false;
        }

        // 获取系统正在运行的Service列表
        ArrayList<ActivityManager.RunningServiceInfo> serviceList =
                (ArrayList<ActivityManager.RunningServiceInfo>) activityManager.getRunningServices(Integer.MAX_VALUE);

        // Integer.MAX_VALUE above asks for every running service the system will report, so a null
        // or empty list means no match.
        if (serviceList == null || serviceList.isEmpty()) {
            return false;
        }

        for (int i = 0; i < serviceList.size(); i++) {
            if (TextUtils.equals(targetClsName, serviceList.get(i).service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * getRunningTasks(1) asks only for the top task and gives null when none is reported. Since
     * Android 5.0 this call is restricted, so most apps see only their own tasks.
     */
    public static String getTopPackageName() {
        ActivityManager manager = (ActivityManager) AppContextHolder.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfos = manager.getRunningTasks(1);
        return CollectionUtils.isEmpty(taskInfos) ? null : taskInfos.get(0).topActivity.getPackageName();
    }

    /**
     * 获取用户安装的包名，不含system包
     */
    public static List<String> getUserPackageNames() {
        // Filters the installed list, then maps each kept PackageInfo to its package name. A
        // package is kept only when its uid is at least Process.FIRST_APPLICATION_UID and
        // FLAG_SYSTEM is clear.
        return CollectionUtils.map(
                CollectionUtils.filter(
                        getInstalledPackages2(null),
                        new Function<PackageInfo, Boolean>() {
                            @Override
                            public Boolean apply(PackageInfo p) {
                                if (p.applicationInfo.uid < Process.FIRST_APPLICATION_UID) {
                                    return false;
                                }
                                if ((p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
                                    return false;
                                }
                                return true;
                            }
                        }),
                new Function<PackageInfo, String>() {
                    @Override
                    public String apply(PackageInfo p) {
                        return p.packageName;
                    }
                });
    }

    /**
     * 获取所属版本号
     */
    public static int getVersionCode() {
        // Reads this app's own versionCode. 0 stands for a failed lookup, because the Throwable is
        // only logged.
        try {
            Context context = AppContextHolder.getContext();
            PackageInfo info = context.getPackageManager().
                    getPackageInfo(context.getPackageName(), 0);
            if (info != null) {
                return info.versionCode;
            }
        } catch (Throwable e) {
            LogUtils.warn(e);
        }
        return 0;
    }


    public static String getVersionName() {
        try {
            Context context = AppContextHolder.getContext();
            PackageInfo info = context.getPackageManager().
                    getPackageInfo(context.getPackageName(), 0);
            if (info != null) {
                return info.versionName;
            }
        } catch (Throwable e) {
            LogUtils.warn(e);
        }
        return "";
    }

    /**
     * 是否是前台
     */
    public static boolean isAppInForeground() {
        // Matching is by prefix: for this app com.a.b, a top package com.a.b.helper also counts as
        // foreground. The result is false whenever getTopPackageName reports no task.
        String pkgName = AppContextHolder.getContext().getPackageName();
        String foreGroundPkg = getTopPackageName();
        return pkgName != null && foreGroundPkg != null && foreGroundPkg.startsWith(pkgName);
    }

    /**
     * 获取安装源
     */
    public static String getInstallerName() {
        // Starts at "unknown" and keeps it when the installer is null or empty or the query
        // throws. getReferrer makes the same query but falls back to an empty string.
        String installer = "unknown";
        try {
            Context context = AppContextHolder.getApplication();
            String sourceName = context.getPackageManager().
                    getInstallerPackageName(getPackageName2());
            if (!TextUtils.isEmpty(sourceName)) {
                installer = sourceName;
            }
        } catch (Exception ignore) {
        }
        return installer;
    }

    /**
     * Root under which isAppInstalledByDirectory looks for a folder named after the package. The
     * field is public and not final.
     */
    public static String DATA_DIR_PREFIX = "/data/data/";

    /**
     * 通过Data目录下面App包名的记录排查安装
     */
    public static boolean isAppInstalledByDirectory(String pkg) {
        // A null pkg throws NullPointerException here. Trimming makes " com.a.b " check the same
        // folder as "com.a.b".
        pkg = pkg.trim();
        boolean isInstalled = new File(DATA_DIR_PREFIX + pkg).exists();
        LogUtils.error("isAppInstalledViaDirectoryInventory", pkg, isInstalled);
        return isInstalled;
    }


    /**
     * 结束其他进程
     */
    public static void killOtherProcesses(Activity activity) {
        // Kills each listed process whose name does not start with this app's package name, so the
        // app's main process and its ":"-suffixed processes survive. Process.killProcess only
        // takes effect where the caller may kill the target, in practice processes under its own
        // uid.
        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procInfos = manager.getRunningAppProcesses();
        if (procInfos != null) {
            for (int i = 0; i < procInfos.size(); i++) {
                ActivityManager.RunningAppProcessInfo procInfo = procInfos.get(i);
                //非本应用的进程
                if (!procInfo.processName.startsWith(activity.getApplication().getPackageName())) {
                    Process.killProcess(procInfo.pid);
                }
            }
        }
    }

    /**
     * Walks the installed list like isPackageInstalled and returns the first match's versionCode.
     * Here -1 means not found or failed, unlike the 0 that getVersionCode uses.
     */
    public static int getPackageVersionCode(Context context, String pkgName) {
        try {
            PackageManager pm = context.getPackageManager();
            List<PackageInfo> packages = pm.getInstalledPackages(0);
            if (packages != null) {
                for (int i = 0; i < packages.size(); i++) {
                    if (TextUtils.equals(packages.get(i).packageName, pkgName)) {
                        return packages.get(i).versionCode;
                    }
                }
            }
        } catch (Throwable e) {
            LogUtils.warn(e);
        }

        return -1;
    }


    /**
     * Opens the system installer on the APK with ACTION_VIEW and the package-archive MIME type.
     * The FileProvider authority is the package name plus ".fileprovider", so the manifest must
     * declare a provider with that authority, or getUriForFile throws. No FLAG_ACTIVITY_NEW_TASK
     * is set, so the context should be an Activity.
     */
    public static void installApk(Context context, String apkFilePath) {
        Intent install = new Intent(Intent.ACTION_VIEW);
        File apkFile = new File(apkFilePath);
        Uri uri = Uri.fromFile(apkFile);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From 7.0 a file URI can't go to another app; the app's FileProvider hands it on.
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apkFile);
            // Without this flag, the installer could not open the content URI it receives.
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        install.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(install);
    }


    /**
     * 获取所有已安装包名
     */
    public static List<String> getInstalledPackageNames() {
        return CollectionUtils.map(
                getInstalledPackages2(null),
                new Function<PackageInfo, String>() {
                    @Override
                    public String apply(PackageInfo p) {
                        return p.packageName;
                    }
                });
    }


    /**
     * The install source: the package name of the installer (e.g. a market), or "" when the app
     * was installed otherwise.
     */
    public static String getReferrer() {
        try {
            String installer = AppContextHolder.getApplication().getPackageManager()
                    .getInstallerPackageName(getPackageName2());
            return installer == null ? "" : installer;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 获取签名的sha1
     */
    public static String getSignatureSha1() {
        // Hashes only the first certificate in signatures with SHA-1 and formats the digest as
        // upper-case hex pairs joined by colons; for example, bytes 0x0A and 0xFF give "0A:FF". A
        // missing package or algorithm yields "error", and other exceptions are not caught.
        try {
            Context context = AppContextHolder.getApplication();
            PackageManager packageManager = context.getPackageManager();
            PackageInfo info = null;

            info = packageManager.getPackageInfo(getPackageName2(), PackageManager.GET_SIGNATURES);
            // A package without signatures (e.g. an unsigned test build) counts as a failed lookup.
            if (info.signatures == null || info.signatures.length == 0) {
                return "error";
            }

            byte[] cert = info.signatures[0].toByteArray();
            MessageDigest md = MessageDigest.getInstance("SHA1");
            byte[] publicKey = md.digest(cert);
            StringBuilder hexString = new StringBuilder();
            for (int i = 0; i < publicKey.length; i++) {
                // Masking with 0xFF drops the sign extension, so byte -1 becomes 255 and prints as
                // FF instead of FFFFFFFF.
                String appendString = Integer.toHexString(0xFF & publicKey[i])
                        .toUpperCase(Locale.US);
                // Pads one-digit values, so 0x0A prints as 0A and every byte takes exactly two
                // characters.
                if (appendString.length() == 1)
                    hexString.append("0");
                hexString.append(appendString);
                if (i != publicKey.length - 1)
                    hexString.append(":");
            }
            return hexString.toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "error";
    }


    public final static String CHANNEL_FILE_PATH = "META-INF/CHANNEL";

    /**
     * Cache for getChannel. null means the channel is not yet computed; once it is set, later
     * calls return the stored value.
     */
    static String channel;

    /**
     * Computes the channel once. It first reads a META-INF/CHANNEL entry inside this app's own
     * APK. Only if that gives an empty string does it try a "channel" string in the application's
     * manifest meta-data, and it ends with "" when neither has one.
     */
    public static String getChannel() {
        LogUtils.error(TAG, new Object[]{"getChannel" + channel});
        if (channel == null) {
            // Set before any read, so a failed APK read leaves an empty string rather than null
            // for the fallback check below.
            channel = "";
            //check zip first
            String apkPath = AppContextHolder.getApplication().getPackageCodePath();
            ZipFile zipFile = null;
            try {
                zipFile = new ZipFile(apkPath);
                ZipEntry entry = zipFile.getEntry(CHANNEL_FILE_PATH);
                if (entry != null) {
                    channel = StreamUtils.readString(zipFile.getInputStream(entry));
                    // Removes every \n, so a file holding "abc\n" yields "abc".
                    channel = channel.replaceAll("\n", "");
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                StreamUtils.closeQuietly(zipFile);
            }

            if (TextUtils.isEmpty(channel)) {
                //check xml
                try {
                    ApplicationInfo ai = AppContextHolder.getContext().getPackageManager().getApplicationInfo(AppContextHolder.getContext().getPackageName(), PackageManager.GET_META_DATA);
                    // Bundle.getString returns null for a missing key or a non-string value, and
                    // the check below turns both into an empty channel.
                    channel = ai.metaData == null ? null : ai.metaData.getString("channel");
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                if (channel == null) {
                    channel = "";
                }
            }
        }
        return channel;
    }

    /**
     * Checks permissionName for packageName, or for this app when packageName is empty. Any
     * failure is logged and leaves the answer false.
     */
    public static boolean hasPermission(Context context, String permissionName, String packageName) {
        boolean has = false;
        try {
            if (TextUtils.isEmpty(packageName)) {
                packageName = context.getPackageName();
            }
            PackageManager pm = context.getPackageManager();
            int result = pm.checkPermission(permissionName, packageName);
            has = (result == PackageManager.PERMISSION_GRANTED);
        } catch (Throwable e) {
            LogUtils.warn(TAG, e);
        }
        return has;
    }

    /**
     * Returns the installed-package list, filtered through fun when fun is non-null. Any Exception
     * yields a new empty list instead of propagating.
     */
    public static List<PackageInfo> getInstalledPackages2(Function<PackageInfo, Boolean> fun) {
        try {
            Context context = AppContextHolder.getContext();
            PackageManager pm = context.getPackageManager();
            List<PackageInfo> packages = pm.getInstalledPackages(0);
            if (fun != null) {
                return CollectionUtils.filter(packages, fun);
            } else {
                return packages;
            }
        } catch (Exception ignored) {
        }
        return new ArrayList<>();
    }

    /**
     * Compares targetProcessName with the first package in each process's pkgList, not with the
     * process name, so callers must pass a package name. The names are gathered into a set before
     * the lookup.
     */
    public static boolean isProcessRunning(Context context, String targetProcessName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procInfos = manager.getRunningAppProcesses();
        HashSet<String> set = new HashSet<String>(CollectionUtils.map(procInfos, new Function<ActivityManager.RunningAppProcessInfo, String>() {
            @Override
            public String apply(ActivityManager.RunningAppProcessInfo p) {
                // Only the first package in the process is taken, so other packages sharing that
                // process are never matched.
                return p.pkgList[0];
            }
        }));

        return set.contains(targetProcessName);
    }

}
