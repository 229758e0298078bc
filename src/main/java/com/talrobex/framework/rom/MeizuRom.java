/*
 * Identifies this vendor's ROM and reports its version. matches accepts the exact manufacturer
 * string, or a Build.DISPLAY that contains the marker substring once lowercased.
 */
package com.talrobex.framework.rom;

import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.talrobex.framework.util.SystemProperties;

public class MeizuRom extends Rom {
    private static final String MANUFACTURER = "meizu";
    private static final String FLYME_PROPERTY = "ro.flyme.version.id";

    static boolean matches(String manufacturer) {
        // TextUtils.equals is exact and case-sensitive, so this depends on Rom.detectRom having
        // lowercased the manufacturer.
        if (TextUtils.equals(MANUFACTURER, manufacturer)) {
            return true;
        }
        String display = Build.DISPLAY;
        // With no display string there is no marker to search, so the device is rejected.
        if (TextUtils.isEmpty(display)) {
            return false;
        }
        return display.toLowerCase().contains("flyme");
    }

    @Override
    @Nullable
    public String getVersion() {
        // Falls back to Build.DISPLAY only when the property is empty. The result is cached in
        // version.
        if (version == null) {
            version = SystemProperties.get(FLYME_PROPERTY);
            if (TextUtils.isEmpty(version)) {
                version = Build.DISPLAY;
            }
        }
        return version;
    }

    @Override
    public int getTypeId() {
        return 6;
    }
}
