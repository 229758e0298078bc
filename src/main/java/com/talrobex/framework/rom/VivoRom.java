/*
 * Identifies this vendor's ROM by the lowercased manufacturer or a non-empty display-id property.
 * It reports the version from the display-id property, or else from a second version property.
 */
package com.talrobex.framework.rom;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.talrobex.framework.util.SystemProperties;

public class VivoRom extends Rom {
    private static final String MANUFACTURER = "vivo";
    private static final String DISPLAY_ID_PROPERTY = "ro.vivo.os.build.display.id";
    private static final String VERSION_PROPERTY = "ro.vivo.os.version";

    static boolean matches(String manufacturer) {
        return MANUFACTURER.equals(manufacturer) ||
                !TextUtils.isEmpty(SystemProperties.get(DISPLAY_ID_PROPERTY));
    }

    @Override
    @Nullable
    public String getVersion() {
        if (version == null) {
            version = SystemProperties.get(DISPLAY_ID_PROPERTY);
            // The second property is read only when the first lookup returns null. An empty string
            // is kept as the version and stops the fallback.
            if (version == null) {
                version = SystemProperties.get(VERSION_PROPERTY);
            }
        }
        return version;
    }

    @Override
    public int getTypeId() {
        return 5;
    }
}
