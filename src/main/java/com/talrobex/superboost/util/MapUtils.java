/*
 * Returns the first key, in map iteration order, whose value equals the given value, or null if
 * none does.
 */
package com.talrobex.superboost.util;

import java.util.Map;

public class MapUtils {
    public static <T, E> T findKeyByValue(Map<T, E> map, E value) {
        for (Map.Entry<T, E> entry : map.entrySet()) {
            if (value.equals(entry.getValue())) {
                return entry.getKey();
            }
        }
        return null;
    }

}
