/*
 * Clears the logcat buffer after a successful feedback upload and dumps recent logcat lines into
 * the keylog folder's logcat.log, which FeedbackUploader attaches to feedback uploads. Both jobs
 * run logcat as a child process.
 */
package com.talrobex.superboost.util.keylog;

import com.talrobex.framework.util.ThreadHelper;
import com.talrobex.framework.log.LogUtils;
import com.talrobex.superboost.apps.AppSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Runs logcat commands on ThreadHelper's pool and waits for each spawned process to exit.
 */
public class LogcatUtil {

    /**
     * Only its read lock is taken in this class, so dumps don't block one another.
     */
    private static final ReentrantReadWriteLock logLock = new ReentrantReadWriteLock();

    /**
     * Any InterruptedException from waitFor propagates to the caller, but destroy still runs first
     * in the finally.
     */
    private static void awaitAndRelease(Process process) throws InterruptedException {
        try {
            process.waitFor();
        } finally {
            process.destroy();
        }
    }

    public static void clearLogcat(){
        ThreadHelper.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ArrayList<String> cmds = new ArrayList<String>();
                    cmds.add("logcat");
                    // logcat -c empties the log buffer, so the next dump after a successful upload
                    // holds only newer lines.
                    cmds.add("-c");
                    awaitAndRelease(Runtime.getRuntime().exec(cmds.toArray(
                            new String[cmds.size()])));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void dumpLogcat() {
        // With log upload turned off no dump is made, in line with FeedbackUploader.upload, which
        // then sends nothing.
        if(!AppSettings.isLogUpload()){
            LogUtils.debug(KeyLogUtil.TAG,"云控上报关键行为日志为关");
            return;
        }

        ThreadHelper.execute(new Runnable() {
            @Override
            public void run() {
                // The lock is held until the logcat process has exited and its pipes are
                // released.
                logLock.readLock().lock();
                try {
                    String servicePath = KeyLogFiles.getLogcatPath();
                    File serviceFile = new File(servicePath);
                    if(serviceFile.exists()){
                        // getLogcatPath has just ensured the file exists, so this removes the
                        // previous dump before logcat writes the new one.
                        serviceFile.delete();
                    }

                    ArrayList<String> commands = new ArrayList<String>();
                    commands.add("logcat");
                    commands.add("-t");
                    // -t makes logcat print the most recent LOGCAT_LINES (5000) lines and exit
                    // instead of following the log, so waitFor returns.
                    commands.add(Integer.toString(KeyLogUtil.LOGCAT_LINES));
                    commands.add("-f");
                    commands.add(servicePath);
                    awaitAndRelease(Runtime.getRuntime().exec(commands.toArray(new String[commands.size()])));
                } catch(Exception e){
                    e.printStackTrace();
                } finally {
                    logLock.readLock().unlock();
                }
            }
        });
    }
}
