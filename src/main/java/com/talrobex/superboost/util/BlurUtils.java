/*
 * Produces a Gaussian-blurred copy of a bitmap with the RenderScript blur intrinsic. The input is
 * rescaled by DOWNSAMPLE_SCALE, then blurred from one allocation into a second that is backed by a
 * new bitmap of the same size and config. The method returns null below API 17 or when any step
 * throws, and the RenderScript context is destroyed on every exit path.
 */
package com.talrobex.superboost.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.talrobex.framework.log.LogUtils;

public class BlurUtils {
    private static final float DOWNSAMPLE_SCALE = 1.0f;
    /**
     * 对bitmap做高斯模糊
     * @param bitmap
     * @param radius
     * @return
     */
    public static Bitmap blurBitmap(Context context, Bitmap bitmap, float radius) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1){
            return null;
        }
        RenderScript rs = null;
        try {
            // With a scale of 1.0 the rounded sizes equal the originals, so a 300x200 input stays
            // 300x200.
            bitmap = Bitmap.createScaledBitmap(
                    bitmap,
                    Math.round(bitmap.getWidth() * DOWNSAMPLE_SCALE),
                    Math.round(bitmap.getHeight() * DOWNSAMPLE_SCALE),
                    false
            );
            Bitmap outBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
            rs = RenderScript.create(context);

            ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            Allocation tmpIn = Allocation.createFromBitmap(rs, bitmap);
            Allocation tmpOut = Allocation.createFromBitmap(rs, outBitmap);

            // The intrinsic accepts radii only above 0 and up to 25; a value outside that range
            // makes setRadius throw, and the catch turns that into a null result.
            theIntrinsic.setRadius(radius);
            theIntrinsic.setInput(tmpIn);
            theIntrinsic.forEach(tmpOut);
            tmpOut.copyTo(outBitmap);
            return outBitmap;
        } catch (Throwable e){
            LogUtils.warn(e);
        } finally {
            if (rs != null) {
                rs.destroy();
            }
        }
        return null;
    }
}
