// Stands in for the virtualisation engine (com.elrozo.virtual): the virtual activity manager.
package com.elrozo.virtual.client.s;

import android.content.Intent;

import com.elrozo.virtual.client.core.VirtualCore;

/** The virtual activity manager (VActivityManager). */
public class f_2 {

    private static final f_2 INSTANCE = new f_2();

    public static f_2 l() {
        return INSTANCE;
    }

    /**
     * launchApp: starts the host app's launch intent for a clone the user holds, then sends the
     * app's RESUME_ACTIVITY broadcast for the package, as the clone's process does once its
     * activity resumes.
     */
    public boolean a(int userId, String pkg, boolean explicitNewTask) {
        Intent intent = VirtualCore.V().c(pkg, userId);
        if (intent == null) {
            return false;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            VirtualCore.V().h().startActivity(intent);
        } catch (RuntimeException e) {
            return false;
        }
        String host = VirtualCore.V().h().getPackageName();
        VirtualCore.V().h().sendBroadcast(new Intent(host + ".app.RESUME_ACTIVITY")
                .setPackage(host).putExtra("resume_activity_pkg_name", pkg));
        return true;
    }
}
