package com.motorola.camera.background.common;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.io.ByteStreamsKt;

public final class ClientType$CREATOR implements Parcelable.Creator {
    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        ByteStreamsKt.checkNotNullParameter(parcel, "parcel");
        int readInt = parcel.readInt();
        // Indexes by ordinal, so an out-of-range int from the parcel throws
        // ArrayIndexOutOfBoundsException instead of mapping to UNKNOWN.
        return ClientType.values()[readInt];
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int i) {
        return new ClientType[i];
    }
}
