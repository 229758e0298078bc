package com.talrobex.framework.log;

import android.content.Context;

import com.talrobex.framework.util.AppContextHolder;

import java.io.File;

/**
 * Says where LogUtils writes its log file.
 */
public abstract class LogFileConfig {

    public abstract String getFilePath();

    /**
     * The file "log/app.log" in the app's external files folder, or in its internal files folder
     * when there is no external storage.
     */
    public static class DefaultFileConfig extends LogFileConfig {

        @Override
        public String getFilePath() {
            Context context = AppContextHolder.getContext();
            if (context == null) {
                return null;
            }
            File dir = context.getExternalFilesDir("log");
            if (dir == null) {
                dir = new File(context.getFilesDir(), "log");
            }
            if (!dir.isDirectory()) {
                dir.mkdirs();
            }
            return new File(dir, "app.log").getAbsolutePath();
        }
    }
}
