/*
 * Parcelable enum of encryption modes for cached files, built like IOCompression: toString gives
 * lower-case names and a parcel carries the ordinal rather than the encryption value.
 */
package com.motorola.camera.background.common

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
enum class IOEncryption(val encryption: Int) : Parcelable {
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

    /**
     * Writes the ordinal, so inserting a constant before NONE would shift what createFromParcel
     * decodes.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.writeInt(this.ordinal)
    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<IOEncryption> {
        private val TAG = IOEncryption::class.simpleName

        override fun createFromParcel(parcel: Parcel): IOEncryption {
            // An int outside 0..1 throws ArrayIndexOutOfBoundsException.
            val encryption = IOEncryption.values()[parcel.readInt()]
            return encryption
        }

        override fun newArray(size: Int): Array<IOEncryption?> {
            return arrayOfNulls(size)
        }
    }
}
