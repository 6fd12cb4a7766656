package com.motorola.camera.background.common;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.io.ByteStreamsKt;

public enum ClientType implements Parcelable {
    UNKNOWN,
    CLIENT_SOURCE,
    CLIENT_SINK,
    CLIENT_BOTH,
    COPROC;

    public static final ClientType$CREATOR CREATOR = new ClientType$CREATOR();

    @Override // android.os.Parcelable
    public final int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int i) {
        ByteStreamsKt.checkNotNullParameter(parcel, "parcel");
        // Only the ordinal is written, so reordering or inserting constants changes the meaning of
        // parcels already in flight.
        parcel.writeInt(ordinal());
    }
}
