package com.motorola.camera.background.common.msg;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.io.ByteStreamsKt;

public final class MsgType$CREATOR implements Parcelable.Creator {
    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        ByteStreamsKt.checkNotNullParameter(parcel, "parcel");
        // Reads back the ordinal written by writeToParcel. A value outside 0..14 throws
        // ArrayIndexOutOfBoundsException.
        return MsgType.values()[parcel.readInt()];
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int i) {
        return new MsgType[i];
    }
}
