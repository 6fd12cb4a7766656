/*
 * Defines the zoom segments as an enum that can travel in a Parcel, stored as the constant's name
 * and rebuilt by CREATOR.
 */
package com.motorola.camera.utility

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
enum class ZoomSegment : Parcelable {
    UW,
    W,
    T,
    M,
    W_2X,
    T_E,
    PO,
    PW,
    PS,
    PC;

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        // Writing the name, not the ordinal, keeps parceled values readable if constants are
        // reordered; an unknown name makes valueOf throw.
        out.writeString(name)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ZoomSegment> = object : Parcelable.Creator<ZoomSegment> {
            // Reads back the name that writeToParcel stored.
            override fun createFromParcel(source: Parcel): ZoomSegment = valueOf(source.readString()!!)

            override fun newArray(size: Int): Array<ZoomSegment?> = arrayOfNulls(size)
        }
    }
}
