/*
 * Bundles an intent, a password type, a lock type and a locked package name, built through two
 * factories that differ in what they set.
 */
package com.talrobex.superboost.applock.i;

import android.content.Intent;

public class AppLockParam {

    public Intent nextPageIntent;

    public int pwdType;

    public int lockType;

    public String lockAppPkgName;




    public AppLockParam() {
    }




    public void setNextPageIntent(Intent nextPageIntent) {
        this.nextPageIntent = nextPageIntent;
    }

    public void setPwdType(int pwdType) {
        this.pwdType = pwdType;
    }

    /**
     * Sets lock type 1, the package and the intent; pwdType stays at its default 0.
     */
    public static AppLockParam create(Intent nextPageIntent, String lockAppPkgName) {
        AppLockParam appLockParam = new AppLockParam();
        appLockParam.setLockType(1);
        appLockParam.setLockAppPkgName(lockAppPkgName);
        appLockParam.setNextPageIntent(nextPageIntent);
        return appLockParam;
    }

    public void setLockType(int lockType) {
        this.lockType = lockType;
    }

    public void setLockAppPkgName(String lockAppPkgName) {
        this.lockAppPkgName = lockAppPkgName;
    }


    /**
     * Prints all four fields and quotes the package name.
     */
    @Override
    public String toString() {
        return "AppLockParam{" +
                "nextPageIntent=" + nextPageIntent +
                ", pwdType=" + pwdType +
                ", lockType=" + lockType +
                ", lockAppPkgName='" + lockAppPkgName + '\'' +
                '}';
    }

    /**
     * Sets only the package name, so lockType and pwdType are 0 and nextPageIntent is null.
     */
    public static AppLockParam forPackage(String pkgName) {
        AppLockParam appLockParam = new AppLockParam();
        appLockParam.setLockAppPkgName(pkgName);
        return appLockParam;
    }

}
