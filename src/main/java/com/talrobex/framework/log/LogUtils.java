package com.talrobex.framework.log;

import android.text.TextUtils;
import android.util.Log;

import com.talrobex.framework.permission.PermissionUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * Static logging facade over android.util.Log with an optional file sink. Switches, tag,
 * formatter, file config and interceptors are process-wide static state.
 */
public final class LogUtils {

    /**
     * Maps each level to its android.util.Log priority and a one-letter label that a formatter can
     * use.
     */
    public enum LogLevel {

        /**
         * Priority constant for the println method; use Log.v.
         */
        VERBOSE(Log.VERBOSE, "V"),

        /**
         * Priority constant for the println method; use Log.d.
         */
        DEBUG(Log.DEBUG, "D"),

        /**
         * Priority constant for the println method; use Log.i.
         */
        INFO(Log.INFO, "I"),

        /**
         * Priority constant for the println method; use Log.w.
         */
        WARN(Log.WARN, "W"),

        /**
         * Priority constant for the println method; use Log.e.
         */
        ERROR(Log.ERROR, "E"),

        /**
         * Priority constant for the println method; use Log.wtf.
         */
        ASSERT(Log.ASSERT, "A");

        final int level;
        final String levelString;

        /**
         * Any constant declared without arguments fails during enum initialization, so every
         * constant must pass a priority and a label.
         */
        LogLevel() {
            throw new AssertionError();
        }

        LogLevel(int level, String levelString) {
            this.level = level;
            this.levelString = levelString;
        }

        public int getLevel() {
            return level;
        }

        public String getLevelString() {
            return levelString;
        }
    }

    public static final int LEVEL_MAX = 3;
    public static final int LEVEL_BASIC = 0;
    public static final int LEVEL_MEDIUM = 1;
    public static final int LEVEL_FULL = 2;

    /**
     * 日志TAG
     */
    public static String tag = "";

    protected static boolean enabled = true;
    protected static boolean logcatEnabled = true;
    protected static boolean fileEnabled = false;

    protected static int maxLogLength = 0;
    private static LogFileConfig fileConfig = null;
    private static LogFormatter formatter = null;
    private static List<LogInterceptor> interceptors = null;
    private LogUtils() {
        throw new AssertionError();
    }

    private static boolean canWriteToFile() {
        return PermissionUtils.hasStoragePermissions();
    }

    /**
     * Picks the Log method matching the level. The throwable overloads are only used when tr is
     * non-null, so a null tr never reaches them.
     */
    protected static void printToLogcat(LogLevel logLevel, String tag, String msg, Throwable tr) {
        switch (logLevel) {
            case VERBOSE:
                if (tr == null) {
                    Log.v(tag, msg);
                } else {
                    Log.v(tag, msg, tr);
                }
                break;
            case DEBUG:
                if (tr == null) {
                    Log.d(tag, msg);
                } else {
                    Log.d(tag, msg, tr);
                }
                break;
            case INFO:
                if (tr == null) {
                    Log.i(tag, msg);
                } else {
                    Log.i(tag, msg, tr);
                }
                break;
            case WARN:
                if (tr == null) {
                    Log.w(tag, msg);
                } else if (TextUtils.isEmpty(msg)) {
                    Log.w(tag, tr);
                } else {
                    Log.w(tag, msg, tr);
                }
                break;
            case ERROR:
                if (tr == null) {
                    Log.e(tag, msg);
                } else {
                    Log.e(tag, msg, tr);
                }
                break;
            case ASSERT:
                if (tr == null) {
                    Log.wtf(tag, msg);
                } else {
                    if (TextUtils.isEmpty(msg)) {
                        Log.wtf(tag, tr);
                    } else {
                        Log.wtf(tag, msg, tr);
                    }
                }
                break;
        }
    }

    /**
     * Needs storage access on every call; without it the entry is dropped from the file but still
     * goes to logcat if that is enabled. The default config and formatter are created lazily on
     * the first write, so getFileConfig() and getFormatter() return null until then unless set
     * explicitly.
     */
    private static void writeToFile(LogLevel logLevel, String tag, String msg, Throwable tr) {
        if (!canWriteToFile()) {
            return;
        }
        if (fileConfig == null) {
            fileConfig = new LogFileConfig.DefaultFileConfig();
        }
        if (formatter == null) {
            formatter = new LogFormatter.DefaultFormatter();
        }
        boolean intercepted = false;
        // The first interceptor that returns true stops the loop and skips the file write.
        // Interceptors never affect logcat output, which has already been printed by log().
        if (interceptors != null) {
            for (LogInterceptor interceptor : interceptors) {
                if (interceptor.intercept(logLevel, tag, msg)) {
                    intercepted = true;
                    break;
                }
            }
        }

        if (!intercepted) {
            LogExecutor.write(fileConfig.getFilePath(), formatter.format(logLevel, tag, msg, tr));
        }
    }

