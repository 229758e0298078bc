/*
 * Carries a single int state through a Parcel as one int; the no-argument constructor leaves it at
 * 0.
 */
package com.elrozo.virtual.server.pm;

import android.os.Parcel;
import android.os.Parcelable;

public class ComponentState implements Parcelable {

    public int state = 0;

    public ComponentState() {
    }

    /**
     * Reads the int back from the same position writeToParcel wrote it.
     */
    protected ComponentState(Parcel in) {
        state = in.readInt();
    }

    public static final Creator<ComponentState> CREATOR = new Creator<ComponentState>() {
        @Override
        public ComponentState createFromParcel(Parcel in) {
            return new ComponentState(in);
        }

        @Override
        public ComponentState[] newArray(int size) {
            return new ComponentState[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(state);
    }
}
