package com.motorola.camera.utility

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.android.gms.signin.internal.zab

/**
 * Kept by name because the parcel stores the constant's name string.
 */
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
        // Only the name is written, so reordering constants keeps old parcels readable but
        // renaming breaks them.
        out.writeString(name)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ZoomSegment> = zab(29)
    }
}