    /**
     * Tag precedence is: explicit tag, then the caller's source file name, then the global tag,
     * then null. Because the caller file is usually available, the global tag only applies when
     * the stack frame has no file name.
     */
    private static String resolveTag(String tag) {
        if (!TextUtils.isEmpty(tag)) {
            return tag;
        }
        if (!TextUtils.isEmpty(callerFile)) {
            return callerFile;
        }
        if (!TextUtils.isEmpty(LogUtils.tag)) {
            return LogUtils.tag;
        }
        return null;
    }

    public static String getTag() {
        return tag;
    }

    public static List<LogInterceptor> getInterceptors() {
        return interceptors;
    }

    public static LogFormatter getFormatter() {
        return formatter;
    }

    /**
     * Caller info is overwritten on every log call and read right after by resolveTag and
     * formatMessage. If the stack is too short it keeps the previous call's values.
     */
    private static String callerFile;
    private static String callerMethod;
    private static int callerLine;

    /**
     * Index 5 depends on a fixed call depth: caller, then a public method such as debug(), then
     * log(), then this method. Adding or removing a frame between the caller and this method
     * shifts the index, and the tag and line then point at the wrong frame.
     */
    private static void captureCallerInfo() {
        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        // 获取调用打印日志代码者的信息
        if (elements.length >= 6) {
            callerFile = elements[5].getFileName();
            callerMethod = elements[5].getMethodName();
            callerLine = elements[5].getLineNumber();
        }
    }

