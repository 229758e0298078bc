/*
 * Turns a message into one log line; DateLogFormatter, the subclass here, prefixes a timestamp,
 * the process id and the thread id, separated by tabs.
 */
package com.talrobex.superboost.util.keylog;

import android.os.Process;
import android.text.TextUtils;

import java.text.SimpleDateFormat;

public abstract class LogFormatter {

    abstract public String format(String message);

    public static class DateLogFormatter extends LogFormatter {

        private static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";

        private final SimpleDateFormat dateFormat;

        public DateLogFormatter() {
            this(DATE_PATTERN);
        }

        /**
         * A null or empty pattern falls back to DATE_PATTERN.
         */
        public DateLogFormatter(String pattern) {

            if (TextUtils.isEmpty(pattern)) {
                pattern = DATE_PATTERN;
            }

            this.dateFormat = new SimpleDateFormat(pattern);
        }

        @Override
        public String format(String message) {
            // Empty input gives an empty string rather than a line holding only the timestamp and
            // ids.
            if (TextUtils.isEmpty(message)) {
                return "";
            }

            StringBuffer sb = new StringBuffer();
            // The result reads: timestamp, tab, pid, tab, tid, tab, message.
            sb.append(dateFormat.format(System.currentTimeMillis()));
            sb.append("\t").append(Process.myPid());
            sb.append("\t").append(Process.myTid());
            sb.append("\t").append(message);
            return sb.toString();
        }
    }
}
