/*
 * Appends lines to a log file on a background thread and keeps the file bounded. appendLine queues
 * a task that opens the file in append mode, writes the line and closes the writer, then calls
 * trimLogFile. Because every task runs on the same single thread, each trim follows its write in
 * order.
 */
package com.talrobex.superboost.util.keylog;

import android.text.TextUtils;
import android.util.Log;

import com.talrobex.framework.util.StreamUtils;
import com.talrobex.framework.log.LogUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LogFileWriter {
    /**
     * Shared by every appendLine call; created lazily there, or replaced through setExecutor.
     */
    private static volatile ExecutorService executor;
    
    private static void trimLogFile(final File file){
        if(file == null || !file.exists()) {
            return;
        }
        
        // Trimming starts at KeyLogUtil.MAX_LOG_SIZE, 1 * 1024 * 1024 = 1048576 bytes; smaller
        // files are left alone.
        if(file.length() < KeyLogUtil.MAX_LOG_SIZE) {
            return;
        }
        
        try {
            // The file is overwritten with what StreamUtils.readLines returns for the count
            // KeyLogUtil.LOGCAT_LINES (5000); a failure is only logged and the file is left as it
            // was.
            StreamUtils.writeToFile(StreamUtils.readLines(file.getPath(), KeyLogUtil.LOGCAT_LINES), file);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.debug("KeyLogUtil", e.getMessage());
        }
    }

    protected static ExecutorService getExecutor() {
        return executor;
    }

    protected static void setExecutor(ExecutorService executor) {
        LogFileWriter.executor = executor;
    }

    protected static void appendLine(final String path, final String line) {
        if(executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        
        if(executor != null) {
           executor.execute(new Runnable() {

                @Override
                public void run() {
                    // The empty path is checked on the worker thread, so the caller gets no error
                    // and the line is simply dropped.
                    if (TextUtils.isEmpty(path)) {
                        Log.e("Error", "The path of Log file is Null.");
                        return ;
                    }

                    PrintWriter writer = null;
                    File file = new File(path);

                    try {
                        writer = new PrintWriter(new BufferedWriter(new FileWriter(
                                file, true)));
                        writer.println(line);
                        writer.flush();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Closing in finally releases the file handle even when println or flush
                        // fails, and trimLogFile runs either way.
                        StreamUtils.closeQuietly(writer);
                    }

                    trimLogFile(file);
                }
            });
        }
    }
}
