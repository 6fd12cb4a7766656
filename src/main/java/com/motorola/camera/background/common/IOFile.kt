/*
 * Parcelable record of one cached file: its compression mode, encryption mode and path, any of
 * which may be null.
 */
package com.motorola.camera.background.common

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class IOFile(val compression: IOCompression?,
                  val encryption: IOEncryption?,
                  val path: String?) : Parcelable {
    constructor(parcel: Parcel) : this(
            parcel.readParcelable<IOCompression>(IOCompression::class.java.classLoader),
            parcel.readParcelable<IOEncryption>(IOEncryption::class.java.classLoader),
            parcel.readString())

    /**
     * Writes the fields in the order the Parcel constructor reads them; writeParcelable records a
     * null marker for a null enum, so readParcelable returns null again.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(compression, flags)
        parcel.writeParcelable(encryption, flags)
        parcel.writeString(path)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<IOFile> {
        override fun createFromParcel(parcel: Parcel): IOFile {
            return IOFile(parcel)
        }

        override fun newArray(size: Int): Array<IOFile?> {
            return arrayOfNulls(size)
        }
    }
}
