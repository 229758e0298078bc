// Stands in for the virtualisation engine (com.elrozo.virtual): its launcher helper.
package com.elrozo.virtual.helper.k.v;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;

/** Facts about the current home-screen launcher. */
public class a_2 {

    /** Authority of the launcher's favourites provider, or null. */
    public static String a(Context context) {
        return a(context, b(context) + ".permission.READ_SETTINGS");
    }

    /** Package of the current launcher, or null. */
    public static String b(Context context) {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        ResolveInfo info = context.getPackageManager().resolveActivity(home, PackageManager.MATCH_DEFAULT_ONLY);
        return info == null || info.activityInfo == null ? null : info.activityInfo.packageName;
    }

    /** Authority of a provider guarded by the given read permission, or null. */
    public static String a(Context context, String permission) {
        for (PackageInfo pack : context.getPackageManager().getInstalledPackages(PackageManager.GET_PROVIDERS)) {
            if (pack.providers == null) {
                continue;
            }
            for (ProviderInfo provider : pack.providers) {
                if (permission.equals(provider.readPermission) || permission.equals(provider.writePermission)) {
                    return provider.authority;
                }
            }
        }
        return null;
    }
}
