/*
 * Downloads one DownloadItem over HTTP/1.1 into a ".tmp" file next to the target, resumes from
 * that file's length with a Range header, and copies the file onto the target path once the body
 * ends. startDownload runs the whole transfer on the calling thread. stop, stopOnCellular and
 * cancel only set volatile flags, which the read loop checks after each chunk. Progress,
 * completion and errors go to every registered listener, starting with a built-in one that logs.
 * All flags are cleared when a run ends, so the same instance can be started again.
 */
package com.talrobex.superboost.download;

import android.text.TextUtils;
import android.util.Log;

import com.talrobex.framework.log.LogUtils;
import com.talrobex.framework.util.StreamUtils;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 闪电下载
 * <p>
 * 支持断点
 */
public class FlashGetDownloader {

    /**
     * One client, limited to HTTP/1.1, shared by every downloader instance.
     */
    private static OkHttpClient HTTP_CLIENT = new OkHttpClient.Builder()
            .protocols(Collections.singletonList(Protocol.HTTP_1_1))
            .build();

    private static final String HEADER_CONTENT_LENGTH = "Content-Length";

    /**
     * Padding added to the denominator when the server sends no length; see the progress
     * calculation.
     */
    private static final long ESTIMATED_SIZE = 1024 * 5;
    private static final String LOG_TAG = "FlashGet";
    private static final int BUFFER_SIZE = 1 << 14;

    private final DownloadItem item;

    DownloadListener logListener = new DownloadListener() {
        @Override
        public void onStart2() {
            LogUtils.debug(LOG_TAG, new Object[]{"onStart() called " + item.id});
        }

        @Override
        public void onProgress(float progress) {

        }

        @Override
        public void onDone2() {
            LogUtils.debug(LOG_TAG, new Object[]{"onDone() called " + item.id});
        }

        @Override
        public void onError(Throwable e) {
            LogUtils.debug(LOG_TAG, new Object[]{"onError() called with: e = [" + Log.getStackTraceString(e) + "]" + item.id});
        }
    };

    /**
     * Copy-on-write, so listeners can be added while a download thread iterates them; the logging
     * listener is always first, and add accepts duplicates.
     */
    private CopyOnWriteArrayList<DownloadListener> listeners = new CopyOnWriteArrayList<DownloadListener>(Arrays.asList(new DownloadListener[]{logListener}));
    private final String tempPath;
    /**
     * Volatile because other threads set these while startDownload reads them in its loop.
     */
    private volatile boolean stopRequested = false;
    private volatile boolean cancelled = false;
    private volatile boolean downloading = false;
    private volatile boolean cellularWarning = false;

    private void notifyDone() {
        for (DownloadListener l : listeners) {
            l.onDone2();
        }

    }

    private void resetFlags() {
        this.stopRequested = false;
        this.cancelled = false;
        downloading = false;
        cellularWarning = false;
    }

    public boolean hasListener(DownloadListener l) {
        return listeners.contains(l);
    }

    public interface DownloadListener {
        void onStart2();

        void onProgress(float progress);

        void onDone2();

        void onError(Throwable e);
    }

    public static class AbortedException extends RuntimeException {
        AbortedException(String message) {
            super(message);
        }
    }

    public static class CellularWarningException extends RuntimeException {
        CellularWarningException(String message) {
            super(message);
        }
    }

    /**
     * Unlike stop, cancel makes the loop report FileRemovedException and delete the temp file.
     */
    public void cancel() {
        cancelled = true;
        stopRequested = true;
    }

    public static class FileRemovedException extends RuntimeException {
        FileRemovedException(String message) {
            super(message);
        }
    }

    public FlashGetDownloader(DownloadItem item) {
        this.item = item;
        tempPath = getTempPath(item.filePath);
    }

