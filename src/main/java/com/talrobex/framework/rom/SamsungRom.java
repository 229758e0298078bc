/*
 * Identifies this vendor's devices by manufacturer or by a SEM_PLATFORM_INT property. It computes
 * the version from the static Build.VERSION.SEM_PLATFORM_INT field, read by reflection. getVersion
 * caches the result of detectRom and swallows any exception, which leaves version null so that the
 * next call tries again.
 */
package com.talrobex.framework.rom;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.talrobex.framework.util.AppContextHolder;
import com.talrobex.framework.util.SystemProperties;

import java.lang.reflect.Field;

public class SamsungRom extends Rom {
    private static final String MANUFACTURER = "samsung";
    private static final String SEM_PROPERTY = "SEM_PLATFORM_INT";

    static boolean matches(String manufacturer) {
        return MANUFACTURER.equals(manufacturer) ||
                !TextUtils.isEmpty(SystemProperties.get(SEM_PROPERTY));
    }

    @Override
    @Nullable
    public String getVersion() {
        if (version == null) {
            try {
                version = detectRom();
            } catch (Exception ex) {

            }
        }
        return version;
    }

    public String detectRom() throws Exception {
        // A device without either experience system feature reports "1.0" and skips the
        // reflection.
        if (!hasExperienceFeature(AppContextHolder.getContext())) {
            return "1.0";
        }
        // 由 SEM_PLATFORM_INT 计算版本号
        Class buildClass = Build.VERSION.class;
        // getInt(null) reads a static field. A device without the field throws, and getVersion
        // swallows the exception.
        Field semPlatformInt = buildClass.getDeclaredField("SEM_PLATFORM_INT");
        // Subtracts the 90000 base. The ten-thousands digit then gives the major part and the
        // hundreds give the minor part, so 110500 becomes 20500 and is reported as "2.5".
        int platformInt = semPlatformInt.getInt(null) - 90000;
        // A value below the base yields an empty version rather than a negative one.
        if (platformInt < 0) {
            return "";
        } else {
            String ver = platformInt / 10000 + "." + platformInt % 10000 / 100;
            return ver;
        }
    }

    public boolean hasExperienceFeature(Context context) {
        // A null context counts as having neither feature.
        return null != context &&
                (context.getPackageManager().hasSystemFeature("com.samsung.feature.samsung_experience_mobile")
                        || context.getPackageManager().hasSystemFeature("com.samsung.feature.samsung_experience_mobile_lite"));
    }

    @Override
    public int getTypeId() {
        return 10;
    }
}
