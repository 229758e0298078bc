/*
 * Resolves the paths of the log files under the app's files directory, creating folders and empty
 * files where needed. The static methods give the logcat dump path and the upload archive path.
 * The instance method gives the key log path, which KeyLogUtil writes to and FeedbackUploader
 * uploads.
 */
package com.talrobex.superboost.util.keylog;

import com.talrobex.framework.log.LogUtils;
import com.talrobex.superboost.application.SuperBoostApplication;

import java.io.File;
import java.io.IOException;

public class KeyLogFiles {
    protected static final String DIR_NAME = "keylog"; //文件夹名称

    public static final String ZIP_NAME = "keyLog.zip";
    public static final String LOG_NAME = "superboost.log";
    public static final String LOGCAT_NAME = "logcat.log";

    /**
     * Name of the key log inside the keylog folder; subclasses and package code can change it
     * before getLogFile runs.
     */
    protected String logFileName = LOG_NAME;

    protected File logFile = null;

    public static String getLogcatPath(){
        File parent = new File(SuperBoostApplication.getInstance().getFilesDir(), DIR_NAME);
        if(!parent.exists()) {
            parent.mkdirs();
        }

        File file = new File(parent, LOGCAT_NAME);
        // An empty file is created so the path exists even before any dump; if creation fails, the
        // error is only printed and the path is still returned.
        if(!file.exists()){
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return file.getAbsolutePath();
    }

    public static String getZipPath(){
        File parent = SuperBoostApplication.getInstance().getFilesDir();
        if(!parent.exists()){
            parent.mkdirs();
        }

        // Unlike the other paths, this one is outside the keylog folder and no file is created
        // here; compressToZip writes it.
        File file = new File(parent, ZIP_NAME);
        return file.getAbsolutePath();
    }

    public String getLogFile() {
        if(logFile != null){
            logFile.getAbsolutePath();
        }

        File parent = new File(SuperBoostApplication.getInstance().getFilesDir().getPath(), DIR_NAME);
        if(!parent.exists()) {
            parent.mkdirs();
        }

        // The File is rebuilt on every call, so the field always ends up pointing at the current
        // logFileName.
        logFile = new File(parent, logFileName);
        if(!logFile.exists()){
            try {
                logFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                LogUtils.debug("KeyLogUtil", e.getMessage());
            }
        }

        return logFile.getAbsolutePath();
    }
}
