/*
 * Switches the app's launcher icon by turning an alias component of this package on or off through
 * PackageManager, records the chosen alias name in AppSettings, and then kills the background
 * processes of every home-screen app. One lazily created instance holds the PackageManager and the
 * alias ComponentName, both built in the constructor. setIconEnabled drives the whole sequence:
 * disableComponent, then enableComponent if needed, then killLauncherProcesses.
 */
package com.talrobex.superboost.applock;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.talrobex.framework.util.AppContextHolder;
import com.talrobex.framework.log.LogUtils;
import com.talrobex.superboost.apps.AppSettings;

import java.util.List;

public class AppIconChanger {


    /**
     * Taken from the application context in initComponents, so it holds no Activity; it is set
     * once per instance.
     */
    private PackageManager packageManager;

    private final String TAG = "AppIconChangeMgr";
    private ComponentName aliasComponent;

    private final String ALIAS_CLASS_NAME = "com.talrobex.superboost.aliasDualSpace";

    /**
     * volatile so the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile AppIconChanger instance;


    AppIconChanger() {
        initComponents();
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from building two
     * instances.
     */
    public static AppIconChanger getInstance() {
        if (instance == null) {
            synchronized (AppIconChanger.class) {
                if (instance == null) {
                    instance = new AppIconChanger();
                }
            }
        }
        return instance;
    }


    private void initComponents() {
        // Relies on AppContextHolder already holding a context when getInstance first runs.
        packageManager = AppContextHolder.getContext().getApplicationContext().getPackageManager();
        aliasComponent = new ComponentName("com.talrobex.superboost", ALIAS_CLASS_NAME);
    }


    public void disableComponent(ComponentName component) {
        LogUtils.debug(TAG, "disableComponent =" + component.getClassName());
        // DONT_KILL_APP keeps this app's own process running when the component state changes.
        packageManager.setComponentEnabledSetting(
                component,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP
        );
    }


    public void enableComponent(ComponentName component) {
        LogUtils.debug(TAG, "enableComponent =" + component.getClassName());
        packageManager.setComponentEnabledSetting(
                component,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP
        );
    }

    public ComponentName getAliasComponent() {
        return aliasComponent;
    }


    /**
     * Resolves every activity answering ACTION_MAIN with the HOME and DEFAULT categories, which
     * are the installed home screens, and asks ActivityManager to kill the background processes of
     * each one's package. Entries without activityInfo are skipped, and a launcher running in the
     * foreground is not affected.
     */
    public void killLauncherProcesses() {
        Intent mainIntent = new Intent(Intent.ACTION_MAIN);
        mainIntent.addCategory(Intent.CATEGORY_HOME);
        mainIntent.addCategory(Intent.CATEGORY_DEFAULT);
        List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(mainIntent, 0);

        for (ResolveInfo resolveInfo : resolveInfos) {
            if (resolveInfo.activityInfo != null) {
                String processName = resolveInfo.activityInfo.packageName;
                ((ActivityManager) AppContextHolder.getContext().getSystemService(Context.ACTIVITY_SERVICE))
                        .killBackgroundProcesses(processName);
            }
        }
    }

    public void setIconEnabled(boolean isEnable) {
        // The alias is always disabled first. With isEnable true it stays disabled and an empty
        // alias name is stored; otherwise it is enabled again and its class name is stored, so
        // AppSettings mirrors the alias state.
        disableComponent(aliasComponent);
        if (isEnable) {
            AppSettings.setReplaceAppIconAlias("");
        } else {
            enableComponent(aliasComponent);
            AppSettings.setReplaceAppIconAlias(ALIAS_CLASS_NAME);
        }
        // Runs after both branches.
        killLauncherProcesses();
    }

}
