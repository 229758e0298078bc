/*
 * Identifies this vendor's ROM and reads its version from a build property. matches accepts the
 * manufacturer in any letter case, or any device where that property is non-empty.
 */
package com.talrobex.framework.rom;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.talrobex.framework.util.SystemProperties;

public class HuaweiRom extends Rom {
    private static final String MANUFACTURER = "huawei";

    private static final String EMUI_PROPERTY = "ro.build.version.emui";

    static boolean matches(String manufacturer) {
        return MANUFACTURER.equalsIgnoreCase(manufacturer) ||
                !TextUtils.isEmpty(SystemProperties.get(EMUI_PROPERTY));
    }

    @Override
    @Nullable
    public String getVersion() {
        // The property is read only while version is still null, and later calls return the cached
        // field.
        if (version == null) {
            version = SystemProperties.get(EMUI_PROPERTY);
        }
        return version;
    }

    @Override
    public int getTypeId() {
        return 3;
    }
}
