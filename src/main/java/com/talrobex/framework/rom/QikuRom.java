/*
 * Identifies this vendor's ROM by substrings of the manufacturer and reports the UI version
 * property.
 */
package com.talrobex.framework.rom;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.talrobex.framework.util.SystemProperties;

public class QikuRom extends Rom {
    private static final String UI_VERSION_PROPERTY = "ro.build.uiversion";

    static boolean matches(String manufacturer) {
        // A null or empty manufacturer never matches. Otherwise a manufacturer that contains
        // either substring anywhere matches.
        if (TextUtils.isEmpty(manufacturer)) {
            return false;
        }
        return manufacturer.contains("qiku") || manufacturer.contains("360");
    }

    @Override
    @Nullable
    public String getVersion() {
        // The property is read once and cached in version.
        if (version == null) {
            version = SystemProperties.get(UI_VERSION_PROPERTY);
        }
        return version;
    }

    @Override
    public int getTypeId() {
        return 7;
    }
}
