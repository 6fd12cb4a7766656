/*
 * Enumerates client roles and sends them through Android Parcels as their ordinal int, so sender
 * and receiver must share the same constant order.
 */
package com.motorola.camera.background.common;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;

public enum ClientType implements Parcelable {
    UNKNOWN,
    CLIENT_SOURCE,
    CLIENT_SINK,
    CLIENT_BOTH,
    COPROC;

    public static final ClientType.CREATOR CREATOR = new ClientType.CREATOR();

    @Override // android.os.Parcelable
    public final int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int i) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        parcel.writeInt(ordinal());
    }

public static final class CREATOR implements Parcelable.Creator {
    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        int readInt = parcel.readInt();
        // Indexes values() with the raw int. An int outside 0..4 throws
        // ArrayIndexOutOfBoundsException, and inserting or reordering constants changes which
        // constant a parcelled int decodes to.
        return ClientType.values()[readInt];
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int i) {
        return new ClientType[i];
    }
}
}