    /**
     * 开始下载
     */
    public void startDownload() {
        downloading = true;
        File dest = new File(item.filePath);
        File tmpDest = new File(tempPath);

        // A download runs when the target is missing, or when a temp file remains whose length
        // differs from the target's. Otherwise, including a target with no temp file, listeners
        // get onDone2 at once.
        if (!dest.exists() || (tmpDest.exists() && dest.length() != tmpDest.length())) {
            long len = 0;
            // An existing temp file is resumed from its current length, unless the server answers
            // without 206, which restarts it.
            if (tmpDest.exists()) {
                len = tmpDest.length();
            } else {
                StreamUtils.makeDirs(tmpDest.getParent());
                try {
                    boolean created = tmpDest.createNewFile();
                    LogUtils.info(LOG_TAG, "created:  dest  :: " + created + "  " + tmpDest);
                } catch (IOException e) {
                    for (DownloadListener l : listeners) {
                        l.onError(e);
                    }
                    resetFlags();
                    return;
                }
            }

            for (DownloadListener l : listeners) {
                l.onStart2();
            }
            for (DownloadListener l : listeners) {
                l.onProgress(0);
            }

            // For example, a 4,096-byte temp file gives "bytes=4096-", and a new file asks from 0.
            String range = String.format("bytes=%s-", len);
            Response response = null;
            InputStream inputStream = null;
            BufferedSink output = null;
            try {
                Request request = new Request.Builder()
                        .url(item.url)
                        .get()
                        .header("Range", range)
                        .build();

                response = HTTP_CLIENT.newCall(request).execute();
                int status = response.code();
                String totalLengthStr = response.header(HEADER_CONTENT_LENGTH, "");

                LogUtils.info(LOG_TAG, "status code : " + status + " totalLength:" + totalLengthStr + " len:" + len);
                if (status < 400) {
                    // Any status below 400 other than 206 means the whole body is being sent, so
                    // the offset goes back to 0 and the temp file is overwritten rather than
                    // appended.
                    if (status != 206) {
                        len = 0;
                    }
                    int totalLength = 0;
                    if (!TextUtils.isEmpty(totalLengthStr)) {

                        totalLength = Integer.parseInt(totalLengthStr);
                        if (totalLength != 0) {
                            // On a 206, Content-Length covers only the remaining bytes, so the
                            // resumed offset is added. For example, 1,000 bytes on disk plus a
                            // length of 4,000 gives 5,000, and progress starts at 20%.
                            totalLength += len;
                        }
                    }

                    for (DownloadListener l : listeners) {
                        // Without a length, progress is measured against the bytes so far plus
                        // 5,120, so it rises but never reaches 100; for example, 1,000 bytes give
                        // about 16.3%.
                        l.onProgress(len * 100.0f / (totalLength == 0 ? (ESTIMATED_SIZE + len) : totalLength));
                    }

                    inputStream = response.body().byteStream();
                    // Appends only when resuming; a zero offset truncates the temp file.
                    output = Okio.buffer(len == 0 ? Okio.sink(tmpDest) : Okio.appendingSink(tmpDest));
                    byte[] buffer = new byte[BUFFER_SIZE];

                    while (true) {
                        int readLen = inputStream.read(buffer);
                        if (readLen == -1) {
                            inputStream.close();
                            output.flush();
                            output.close();
                            // The copy happens only after the whole body has been written and
                            // flushed.
                            finishTempFile(dest, tmpDest);
                            notifyDone();
                            break;
                        }

                        // If the temp file disappears mid-transfer, the resulting exception is
                        // caught below and reported through onError.
                        if (!tmpDest.exists()) {
                            throw new RuntimeException("");
                        }
                        output.write(buffer, 0, readLen);
                        len += readLen;

                        for (DownloadListener l : listeners) {
                            l.onProgress(len * 100.0f / (totalLength == 0 ? (ESTIMATED_SIZE + len) : totalLength));
                        }

                        if (stopRequested) {
                            Exception e;
                            // When several were set, the cellular flag wins over cancel, and
                            // cancel wins over a plain stop.
                            if (cellularWarning) {
                                e = new CellularWarningException("warning use cellular download ");
                            } else if (cancelled) {
                                e = new FileRemovedException("download file was removed");
                            } else {
                                e = new AbortedException("download was aborted by user");
                            }
                            for (DownloadListener l : listeners) {
                                l.onError(e);
                            }
                            try {
                                inputStream.close();
                                output.flush();
                                output.close();
                                // Only cancel deletes the temp file; a plain or cellular stop
                                // keeps it, so the next start resumes from its length.
                                if (cancelled) {
                                    StreamUtils.delete(tmpDest);
                                }
                            } catch (Throwable ignored) {
                                LogUtils.error(LOG_TAG, ignored);
                            }
                            break;
                        }
                    }

                } else {
                    // A 416 on a resumed request is treated as a possibly complete temp file. The
                    // url is fetched again without Range, and the file is finished only if its
                    // Content-Length equals the bytes on disk. Any other outcome, and any other
                    // status of 400 or more, throws and reaches onError.
                    if (status == 416 && len > 0) {
                        response.close();
                        request = new Request.Builder()
                                .url(item.url)
                                .get()
                                .build();

                        response = HTTP_CLIENT.newCall(request).execute();

                        totalLengthStr = response.header(HEADER_CONTENT_LENGTH, "");
                        LogUtils.info(LOG_TAG, "416 retry status code : " + " totalLength:" + totalLengthStr + " len:" + len);

                        // An empty or non-numeric length header throws NumberFormatException here,
                        // which the catch below reports.
                        if (len == Integer.valueOf(totalLengthStr)) {
                            finishTempFile(dest, tmpDest);
                            notifyDone();
                        } else {
                            throw new RuntimeException("");
                        }
                    } else {
                        throw new RuntimeException("");
                    }
                }

            } catch (Exception e) {
                for (DownloadListener l : listeners) {
                    l.onError(e);
                }
            } finally {
                StreamUtils.closeQuietly(output);
                StreamUtils.closeQuietly(inputStream);
                StreamUtils.closeQuietly(response);
                // Clears the stop, cancel, cellular warning and downloading flags so a later start
                // begins fresh.
                this.resetFlags();
            }

        } else {
            notifyDone();
            this.resetFlags();
        }
    }

    /**
     * startDownload blocks until the transfer ends, so this call blocks too when it resumes.
     */
    public void toggleDownload() {
        if (downloading) {
            LogUtils.info("aborting!");
            stop();
        } else {
            LogUtils.info("resume");
            startDownload();
        }
    }

    public static String getTempPath(String IO) {
        return IO + ".tmp";
    }

    /**
     * Ends the run with CellularWarningException and keeps the temp file for a later resume.
     */
    public void stopOnCellular() {
        stopRequested = true;
        cellularWarning = true;
    }

    public boolean addListener(DownloadListener downloadListener) {
        boolean isAdded = listeners.add(downloadListener);
        return isAdded;
    }

    public void stop() {
        stopRequested = true;
    }

    private void finishTempFile(File dest, File tmpDest) throws IOException {
        // If the copy throws, the temp file stays in place and the exception goes to the caller's
        // catch.
        StreamUtils.copy(tmpDest, dest);
        tmpDest.delete();
    }
}
