/*
 * Lists the data formats for job input and output, each with a short lowercase name from toString,
 * and sends each through a Parcel as its ordinal.
 */
package com.motorola.camera.background.common;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

public enum IOFormat implements Parcelable {
    UNDEFINED,
    NV12,
    NV21,
    JPEG,
    BIN,
    JSON,
    TXT,
    RAW;

    public static final IOFormat.CREATOR CREATOR = new IOFormat.CREATOR();

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final String toString() {
        // Switches on the ordinal, so the case numbers follow declaration order. Moving a constant
        // without renumbering the cases gives it another constant's name. JPEG maps to "jpg",
        // while every other constant uses its own name in lowercase.
        switch (ordinal()) {
            case 0:
                return "undefined";
            case 1:
                return "nv12";
            case 2:
                return "nv21";
            case 3:
                return "jpg";
            case 4:
                return "bin";
            case 5:
                return "json";
            case 6:
                return "txt";
            case 7:
                return "raw";
            default:
                return "error";
        }
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        parcel.writeInt(ordinal());
    }

    static {
        Reflection.getOrCreateKotlinClass(IOFormat.class).getSimpleName();
    }

public static final class CREATOR implements Parcelable.Creator {
    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        int readInt = parcel.readInt();
        // Reads back the ordinal written by writeToParcel. Ints outside 0..7 throw
        // ArrayIndexOutOfBoundsException, and reordering the constants changes what a stored int
        // means.
        return IOFormat.values()[readInt];
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int i) {
        return new IOFormat[i];
    }
}
}
