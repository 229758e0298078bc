/*
 * Supplies one blurred wallpaper bitmap for the whole process, loaded on a background thread
 * through one of two one-shot FutureTasks. Loading first decodes a JPEG cached in the app files
 * directory. If that file is missing or unreadable, it reads the system wallpaper, turns it into a
 * bitmap and blurs it. When the cached file exists, a background job rewrites it from the current
 * system wallpaper. When the cache is missing and a system wallpaper was loaded, that bitmap is
 * compressed and written instead. Callers start a task and then block up to five seconds in the
 * matching await method, or read getBitmap and loaded later.
 */
package com.talrobex.superboost.apps;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

import com.talrobex.framework.log.LogUtils;
import com.talrobex.framework.util.AppContextHolder;
import com.talrobex.framework.util.ThreadHelper;
import com.talrobex.superboost.application.SuperBoostApplication;
import com.talrobex.superboost.util.BitmapCompressor;
import com.talrobex.superboost.util.BlurUtils;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class WallpaperCache {
     /**
      * Result of the last loadWallpaper run; stays null until a cached or system image has been
      * obtained.
      */
     private Bitmap bitmap;
    private Context context;
    /**
     * Volatile so that the unsynchronized first null check in getInstance sees a fully constructed
     * object.
     */
    private static volatile WallpaperCache instance;
    private static final String wallpaperFileName = "wallpaper_bg.jpg";

    private WallpaperCache() {
        context = AppContextHolder.getContext();
    }

    /**
     * Falls back to the unblurred bitmap when blurring returns null. Returns null when reading the
     * wallpaper drawable throws (the trace is printed) or yields nothing.
     */
    @Nullable
    private Bitmap loadSystemWallpaper() {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
        Drawable drawable = null;
        try {
            drawable = wallpaperManager.getDrawable();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (drawable == null) {
            return null;
        }
        Bitmap bitmap = BitmapCompressor.drawableToBitmap(drawable);
        Bitmap outBitmap = BlurUtils.blurBitmap(SuperBoostApplication.getAppContext(), bitmap, 25.0F);
        if (outBitmap != null) {
            return outBitmap;
        }
        if (bitmap != null) {
            return bitmap;
        }
        return null;
    }

    public static WallpaperCache getInstance() {
        if (instance == null) {
            synchronized (WallpaperCache.class) {
                // The second check inside the lock stops two threads that both saw null from
                // creating two instances.
                if (instance == null) {
                    instance = new WallpaperCache();
                }
            }
        }
        return instance;
    }

    private File getFilesDirectory() {
        return context.getFilesDir();
    }

    /**
     * Set to true on every return path of loadWallpaper, even when no bitmap was found, so it
     * marks a finished attempt rather than an available image.
     */
    public volatile boolean loaded;
    private Bitmap loadWallpaper() {
        File filesDir = getFilesDirectory();
        File file = new File(filesDir, wallpaperFileName);
        if (file.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            // Queued before the decode result is checked, so the cached file is replaced in the
            // background with a fresh copy of the current system wallpaper. Meanwhile this call
            // returns the older cached image at once.
            saveAsync(null);
            if (bitmap != null) {
                this.bitmap = bitmap;
                loaded = true;
                return this.bitmap;
            }
        }
        // Reached when there is no cached file or it failed to decode.
        Bitmap wallpaper = loadSystemWallpaper();
        if (wallpaper != null) {
            this.bitmap = wallpaper;
            saveAsync(wallpaper);
        }
        loaded = true;
        return bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }


    /**
     * A FutureTask runs its callable at most once, so a second startPreload after completion does
     * nothing and awaitPreload keeps returning the first result. This task and preloadTaskAlt are
     * independent, so starting both loads the wallpaper twice.
     */
    FutureTask<Bitmap> preloadTask = new FutureTask<>(new Callable<Bitmap>() {
        @Override
        public Bitmap call() throws Exception {
            long start = System.currentTimeMillis();
            Bitmap bitmap = loadWallpaper();
            long time = System.currentTimeMillis() - start;
            LogUtils.debug("SuperBoostApplication", "preloadWallpaperBitmap time " + time);
            return bitmap;
        }
    });
    FutureTask<Bitmap> preloadTaskAlt = new FutureTask<>(new Callable<Bitmap>() {
        @Override
        public Bitmap call() throws Exception {
            long start = System.currentTimeMillis();
            Bitmap bitmap = loadWallpaper();
            long time = System.currentTimeMillis() - start;
            LogUtils.debug("SuperBoostApplication", "preloadWallpaperBitmap time " + time);
            return bitmap;
        }
    });

    /**
     * Waits at most five seconds and returns null on interrupt, on an exception in loadWallpaper,
     * or on timeout. That includes timing out when startAltPreload was never called.
     */
    public Bitmap awaitAltPreload() {
        try {
            return preloadTaskAlt.get(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        }
        return null;
    }

    public boolean isAltPreloadDone() {
        return preloadTaskAlt.isDone();
    }

    public void startAltPreload() {
        ThreadHelper.execute(preloadTaskAlt);
    }

    public Bitmap awaitPreload() {
        try {
            return preloadTask.get(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void startPreload() {
        ThreadHelper.execute(preloadTask);
    }

    /**
     * A null source means the system wallpaper is loaded again on the worker thread. Either way
     * the bitmap is compressed before it is written.
     */
    private void saveAsync(Bitmap source) {
        ThreadHelper.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap;
                if (source == null) {
                    bitmap = loadSystemWallpaper();
                } else {
                    bitmap = source;
                }
                if (bitmap != null) {
                    bitmap = BitmapCompressor.compressBitmap(bitmap);
                    saveToFile(bitmap);
                }
            }
        });
    }

    /**
     * Writes nothing when the files directory is null or absent. Otherwise the output goes to the
     * same file name that loadWallpaper reads.
     */
    private void saveToFile(Bitmap bitmap) {
        File filesDir = getFilesDirectory();
        if (filesDir == null || !filesDir.exists()) {
            return;
        }
        BitmapCompressor.saveBitmap(bitmap, filesDir.getAbsolutePath(), wallpaperFileName, Bitmap.CompressFormat.JPEG);
    }
}
