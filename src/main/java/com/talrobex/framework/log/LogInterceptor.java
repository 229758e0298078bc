package com.talrobex.framework.log;

/**
 * Decides whether a log line is kept out of the log file; logcat output is not affected.
 */
public interface LogInterceptor {

    /** Returns true to drop the line from the file. */
    boolean intercept(LogUtils.LogLevel level, String tag, String msg);

    /** Drops every line below the given level. */
    class LevelInterceptor implements LogInterceptor {

        private final LogUtils.LogLevel minLevel;

        public LevelInterceptor(LogUtils.LogLevel minLevel) {
            this.minLevel = minLevel;
        }

        @Override
        public boolean intercept(LogUtils.LogLevel level, String tag, String msg) {
            return level.getLevel() < minLevel.getLevel();
        }
    }
}
