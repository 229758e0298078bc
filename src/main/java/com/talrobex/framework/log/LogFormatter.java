package com.talrobex.framework.log;

import android.os.Process;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Turns one log call into the line written to the log file.
 */
public abstract class LogFormatter {

    public abstract String format(LogUtils.LogLevel level, String tag, String msg, Throwable tr);

    /**
     * "yyyy-MM-dd HH:mm:ss.SSS pid tid L/tag: msg", followed by the stack trace when there is a
     * throwable.
     */
    public static class DefaultFormatter extends LogFormatter {

        private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);

        @Override
        public String format(LogUtils.LogLevel level, String tag, String msg, Throwable tr) {
            StringBuilder sb = new StringBuilder();
            synchronized (dateFormat) {
                sb.append(dateFormat.format(new Date()));
            }
            sb.append(' ').append(Process.myPid());
            sb.append(' ').append(Process.myTid());
            sb.append(' ').append(level.getLevelString()).append('/').append(tag).append(": ").append(msg);
            if (tr != null) {
                sb.append('\n').append(Log.getStackTraceString(tr));
            }
            return sb.toString();
        }
    }
}
