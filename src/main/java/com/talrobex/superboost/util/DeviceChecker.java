/*
 * Classifies the running process once and keeps the answer in static flags that the query methods
 * read. init calls determineProcessType, which finds this process's name by matching its pid, then
 * sets one flag from the package name or the process-name suffix. Nothing clears the flags, and
 * every process query returns false until init has run. isBlocked and isSupported depend only on
 * the API level, not on init.
 */
package com.talrobex.superboost.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

public class DeviceChecker {
    public static final String SERVICE_SUFFIX = ":service";
    public static final String CONNECT_SUFFIX = ":connect";
    public static final String MESSAGE_SUFFIX = ":message";
    public static final String CORE_SUFFIX = ":core";

    /**
     * Set to true only by determineProcessType and never reset.
     */
    public static boolean isMainProcess = false;
    public static boolean isServiceProcess = false;
    public static boolean isOtherProcess = false;
    public static boolean is32bitPlugin = false;
    public static boolean isArm64Addon = false;
    public static boolean isDaemonProcess = false;


    /**
     * Labels returned by getProcessTypeName.
     */
    private static final String MAIN_APPLICATION = "main_application";
    private static final String SERVICE_APPLICATION = "service_application";
    private static final String VA_APPLICATION = "va_application";
    private static final String DAEMON_PROCESS = "daemon_process";
    private static final String PLUGIN_32BIT_APPLICATION = "32bit_plugin_application";

    private static String getCurrentProcessName(Context context) {
        int pid = android.os.Process.myPid();
        String processName = null;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Linear scan of the running processes for our own pid; the first match wins.
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            if (process.pid == pid) {
                processName = process.processName;
                break;
            }
        }

        // No running process with this pid makes the call fail with a RuntimeException instead of
        // returning null, and init passes it on.
        if (processName == null) {
            throw  new RuntimeException("processName = " + null) ;
        }
        return processName;
    }

    public static void determineProcessType(Context context) {
        String processName = getCurrentProcessName(context);
        // The package name is checked before the process name, so every process of the two addon
        // packages counts as an addon whatever its suffix.
        if (context.getPackageName().equals("com.talrobex.superboot.addon.arm64")) {
            isArm64Addon = true;
        }else if (context.getPackageName().equals("com.talrobex.superboost.addon.arm32")) {
            is32bitPlugin = true;
        } else {
            // Suffix checks are ordered, so a name holding both ":service" and ":core" counts as
            // service. Example: "<pkg>:message" sets isDaemonProcess, while "<pkg>:remote" matches
            // nothing and sets isOtherProcess.
            if (processName.equals(context.getPackageName())) {
                isMainProcess = true;
            } else if (processName.contains(SERVICE_SUFFIX)) {
                isServiceProcess = true;
            } else if (processName.contains(CONNECT_SUFFIX)) {
                isDaemonProcess = true;
            } else if (processName.contains(MESSAGE_SUFFIX)) {
                isDaemonProcess = true;
            } else if (processName.contains(CORE_SUFFIX)) {
                isDaemonProcess = true;
            }else {
                isOtherProcess = true;
            }
        }
    }

    /**
     * Classifies the current process; must run before any isXxxProcess call.
     */
    public static void init(Context context) {
        determineProcessType(context);
    }

    /**
     * A process of a cloned app (any process that is neither main, service, daemon nor addon).
     */
    public static boolean isVirtualProcess() {
        return isOtherProcess();
    }

    /**
     * A keep-alive daemon process (":connect", ":message" or ":core").
     */
    public static boolean isWatchProcess() {
        return isDaemonProcess();
    }

    /**
     * The 32-bit plugin or the arm64 addon package.
     */
    public static boolean isPluginProcess() {
        return is32bitPlugin() || isArm64Addon();
    }

    /**
     * True when the engine cannot run on this device: an Android release below the engine's
     * minimum (API 21).
     */
    public static boolean isBlocked() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * The opposite of isBlocked: the device runs the engine, and with it the ads.
     */
    public static boolean isSupported() {
        return !isBlocked();
    }

    public static boolean isArm64Addon() {
        return isArm64Addon;
    }

    public static boolean isDaemonProcess() {
        return isDaemonProcess;
    }

    public static boolean isMainProcess() {
        return isMainProcess;
    }

    public static boolean isServiceProcess() {
        return isServiceProcess;
    }


    public static boolean isOtherProcess() {
        return isOtherProcess;
    }

    public static String getProcessTypeName() {
        String processType;
        // Priority is main, service, 32-bit plugin, daemon. The arm64 addon, other processes and a
        // call before init all fall through to VA_APPLICATION.
        if (isMainProcess()) {
            processType = MAIN_APPLICATION;
        } else if (isServiceProcess()) {
            processType = SERVICE_APPLICATION;
        } else if (is32bitPlugin()) {
            processType = PLUGIN_32BIT_APPLICATION;
        } else if (isDaemonProcess) {
            processType = DAEMON_PROCESS;
        } else {
            processType = VA_APPLICATION;
        }
        return processType;
    }

    public static boolean is32bitPlugin() {
        return is32bitPlugin;
    }

}
