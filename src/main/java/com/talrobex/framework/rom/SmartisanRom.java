/*
 * Identifies this vendor's ROM by the lowercased manufacturer or a non-empty version property, and
 * reports that same property as its version.
 */
package com.talrobex.framework.rom;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.talrobex.framework.util.SystemProperties;

public class SmartisanRom extends Rom {
    private static final String MANUFACTURER = "smartisan";
    private static final String SMARTISAN_PROPERTY = "ro.smartisan.version";

    static boolean matches(String manufacturer) {
        return MANUFACTURER.equals(manufacturer) ||
                !TextUtils.isEmpty(SystemProperties.get(SMARTISAN_PROPERTY));
    }

    @Override
    @Nullable
    public String getVersion() {
        // The property is read only while version is still null, and later calls return the cached
        // field.
        if (version == null) {
            version = SystemProperties.get(SMARTISAN_PROPERTY);
        }
        return version;
    }

    @Override
    public int getTypeId() {
        return 8;
    }
}
