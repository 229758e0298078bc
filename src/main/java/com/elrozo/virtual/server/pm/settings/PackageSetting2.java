/*
 * Holds one package's saved record. readFromParcel must read values in exactly the order they were
 * written, so it still consumes the two strings and the byte that it discards.
 */
package com.elrozo.virtual.server.pm.settings;

import android.os.Parcel;
import android.util.SparseArray;

import com.elrozo.virtual.server.pm.PackageUserState;

public class PackageSetting2 {

    public String packageName;
    public int appId;
    public boolean installed;
    public SparseArray<PackageUserState> userStates;

    public int dataVersion;

    public void readFromParcel(Parcel dest, int version) {
        packageName = dest.readString();
        // skipped fields
        dest.readString();
        dest.readString();
        installed = dest.readByte() != 0;
        appId = dest.readInt();
        userStates = dest.readSparseArray(PackageUserState.class.getClassLoader());
        dest.readByte();
        // Formats of version 3 or below carry no dataVersion, so the field stays 0.
        if (version > 3) {
            dataVersion = dest.readInt();
        }
    }

}
