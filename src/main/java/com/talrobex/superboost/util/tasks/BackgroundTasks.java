package com.talrobex.superboost.util.tasks;

import android.content.Context;

import com.talrobex.framework.log.LogUtils;
import com.talrobex.framework.util.AppContextHolder;
import com.talrobex.framework.util.StreamUtils;
import com.talrobex.superboost.util.keylog.KeyLogUtil;

import java.io.File;

/**
 * Work the app starts in the background: the crash handler that records crashes of the app and of
 * its clones to the key log, and the cleaning of the cache folders.
 */
public class BackgroundTasks {

    private static final String TAG = "BackgroundTasks";

    private static BackgroundTasks instance;
    private static CrashHandler crashHandler;

    public static synchronized BackgroundTasks getInstance() {
        if (instance == null) {
            instance = new BackgroundTasks();
        }
        return instance;
    }

    /**
     * Installs the crash handler as the process's default handler, in front of the one that was
     * there.
     */
    public void start() {
        CrashHandler handler = getCrashHandler();
        if (Thread.getDefaultUncaughtExceptionHandler() != handler) {
            handler.previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }

    public static synchronized CrashHandler getCrashHandler() {
        if (crashHandler == null) {
            crashHandler = new CrashHandler();
        }
        return crashHandler;
    }

    /**
     * Deletes what the app's internal and external cache folders hold; the folders stay.
     */
    public static void cleanCache() {
        Context context = AppContextHolder.getContext();
        if (context == null) {
            return;
        }
        clearDir(context.getCacheDir());
        clearDir(context.getExternalCacheDir());
    }

    private static void clearDir(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            StreamUtils.deleteFile(child);
        }
    }

    /**
     * Writes a crash to the key log and logcat. As the default handler it hands the crash on to
     * the handler that was installed before it.
     */
    public static class CrashHandler implements Thread.UncaughtExceptionHandler {

        private Thread.UncaughtExceptionHandler previous;

        /** Records the crash; a null thread means an error that was caught and is only reported. */
        @Override
        public void uncaughtException(Thread t, Throwable e) {
            LogUtils.error(TAG, "uncaught exception", e);
            KeyLogUtil.write("crash " + LogUtils.getStackTraceText(e));
            if (t != null && previous != null) {
                previous.uncaughtException(t, e);
            }
        }

        /**
         * Records a crash inside the engine or a cloned app.
         *
         * @param code the kind of crash (10000 caught error, 20000 thread crash)
         * @param pkg the package that crashed
         * @param version its version
         * @param abi "64" or "32"
         */
        public void report(Throwable e, int code, String pkg, String version, String abi) {
            String line = "crash " + code + " " + pkg + " " + version + " " + abi + " "
                    + LogUtils.getStackTraceText(e);
            LogUtils.error(TAG, line);
            KeyLogUtil.write(line);
        }
    }
}
