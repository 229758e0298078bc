/*
 * Shows short toasts through the application context, so callers need no Activity. Null or empty
 * messages are dropped, including string resources that resolve to empty text.
 */
package com.talrobex.superboost.util;

import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.StringRes;

import com.talrobex.superboost.application.SuperBoostApplication;

/**
 * Toast 工具
 *
 */
public class ToastUtils {
    public static void showToast(String message) {
        if (TextUtils.isEmpty(message)) return;
        Toast.makeText(SuperBoostApplication.getAppContext(), message, Toast.LENGTH_SHORT).show();
    }

    public static void showToastRes(@StringRes int resId) {
        showToast(SuperBoostApplication.getAppContext().getString(resId));
    }
}
