/*
 * Stores and reads an IBinder in a Bundle on any API level. From API 18 it calls the public
 * getBinder and putBinder; below that it calls Bundle's hidden getIBinder and putIBinder through
 * Method handles looked up once when the class loads.
 */
package com.talrobex.framework.util;

import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class BundleBinderUtils {
    static Method getBinderMethod;
    static Method putBinderMethod;

    static {
        // On API 18 and above the handles are never used, so a failed lookup only matters on older
        // levels.
        try {
            getBinderMethod = Bundle.class.getDeclaredMethod("getIBinder", String.class);
            putBinderMethod = Bundle.class.getDeclaredMethod("putIBinder", String.class, IBinder.class);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    public static IBinder getBinder(Bundle bundle, String key) {
        if (Build.VERSION.SDK_INT >= 18) {
            return bundle.getBinder(key);
        } else {
            try {
                // Invocation errors are printed, and the method then falls through to return null.
                return (IBinder) getBinderMethod.invoke(bundle, key);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static void putBinder(Bundle bundle, String key, IBinder value) {
        if (Build.VERSION.SDK_INT >= 18) {
            bundle.putBinder(key, value);
        } else {
            try {
                putBinderMethod.invoke(bundle, key, value);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }
}
