/*
 * Identifies this vendor's ROM by the lowercased manufacturer or a non-empty ROM property, and
 * reports that same property as the version.
 */
package com.talrobex.framework.rom;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.talrobex.framework.util.SystemProperties;

public class OppoRom extends Rom {
    private static final String MANUFACTURER = "oppo";
    private static final String OPPO_PROPERTY = "ro.build.version.opporom";

    static boolean matches(String manufacturer) {
        return MANUFACTURER.equals(manufacturer) ||
                !TextUtils.isEmpty(SystemProperties.get(OPPO_PROPERTY));
    }

    @Override
    @Nullable
    public String getVersion() {
        // The property is read only while version is still null, and later calls return the cached
        // field.
        if (version == null) {
            version = SystemProperties.get(OPPO_PROPERTY);
        }
        return version;
    }

    @Override
    public int getTypeId() {
        return 4;
    }
}
