package com.talrobex.framework.util;

import java.lang.reflect.Method;

/**
 * Reads system properties through the hidden android.os.SystemProperties class.
 */
public final class SystemProperties {

    private SystemProperties() {
    }

    /** Returns the property, or "" when it is unset or cannot be read. */
    public static String get(String key) {
        return get(key, "");
    }

    /** Returns the property, or def when it is unset, empty or cannot be read. */
    public static String get(String key, String def) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getMethod("get", String.class, String.class);
            String value = (String) method.invoke(null, key, def);
            return value == null || value.isEmpty() ? def : value;
        } catch (Throwable e) {
            return def;
        }
    }
}
