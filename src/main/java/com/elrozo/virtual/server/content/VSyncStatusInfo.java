/*
 * Holds sync counters, timestamps, the last result and a growable list of history timestamps for
 * one authority, and moves them across a Parcel. writeToParcel and the Parcel constructor must
 * keep the same field order: a version int first, then the scalar fields, then the history as a
 * count followed by that many longs, or -1 when there is no list. The reader accepts version 1,
 * which carries no history, and version 2; any other version is logged and read with the version-2
 * layout. History slots are created on demand by setHistoryTime and read back as 0 where absent.
 */
package com.elrozo.virtual.server.content;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;

public class VSyncStatusInfo implements Parcelable {
    private static final String TAG = "Sync";

    public static final Parcelable.Creator<VSyncStatusInfo> CREATOR = new Parcelable.Creator<VSyncStatusInfo>() {
        @Override
        public VSyncStatusInfo createFromParcel(Parcel source) {
            return new VSyncStatusInfo(source);
        }

        @Override
        public VSyncStatusInfo[] newArray(int size) {
            return new VSyncStatusInfo[size];
        }
    };
    /**
     * Written first by writeToParcel; version-1 data has no history block after the active flag.
     */
    static final int VERSION = 2;
    public final int authorityId;
    public long lastSuccessTime;
    public int successCount;
    public int failureCount;
    public int pendingCount;
    public int runningCount;
    public int syncSource;
    public int flags;
    public long lastFailureTime;
    public int lastResult;
    public long lastSyncTime;
    public int status;
    public String lastMessage;
    public long lastSuspendTime;
    public boolean enabled;
    public boolean active;

    /**
     * Null until a copy, a version-2 parcel or setHistoryTime creates it; slots padded by
     * ensureHistorySize hold 0.
     */
    private ArrayList<Long> history;

    public VSyncStatusInfo(VSyncStatusInfo o) {
        authorityId = o.authorityId;
        lastSuccessTime = o.lastSuccessTime;
        successCount = o.successCount;
        failureCount = o.failureCount;
        pendingCount = o.pendingCount;
        runningCount = o.runningCount;
        syncSource = o.syncSource;
        flags = o.flags;
        lastFailureTime = o.lastFailureTime;
        lastResult = o.lastResult;
        lastSyncTime = o.lastSyncTime;
        status = o.status;
        lastMessage = o.lastMessage;
        lastSuspendTime = o.lastSuspendTime;
        enabled = o.enabled;
        active = o.active;
        // A new list is built so that changes to either object's history don't reach the other;
        // the Long entries themselves are immutable.
        if (o.history != null) {
            history = new ArrayList<>(o.history);
        }
    }

    public VSyncStatusInfo(int authorityId) {
        this.authorityId = authorityId;
    }

    /**
     * Pads with zeros until index targetSize exists, that is size targetSize + 1; with an empty
     * list, targetSize 2 adds three zeros. A negative target adds nothing.
     */
    private void ensureHistorySize(int targetSize) {
        if (history == null)
            history = new ArrayList<>(0);

        if (history.size() < targetSize + 1) {
            for (int i = history.size(); i < targetSize + 1; i++) {
                history.add((long) 0);
            }
        }
    }

    public int getSyncStatus(int i) {
        return 0;
    }

    public long getHistoryTime(int index) {
        // A null history or an index past the end yields 0 instead of throwing; a negative index
        // still throws from ArrayList.get.
        if (history != null && index < history.size()) {
            return history.get(index);
        }
        return 0;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    public void removeHistory(int n) {
        // Removing shifts every later entry down by one, so slot indexes after n change.
        if (history != null && n < history.size()) {
            history.remove(n);
        }
    }

    /**
     * After padding, set replaces the slot: on an empty history, setHistoryTime(2, t) gives [0, 0,
     * t]. A negative index throws here.
     */
    public void setHistoryTime(int index, long now) {
        ensureHistorySize(index);
        history.set(index, now);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(VERSION);
        dest.writeInt(authorityId);
        dest.writeLong(lastSuccessTime);
        dest.writeInt(successCount);
        dest.writeInt(failureCount);
        dest.writeInt(pendingCount);
        dest.writeInt(runningCount);
        dest.writeInt(syncSource);
        dest.writeLong(lastFailureTime);
        dest.writeInt(lastResult);
        dest.writeLong(lastSyncTime);
        dest.writeInt(status);
        dest.writeString(lastMessage);
        dest.writeLong(lastSuspendTime);
        dest.writeInt(enabled ? 1 : 0);
        dest.writeInt(active ? 1 : 0);
        // An empty list writes count 0 and a null list writes -1, so the reader restores each case
        // as it was.
        if (history != null) {
            dest.writeInt(history.size());
            for (long n : history) {
                dest.writeLong(n);
            }
        } else {
            dest.writeInt(-1);
        }
    }

    public VSyncStatusInfo(Parcel source) {
        int version = source.readInt();
        // Unknown versions are only logged; reading carries on as if the data were version 2.
        if (version != VERSION && version != 1) {
            Log.w("VSyncStatusInfo", "Unknown version: " + version);
        }

        authorityId = source.readInt();
        lastSuccessTime = source.readLong();
        successCount = source.readInt();
        failureCount = source.readInt();
        pendingCount = source.readInt();
        runningCount = source.readInt();
        syncSource = source.readInt();
        lastFailureTime = source.readLong();
        lastResult = source.readInt();
        lastSyncTime = source.readLong();
        status = source.readInt();
        lastMessage = source.readString();
        lastSuspendTime = source.readLong();
        enabled = source.readInt() != 0;
        active = source.readInt() != 0;
        // Version-1 parcels end after the active flag, so no history count is read.
        if (version == 1) {
            history = null;
        } else {
            int N = source.readInt();
            if (N < 0) {
                history = null;
            } else {
                history = new ArrayList<Long>();
                for (int i = 0; i < N; i++) {
                    history.add(source.readLong());
                }
            }
        }

    }
}
