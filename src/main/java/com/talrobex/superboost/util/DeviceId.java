package com.talrobex.superboost.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.talrobex.framework.util.AppContextHolder;
import com.talrobex.framework.util.Md5Utils;
import com.talrobex.superboost.util.pref.SharedPrefs;

import java.util.UUID;

/**
 * The device id ("mid") sent with statistics and server requests, and the CPU ABI check.
 */
public final class DeviceId {

    private static final String KEY_MID = "sp_device_mid";
    private static String mid;

    private DeviceId() {
    }

    /**
     * The MD5 of the ANDROID_ID, or of a random UUID when there is none. Computed once and stored,
     * so it stays the same across starts.
     */
    @SuppressLint("HardwareIds")
    public static synchronized String getMid() {
        if (mid == null) {
            mid = SharedPrefs.getString(KEY_MID, "");
            if (TextUtils.isEmpty(mid)) {
                Context context = AppContextHolder.getContext();
                String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                if (TextUtils.isEmpty(androidId)) {
                    androidId = UUID.randomUUID().toString();
                }
                mid = Md5Utils.getMd5(androidId);
                SharedPrefs.putString(KEY_MID, mid);
            }
        }
        return mid;
    }

    public static String getMachineId() {
        return getMid();
    }

    /** True when the device's first ABI is x86 or x86_64. */
    public static boolean isX86() {
        String[] abis = Build.SUPPORTED_ABIS;
        return abis != null && abis.length > 0 && abis[0].startsWith("x86");
    }
}
