/*
 * Lists the camera types the settings code keys on, makes them Parcelable by writing and reading
 * the constant's name, and links nine physical types to their offline reprocess types in both
 * directions. The two private EnumMaps back the lookup and test methods. Lookups throw for types
 * with no partner.
 */
package com.motorola.camera.settings

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import java.util.EnumMap

@Keep
enum class CameraType : Parcelable {
    FRONT_MAIN,
    FRONT_MAIN_REPROC,
    FRONT_WIDE,
    FRONT_WIDE_REPROC,
    BACK_MAIN,
    BACK_MAIN_REPROC,
    BACK_SLAVE,
    BACK_WIDE,
    BACK_WIDE_REPROC,
    BACK_TELE,
    BACK_TELE_REPROC,
    BACK_MACRO,
    BACK_MACRO_REPROC,
    BACK_DEPTH,
    ZOOM_BLENDING,
    LOGICAL_DEPTH,
    LOGICAL_DEPTH1X,
    LOGICAL_DEPTH3X,
    LOGICAL_DEPTH_SECONDARY,
    LOGICAL_DEPTH_VIDEO,
    CLI_MAIN,
    CLI_MAIN_REPROC,
    CLI_WIDE,
    CLI_WIDE_REPROC,
    CLI_TELE,
    CLI_TELE_REPROC,
    CLI_LOGICAL,
    CLI_ZOOM_BLENDING,
    DEBUG_ID,
    UNKNOWN;

    companion object CREATOR : Parcelable.Creator<CameraType> {
        override fun createFromParcel(parcel: Parcel): CameraType {
            // Reads the name that writeToParcel wrote. A missing string fails at !!, and a name
            // that matches no constant makes valueOf throw.
            return valueOf(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<CameraType?> {
            return arrayOfNulls(size)
        }

        /**
         * Nine pairs. Types with no entry, such as BACK_SLAVE or ZOOM_BLENDING, have no reprocess
         * counterpart.
         */
        private val PHYSICAL_TO_REPROCESS: EnumMap<CameraType, CameraType> =
            EnumMap(
                mapOf(
                    FRONT_MAIN to FRONT_MAIN_REPROC,
                    FRONT_WIDE to FRONT_WIDE_REPROC,
                    BACK_MAIN to BACK_MAIN_REPROC,
                    BACK_WIDE to BACK_WIDE_REPROC,
                    BACK_TELE to BACK_TELE_REPROC,
                    BACK_MACRO to BACK_MACRO_REPROC,
                    CLI_MAIN to CLI_MAIN_REPROC,
                    CLI_WIDE to CLI_WIDE_REPROC,
                    CLI_TELE to CLI_TELE_REPROC
                )
            )

        /**
         * Built by swapping each pair. All nine reprocess values are distinct, so no entry
         * overwrites another.
         */
        private val REPROCESS_TO_PHYSICAL: EnumMap<CameraType, CameraType> =
            EnumMap(PHYSICAL_TO_REPROCESS.entries.associate { it.value to it.key })
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * BACK_TELE gives BACK_TELE_REPROC. Any type that is not a key, including a reprocess type
     * itself, throws IllegalArgumentException carrying its name, so check hasOfflineReproc first.
     */
    fun getOfflineReprocCameraType() =
        PHYSICAL_TO_REPROCESS[this] ?: throw IllegalArgumentException(this.toString())

    /**
     * The reverse of getOfflineReprocCameraType: CLI_WIDE_REPROC gives CLI_WIDE, and any
     * non-reprocess type throws.
     */
    fun getPhysicalCameraType() =
        REPROCESS_TO_PHYSICAL[this] ?: throw IllegalArgumentException(this.toString())

    fun hasOfflineReproc() = PHYSICAL_TO_REPROCESS.containsKey(this)

    /**
     * No constant is both a key and a value, so hasOfflineReproc and isOfflineReproc are never
     * both true.
     */
    fun isOfflineReproc() = REPROCESS_TO_PHYSICAL.containsKey(this)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
    }
}
