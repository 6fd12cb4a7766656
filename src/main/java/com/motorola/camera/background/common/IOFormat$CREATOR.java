package com.motorola.camera.background.common;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.io.ByteStreamsKt;

public final class IOFormat$CREATOR implements Parcelable.Creator {
    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        ByteStreamsKt.checkNotNullParameter(parcel, "parcel");
        int readInt = parcel.readInt();
        // Indexes by ordinal, so an out-of-range int from the parcel throws
        // ArrayIndexOutOfBoundsException.
        return IOFormat.values()[readInt];
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int i) {
        return new IOFormat[i];
    }
}
