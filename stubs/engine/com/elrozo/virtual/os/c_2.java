// Stands in for the virtualisation engine (com.elrozo.virtual): virtual storage layout.
package com.elrozo.virtual.os;

import com.elrozo.virtual.client.core.VirtualCore;

import java.io.File;

/** Virtual storage layout (VEnvironment). */
public class c_2 {

    /** Root of the virtual app data of a user. */
    public static File l(int userId) {
        return new File(VirtualCore.V().h().getFilesDir(), "virtual/data/user/" + userId);
    }
}
