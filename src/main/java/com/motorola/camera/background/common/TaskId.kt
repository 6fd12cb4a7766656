/*
 * Parcelable written field by field. writeToParcel and the Parcel constructor must list the fields
 * in the same order and types, or every later field is read misaligned.
 */
package com.motorola.camera.background.common

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

/**
 * Identity of one task of a background job as it travels between the app, the job manager and
 * the co-processors (bundle key "task_id", binder argument of IBgMsgIntf). clientId is a var: the
 * scheduler rewrites it in place with its own id before handing the task on.
 */
@Keep
data class TaskId(
    var clientId: Int,
    val jobNum: Long,
    val taskNum: Long,
    val sourceId: Int,
    val targetId: Int,
    val priority: Int,
    val useFifo: Boolean,
    val comment: String?
) : Parcelable {

    /**
     * Reads in the order of writeToParcel; the Boolean travels as an int.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readLong(),
        parcel.readLong(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt() != 0,
        parcel.readString()
    )

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(clientId)
        dest.writeLong(jobNum)
        dest.writeLong(taskNum)
        dest.writeInt(sourceId)
        dest.writeInt(targetId)
        dest.writeInt(priority)
        // Stored as 1 or 0; the reader treats any non-zero int as true.
        dest.writeInt(if (useFifo) 1 else 0)
        // writeString and readString carry a null comment through unchanged.
        dest.writeString(comment)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<TaskId> {
            override fun createFromParcel(parcel: Parcel) = TaskId(parcel)
            override fun newArray(size: Int) = arrayOfNulls<TaskId>(size)
        }
    }
}
