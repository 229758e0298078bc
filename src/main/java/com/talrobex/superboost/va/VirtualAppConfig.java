/*
 * Settings object passed to VirtualCore by VaManager.init. It supplies this app's package name,
 * the addon package name, the launcher icon, and notification title and text read from resources
 * at call time. Most flag methods return fixed values. a(packageName) gives UseRealLib for every
 * package, and c(packageName) is true for exactly two listed packages.
 */
package com.talrobex.superboost.va;

import com.elrozo.virtual.client.core.g_2;
import com.talrobex.framework.util.AppContextHolder;
import com.talrobex.superboost.R;

public class VirtualAppConfig extends g_2 {

    @Override
    public boolean j() {
        return true;
    }

    @Override
    public String b() {
        return "com.talrobex.superboost.addon.arm32";
    }

    @Override
    public a_2 a(String packageName) {
        return a_2.UseRealLib;
    }

    @Override
    public boolean k() {
        return false;
    }

    @Override
    public int g() {
        return R.mipmap.ic_launcher;
    }

    @Override
    public boolean n() {
        // Overridden only to return the base class's value unchanged.
        return super.n();
    }

    @Override
    public String e() {
        return "com.talrobex.superboost";
    }

    @Override
    public boolean c(String packageName) {
        if ("com.tencent.tmgp.cf".equals(packageName)) {
            return true;
        }
        if ("com.tencent.tmgp.pubgmhd".equals(packageName)){
            return true;
        }
        return false;
    }

    @Override
    public String f() {
        return AppContextHolder.getContext().getResources().getString(R.string.notify_desc);
    }

    @Override
    public String h() {
        return AppContextHolder.getContext().getResources().getString(R.string.notify_title);
    }
}
