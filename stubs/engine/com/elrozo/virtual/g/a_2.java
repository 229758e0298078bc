// Stands in for the virtualisation engine (com.elrozo.virtual): the virtual-user helper.
package com.elrozo.virtual.g;

import com.elrozo.virtual.client.core.VirtualCore;
import com.elrozo.virtual.server.pm.CloneRecords;

/** Virtual users: one user holds one clone of a package. */
public class a_2 {

    private static CloneRecords records() {
        return CloneRecords.of(VirtualCore.V().h());
    }

    /** All virtual user ids, never null. */
    public static int[] a() {
        return records().userIds();
    }

    /** The user id the next clone of the package gets. */
    public static int c(String pkg) {
        return records().nextUserId(pkg);
    }

    /** Creates (or takes) the user and installs the package into it; the user id or -1. */
    public static int a(int userId, String pkg) {
        return records().addUser(userId, pkg);
    }

    /** The user id the next clone of the package gets (shown as its badge). */
    public static int b(String pkg) {
        return records().nextUserId(pkg);
    }
}
