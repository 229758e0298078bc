/*
 * Identifies this vendor's ROM by the lowercased manufacturer or a non-empty ROM version property,
 * and reports that same property as its version.
 */
package com.talrobex.framework.rom;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.talrobex.framework.util.SystemProperties;

public class OnePlusRom extends Rom {
    private static final String MANUFACTURER = "oneplus";

    private static final String ROM_VERSION_PROPERTY = "ro.rom.version";

    static boolean matches(String manufacturer) {
        return MANUFACTURER.equals(manufacturer) ||
                !TextUtils.isEmpty(SystemProperties.get(ROM_VERSION_PROPERTY));
    }

    @Override
    @Nullable
    public String getVersion() {
        // The property is read only while version is still null, and later calls return the cached
        // field.
        if (version == null) {
            version = SystemProperties.get(ROM_VERSION_PROPERTY);
        }
        return version;
    }

    @Override
    public int getTypeId() {
        return 11;
    }
}
