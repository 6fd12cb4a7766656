/*
 * Lists the kinds of content job data can carry, from images and binary or text data to metadata
 * kinds such as APP6, EXIF and makernote. Each kind has a short lowercase label and is sent
 * through a Parcel as its ordinal.
 */
package com.motorola.camera.background.common;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

public enum IOMIMEType implements Parcelable {
    UNDEFINED,
    RAW_IMAGE,
    BINARY_DATA,
    JPEG_IMAGE,
    TEXT_DATA,
    JSON_DATA,
    APP6_DATA,
    EXIF_DATA,
    MAKERNOTE_DATA;

    public static final IOMIMEType.CREATOR CREATOR = new IOMIMEType.CREATOR();

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final String toString() {
        // Case numbers are ordinals and must stay in step with the declaration order. Labels do
        // not always echo the constant name: BINARY_DATA gives "bin", JPEG_IMAGE gives "jpeg" and
        // TEXT_DATA gives "txt". Note that IOFormat.JPEG prints "jpg" instead.
        switch (this.ordinal()) {
            case 0:
                return "undefined";
            case 1:
                return "raw_image";
            case 2:
                return "bin";
            case 3:
                return "jpeg";
            case 4:
                return "txt";
            case 5:
                return "json";
            case 6:
                return "app6";
            case 7:
                return "exif";
            case 8:
                return "makernote";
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
        Reflection.getOrCreateKotlinClass(IOMIMEType.class).getSimpleName();
    }

public static final class CREATOR implements Parcelable.Creator {
    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        int readInt = parcel.readInt();
        // Decodes the ordinal written by writeToParcel. Valid ints are 0..8, and anything else
        // throws ArrayIndexOutOfBoundsException.
        return IOMIMEType.values()[readInt];
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int i) {
        return new IOMIMEType[i];
    }
}
}
