package com.talrobex.framework.util;

import android.app.Application;
import android.content.Context;

/**
 * Holds the application for code that has no Context at hand. SuperBoostApplication hands itself
 * over in attachBaseContext, so this is the same instance as SuperBoostApplication.getInstance().
 */
public final class AppContextHolder {

    private static Application application;

    private AppContextHolder() {
    }

    public static void init(Application app) {
        application = app;
    }

    /**
     * Returns null until init has run.
     */
    public static Context getContext() {
        return application;
    }

    public static Application getApplication() {
        return application;
    }
}
