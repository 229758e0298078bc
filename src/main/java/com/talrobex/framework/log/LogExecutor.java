package com.talrobex.framework.log;

import android.text.TextUtils;

import com.talrobex.framework.util.StreamUtils;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Appends LogUtils' file lines on one background thread, so they are written in call order and
 * off the caller's thread.
 */
final class LogExecutor {

    private static volatile ExecutorService executor;

    private LogExecutor() {
    }

    static ExecutorService getExecutor() {
        return executor;
    }

    static void setExecutor(ExecutorService executor) {
        LogExecutor.executor = executor;
    }

    /** Appends the line to the file at path; an empty path drops the line. */
    static void write(final String path, final String line) {
        ExecutorService current = executor;
        if (current == null) {
            synchronized (LogExecutor.class) {
                current = executor;
                if (current == null) {
                    current = Executors.newSingleThreadExecutor();
                    executor = current;
                }
            }
        }
        current.execute(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(path)) {
                    return;
                }
                PrintWriter writer = null;
                try {
                    writer = new PrintWriter(new BufferedWriter(new FileWriter(path, true)));
                    writer.println(line);
                    writer.flush();
                } catch (IOException ignored) {
                } finally {
                    StreamUtils.closeQuietly(writer);
                }
            }
        });
    }
}
