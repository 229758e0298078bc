/*
 * Wraps one shared Gson instance so that conversion failures return null instead of throwing.
 * fromJson and toJson log the exception message at debug level, while fromJsonType returns null
 * without logging.
 */
package com.talrobex.superboost.util;

import com.talrobex.framework.log.LogUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class GsonUtils {

    private static final String TAG = "GsonUtils";
    private static Gson gson = new Gson();

    public static <T> T fromJson(String json, Class<T> classOfT) {
        try {
            return gson.fromJson(json, classOfT);
        } catch (Exception e) {
            LogUtils.debug(TAG, e.getMessage());
            return null;
        }
    }

    public static <T> String toJson(T t) {
        try {
            return gson.toJson(t);
        } catch (Exception e) {
            LogUtils.debug(TAG, e.getMessage());
            return null;
        }
    }

    /**
     * Takes a TypeToken so that generic targets such as List<Foo> keep their element type, which a
     * plain Class cannot carry.
     */
    public static <T> T fromJsonType(String json, TypeToken<T> typeToken) {
        try {
            return gson.fromJson(json, typeToken.getType());
        } catch (Exception e) {
            return null;
        }
    }
}
