/*
 * Parcelable enum of compression modes for cached files, with lower-case names from toString. A
 * parcel carries the ordinal, not the compression value, so writeToParcel and createFromParcel
 * depend on the declaration order of the constants.
 */
package com.motorola.camera.background.common

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
enum class IOCompression constructor(val compression: Int) :
    Parcelable {
    UNDEFINED(0),
    NONE(1);

    override fun toString(): String {
        return when (this) {
            UNDEFINED -> {
                "undefined"
            }
            NONE -> {
                "none"
            }
            else -> {
                "error"
            }
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.writeInt(this.ordinal)
    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<IOCompression> {
        private val TAG = IOCompression::class.simpleName

        override fun createFromParcel(parcel: Parcel): IOCompression {
            // Indexes values() by the stored ordinal, so 1 yields NONE and any int outside 0..1
            // throws ArrayIndexOutOfBoundsException.
            val compression = IOCompression.values()[parcel.readInt()]
            return compression
        }

        override fun newArray(size: Int): Array<IOCompression?> {
            return arrayOfNulls(size)
        }
    }
}
