package com.talrobex.superboost.util;

import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import java.util.Locale;

public class RtlUtils {

    /**
     * 判断当前语言环境是否为 RTL（从右到左）布局
     * 注意：API 17 (4.2) 及以上版本才能准确判断
     *
     * @return true - RTL（如阿拉伯语、希伯来语等）
     *         false - LTR（如中文、英文等）
     */
    public static boolean isRtl() {
        // 检查 Android 版本，API 17 以下不支持
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Below API 17 the layout is always treated as left to right.
            return false;
        }

        // 通过默认语言环境检查布局方向
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Mirrors horizontal offsets in RTL, for example 20 becomes -20.
     */
    public static int rtlAdjust(int value) {
        return isRtl() ? -value : value;
    }
}
