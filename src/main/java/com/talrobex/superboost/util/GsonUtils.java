package com.talrobex.superboost.util;

import com.talrobex.framework.log.LogUtils;

import b.a.a.b0.a_2;
import b.a.a.f_2;

public class GsonUtils {

    private static final String TAG = "GsonUtils";
    private static f_2 gson = new f_2();

    /**
     * Any exception returns null after a debug log, so null covers both a parse failure and a null
     * result.
     */
    public static <T> T fromJson(String json, Class<T> classOfT) {
        try {
            return gson.a(json, classOfT);
        } catch (Exception e) {
            LogUtils.debug(TAG, e.getMessage());
            return null;
        }
    }

    public static <T> String toJson(T t) {
        try {
            return gson.a(t);
        } catch (Exception e) {
            LogUtils.debug(TAG, e.getMessage());
            return null;
        }
    }

    public static <T> T fromJsonType(String json, a_2<T> typeToken) {
        try {
            // Failures return null like fromJson but are not logged.
            return gson.a(json, typeToken.b());
        } catch (Exception e) {
            return null;
        }
    }
}
