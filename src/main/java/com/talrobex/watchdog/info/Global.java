package com.talrobex.watchdog.info;

/**
 * The host app's facts the keep-alive parts need: version, package, channel, and the name and
 * icon shown in the alive service's notification.
 */
public final class Global {

    public static int versionCode;
    public static String versionName;
    public static String packageName;
    public static String channel;
    public static String appName;
    public static int iconRes;

    private Global() {
    }

    public static void init(int versionCode, String versionName, String packageName, String channel,
                            String appName, int iconRes) {
        Global.versionCode = versionCode;
        Global.versionName = versionName;
        Global.packageName = packageName;
        Global.channel = channel;
        Global.appName = appName;
        Global.iconRes = iconRes;
    }
}
