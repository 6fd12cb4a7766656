/*
 * Defines a set of named cases that can be passed through a Parcel by writing each value's name as
 * a string and reading it back with valueOf.
 */
package com.motorola.camera.fsm.camera

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
enum class UseCase : Parcelable {
    CAMERA_INIT,
    CAMERA_SWITCH,
    MODE_SWITCH,
    MONO_SWITCH,
    CONTROL_PANEL_CHANGE,
    CONTROL_PANEL_REOPEN,
    SAME_FACING_SWITCH,
    CAMERA_AND_MODE_SWITCH,
    VIDEO_RESTART;

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Writing the name rather than the ordinal means reordering constants leaves parcelled
        // values readable.
        parcel.writeString(name)
    }

    companion object CREATOR : Parcelable.Creator<UseCase> {
        /**
         * Throws if the parcel yields null or a name that matches no constant.
         */
        override fun createFromParcel(parcel: Parcel): UseCase = valueOf(parcel.readString()!!)
        override fun newArray(size: Int): Array<UseCase?> = arrayOfNulls(size)
    }
}
