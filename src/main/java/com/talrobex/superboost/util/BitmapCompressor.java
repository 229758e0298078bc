package com.talrobex.superboost.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.talrobex.framework.util.StreamUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Scales bitmaps down, draws drawables into bitmaps and saves bitmaps to files.
 */
public final class BitmapCompressor {

    /** Largest byte count compress() leaves a bitmap at (1 MiB, exclusive). */
    private static final int MAX_BYTES = 1024 * 1024;
    /** Width compressBitmap() scales wider bitmaps down to. */
    private static final int MAX_WIDTH = 720;

    private BitmapCompressor() {
    }

    /** Halves the bitmap's sides until it holds less than 1 MiB. */
    public static Bitmap compress(Bitmap bitmap) {
        Bitmap result = bitmap;
        while (result.getByteCount() >= MAX_BYTES && result.getWidth() > 1 && result.getHeight() > 1) {
            result = Bitmap.createScaledBitmap(result, result.getWidth() / 2, result.getHeight() / 2, true);
        }
        return result;
    }

    /** Scales a bitmap wider than 720 px down to that width, keeping its aspect ratio. */
    public static Bitmap compressBitmap(Bitmap bitmap) {
        if (bitmap.getWidth() <= MAX_WIDTH) {
            return bitmap;
        }
        int height = Math.max(1, bitmap.getHeight() * MAX_WIDTH / bitmap.getWidth());
        return Bitmap.createScaledBitmap(bitmap, MAX_WIDTH, height, true);
    }

    /** The drawable's bitmap, or a new bitmap it is drawn into at its intrinsic size. */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /** Writes the bitmap to dir/fileName in the format (quality 90); returns false on failure. */
    public static boolean saveBitmap(Bitmap bitmap, String dir, String fileName, Bitmap.CompressFormat format) {
        FileOutputStream out = null;
        try {
            StreamUtils.ensureDirPath(dir);
            out = new FileOutputStream(new File(dir, fileName));
            return bitmap.compress(format, 90, out);
        } catch (IOException e) {
            return false;
        } finally {
            StreamUtils.closeQuietly(out);
        }
    }
}