    public static String getLogFilePath() {
        if (fileConfig == null) return null;
        return fileConfig.getFilePath();
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static boolean isLogcatEnabled() {
        return logcatEnabled;
    }

    public static boolean isFileEnabled() {
        return fileEnabled;
    }

    /**
     * Caller info must be captured before resolveTag and formatMessage, because both read the
     * static fields it sets. The same tag and msg go to logcat and to the file.
     */
    private static void log(LogLevel level, String tag, String msg, Throwable tr) {
        if (!enabled) {
            return;
        }
        synchronized (LogUtils.class) {
            captureCallerInfo();
            tag = resolveTag(tag);
            msg = formatMessage(msg);
        }
        if (logcatEnabled) {
            printToLogcat(level, tag, msg, tr);
        }
        if (fileEnabled) {
            writeToFile(level, tag, msg, tr);
        }
    }

    /**
     * Prefixes the caller's method and line, for example "[onCreate:42]hello". A null msg is
     * appended as the text "null", so warn(tr) logs "[onCreate:42]null" with the stack trace.
     */
    private static String formatMessage(String msg) {
        StringBuffer sbAppend = new StringBuffer();
        sbAppend.append("[");
        sbAppend.append(callerMethod);
        sbAppend.append(":");
        sbAppend.append(callerLine);
        sbAppend.append("]");
        sbAppend.append(msg);
        return sbAppend.toString();
    }

    public static ExecutorService getExecutor() {
        return LogExecutor.getExecutor();
    }

    public static void setExecutor(ExecutorService executor) {
        LogExecutor.setExecutor(executor);
    }

    public static void setEnabled(boolean enabled) {
        LogUtils.enabled = enabled;
    }

    public static void setLogcatEnabled(boolean logcatEnabled) {
        LogUtils.logcatEnabled = logcatEnabled;
    }

    public static void setFileEnabled(boolean fileEnabled) {
        LogUtils.fileEnabled = fileEnabled;
    }

    /**
     * Passing null makes the next file write fall back to the default config again.
     */
    public static void setFileConfig(LogFileConfig fileConfig) {
        LogUtils.fileConfig = fileConfig;
    }

    public static LogFileConfig getFileConfig() {
        return fileConfig;
    }

    public static void setTag(String tag) {
        LogUtils.tag = tag;
    }

    /**
     * Passing null makes the next file write fall back to the default formatter again.
     */
    public static void setFormatter(LogFormatter formatter) {
        LogUtils.formatter = formatter;
    }

    /**
     * 添加一个拦截器
     *
     * @param interceptor
     * @return 如果列表中已经存在一个实例，则返回false, 否则添加成功返回true
     */
    public static boolean addInterceptor(LogInterceptor interceptor) {
        // Duplicates are detected by class name, so a second instance of an already registered
        // interceptor class is rejected even if it is a different object.
        if (interceptor == null) {
            return false;
        }
        if (interceptors == null) {
            interceptors = new ArrayList<>();
        }
        boolean contains = false;
        for (LogInterceptor innerInterceptor : interceptors) {
            if (interceptor.getClass().getName().equals(innerInterceptor.getClass().getName())) {
                contains = true;
                break;
            }
        }

        if (!contains) {
            interceptors.add(interceptor);
        }
        return !contains;
    }

    /**
     * Removal uses equals() rather than class name, so the instance passed here must match the
     * registered one. A different instance of the same class is not removed.
     */
    public static void removeInterceptor(LogInterceptor interceptor) {
        if (interceptor == null || interceptors == null || interceptors.isEmpty()) {
            return;
        }
        if (interceptors.contains(interceptor)) {
            interceptors.remove(interceptor);
        }
    }

    public static void clearInterceptors() {
        if (interceptors == null || interceptors.isEmpty()) {
            return;
        }
        interceptors.clear();
    }

    /**
     * Only queries the platform setting. The log methods here do not consult it.
     */
    public static boolean isLoggable(String tag, int level) {
        return Log.isLoggable(tag, level);
    }

    /**
     * Send a {@link #VERBOSE} log message.
     *
     * @param msg The message you would like logged.
     */
    public static void verbose(String msg) {
        log(LogLevel.VERBOSE, null, msg, null);
    }

    /**
     * Send a {@link #DEBUG} log message.
     *
     * @param msg The message you would like logged.
     */
    public static void debug(String msg) {
        log(LogLevel.DEBUG, null, msg, null);
    }

    /**
     * Send an {@link #INFO} log message.
     *
     * @param msg The message you would like logged.
     */
    public static void info(String msg) {
        log(LogLevel.INFO, null, msg, null);
    }

    /**
     * Send a {@link #WARN} log message.
     *
     * @param args The message you would like logged.
     */
    public static void warn(String args) {
        // The single argument is the message, not a tag.
        log(LogLevel.WARN, null, args, null);
    }

    /**
     * Send an {@link #ERROR} log message.
     *
     * @param msg The message you would like logged.
     */
    public static void error(String msg) {
        log(LogLevel.ERROR, null, msg, null);
    }

    /**
     * Send a {@link #VERBOSE} log message and log the exception.
     *
     * @param msg The message you would like logged.
     * @param tr  An exception to log
     */
    public static void verbose(String msg, Throwable tr) {
        log(LogLevel.VERBOSE, null, msg, tr);
    }

    /**
     * Send a {@link #DEBUG} log message and log the exception.
     *
     * @param msg The message you would like logged.
     * @param tr  An exception to log
     */
    public static void debug(String msg, Throwable tr) {
        log(LogLevel.DEBUG, null, msg, tr);
    }

    /**
     * Send an {@link #INFO} log message and log the exception.
     *
     * @param msg The message you would like logged.
     * @param tr  An exception to log
     */
    public static void info(String msg, Throwable tr) {
        log(LogLevel.INFO, null, msg, tr);
    }

    /**
     * Send a {@link #WARN} log message and log the exception.
     *
     * @param msg The message you would like logged.
     * @param tr  An exception to log
     */
    public static void warn(String msg, Throwable tr) {
        log(LogLevel.WARN, null, msg, tr);
    }

    /**
     * Send an {@link #ERROR} log message and log the exception.
     *
     * @param msg The message you would like logged.
     * @param tr  An exception to log
     */
    public static void error(String msg, Throwable tr) {
        log(LogLevel.ERROR, null, msg, tr);
    }

    /**
     * Send an {@link #ASSERT} log message and log the exception.
     *
     * @param msg The message you would like logged.
     * @param tr  An exception to log
     */
    public static void wtf(String msg, Throwable tr) {
        // Goes through Log.wtf, so the platform's wtf handling applies.
        log(LogLevel.ASSERT, null, msg, tr);
    }

    /**
     * Send a {@link #WARN} log message and log the exception.
     *
     * @param tr An exception to log
     */
    public static void warn(Throwable tr) {
        // The message becomes the caller prefix followed by "null", not an empty string.
        log(LogLevel.WARN, null, null, tr);
    }

    /**
     * Send an {@link #ASSERT} log message and log the exception.
     *
     * @param tr An exception to log
     */
    public static void wtf(Throwable tr) {
        log(LogLevel.ASSERT, null, null, tr);
    }

    /**
     * What a Terrible Failure: Report a condition that should never happen.
     * The error will always be logged at level ASSERT with the call stack.
     * Depending on system configuration, a report may be added to the
     * {@link DropBoxManager} and/or the process may be terminated
     * immediately with an error dialog.
     * Even if the process is terminated, this method will return.
     *
     * @param msg The message you would like logged.
     */
    public static void wtf(String msg) {
        log(LogLevel.ASSERT, null, msg, null);
    }

    /**
     * Send a {@link #VERBOSE} log message.
     *
     * @param tag The tag of the log
     * @param msg The message you would like logged.
     */
    public static void verbose(String tag, String msg) {
        log(LogLevel.VERBOSE, tag, msg, null);
    }

    /**
     * Send an {@link #INFO} log message.
     *
     * @param tag The tag of the log
     * @param msg The message you would like logged.
     */
    public static void info(String tag, String msg) {
        log(LogLevel.INFO, tag, msg, null);
    }

    /**
     * Send a {@link #WARN} log message
     *
     * @param tag The tag of the log
     * @param msg The message you would like logged.
     */
    public static void warn(String tag, String msg) {
        log(LogLevel.WARN, tag, msg, null);
    }

    /**
     * Send an {@link #ERROR} log message.
     *
     * @param tag The tag of the log
     * @param args The message you would like logged. join(",",args)
     */
    public static void error(String tag, Object... args) {
        String msg = TextUtils.join(",", args);
        log(LogLevel.ERROR, tag, msg, null);
    }

    /**
     * Send an {@link #INFO} log message.
     *
     * @param tag The tag of the log
     * @param args The message you would like logged. join(" , ",args)
     */
    public static void info(String tag, Object... args) {
        String msg = TextUtils.join(" , ", args);
        log(LogLevel.INFO, tag, msg, null);
    }

    /**
     * Send a {@link #DEBUG} log message.
     *
     * @param tag The tag of the log
     * @param args The message you would like logged. join(" , ",args)
     */
    public static void debug(String tag, Object... args) {
        String msg = TextUtils.join(" , ", args);
        log(LogLevel.DEBUG, tag, msg, null);
    }

    /**
     * Send a {@link #VERBOSE} log message and log the exception.
     *
     * @param tag The tag of the log
     * @param msg The message you would like logged.
     * @param tr  An exception to log
     */
    public static void verbose(String tag, String msg, Throwable tr) {
        log(LogLevel.VERBOSE, tag, msg, tr);
    }

    /**
     * Send a {@link #DEBUG} log message and log the exception.
     *
     * @param tag The tag of the log
     * @param msg The message you would like logged.
     * @param tr  An exception to log
     */
    public static void debug(String tag, String msg, Throwable tr) {
        log(LogLevel.DEBUG, tag, msg, tr);
    }

    /**
     * Send an {@link #INFO} log message and log the exception.
     *
     * @param tag The tag of the log
     * @param msg The message you would like logged.
     * @param tr  An exception to log
     */
    public static void info(String tag, String msg, Throwable tr) {
        log(LogLevel.INFO, tag, msg, tr);
    }

    /**
     * Send a {@link #WARN} log message and log the exception.
     *
     * @param tag The tag of the log
     * @param msg The message you would like logged.
     * @param tr  An exception to log
     */
    public static void warn(String tag, String msg, Throwable tr) {
        log(LogLevel.WARN, tag, msg, tr);
    }

    /**
     * Send an {@link #ERROR} log message and log the exception.
     *
     * @param tag The tag of the log
     * @param msg The message you would like logged.
     * @param tr  An exception to log
     */
    public static void error(String tag, String msg, Throwable tr) {
        log(LogLevel.ERROR, tag, msg, tr);
    }

    /**
     * What a Terrible Failure: Report a condition that should never happen.
     * The error will always be logged at level ASSERT with the call stack.
     * Depending on system configuration, a report may be added to the
     * {@link DropBoxManager} and/or the process may be terminated
     * immediately with an error dialog.
     * Even if the process is terminated, this method will return.
     *
     * @param tag The tag of the log
     * @param msg The message you would like logged.
     */
    public static void wtf(String tag, String msg) {
        log(LogLevel.ASSERT, tag, msg, null);
    }

    /**
     * What a Terrible Failure: Report a condition that should never happen.
     * The error will always be logged at level ASSERT with the call stack.
     * Depending on system configuration, a report may be added to the
     * {@link DropBoxManager} and/or the process may be terminated
     * immediately with an error dialog.
     * Even if the process is terminated, this method will return.
     *
     * @param tag The tag of the log
     * @param msg The message you would like logged.
     * @param tr  An exception to log
     */
    public static void wtf(String tag, String msg, Throwable tr) {
        log(LogLevel.ASSERT, tag, msg, tr);
    }

    /**
     * Low-level logging call.
     *
     * @param priority The priority/type of this log message
     * @param tag      Used to identify the source of a log message. It usually identifies
     *                 the class or activity where the log call occurs.
     * @param msg      The message you would like logged.
     */
    public static int println(int priority, String tag, String msg) {
        // Bypasses the enabled switch, caller prefix, tag resolution and the file sink.
        return Log.println(priority, tag, msg);
    }

    /**
     * Returns the stack trace of the given exception as a string.
     */
    public static String getStackTraceText(Throwable t) {
        return Log.getStackTraceString(t);
    }

}
