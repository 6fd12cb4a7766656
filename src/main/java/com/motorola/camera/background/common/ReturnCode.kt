/*
 * Result codes, each paired with an int returnCode. Codes 0 to 19 equal their ordinals, but
 * PENDING_JOBS has code 999 at ordinal 20. Parcelling uses the ordinal, while map looks entries up
 * by the numeric code.
 */
package com.motorola.camera.background.common

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
@Suppress("PARCELABLE_PRIMARY_CONSTRUCTOR_IS_EMPTY")
enum class ReturnCode(@Suppress("unused") val returnCode : Int) : Parcelable {
    OK(0),
    NO_MEMORY(1),
    INVALID_OPERATION(2),
    NO_INIT(3),
    MISSING_LIBRARY(4),
    INCOMPATIBLE_LIBRARY(5),
    JSON_CONFIG_ERROR(6),
    UNKNOWN_ERROR(7),
    OBJECT_MISSING(8),
    ALG_WARNING(9),
    CANCELED(10),
    UNEXPECTED_NULL(11),
    BAD_VALUE(12),
    FAILED_TRANSACTION(13),
    DISCARD_RESULT(14),
    DEFERRED_TASK(15),
    NOT_ENOUGH_FRAMES(16),
    CONDITIONALLY_FAILED(17),
    REDIRECT_FAILED(18),
    TIME_OUT(19),
    PENDING_JOBS(999) ;

    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Writes the ordinal, not returnCode, so PENDING_JOBS travels as 20, and reordering
        // entries changes the parcelled form.
        dest.writeInt(ordinal)
    }

    companion object {
        @JvmField
        val map = entries.associateBy(ReturnCode::returnCode)

        @JvmField
        val CREATOR = object : Parcelable.Creator<ReturnCode> {
            override fun createFromParcel(parcel: Parcel): ReturnCode {
                val which = parcel.readInt()
                // Indexes by ordinal, so a value outside 0 to 20 throws
                // ArrayIndexOutOfBoundsException.
                return ReturnCode.values()[which]
            }

            override fun newArray(size: Int) = arrayOfNulls<ReturnCode>(size)
        }
    }
}
