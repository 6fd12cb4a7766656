/*
 * Parcelable identifier for a background job or task, carrying client, job and task numbers,
 * source and target ids, priority, a FIFO flag and an optional comment. The Parcel constructor and
 * writeToParcel must stay in step, since fields are read back purely by position. toTaskId passes
 * the same eight values, in the same order, to TaskId.
 */
package com.motorola.camera.background.common

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class JobId(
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
     * Reads in exactly the order writeToParcel writes, so changing one side alone would shift
     * every later field.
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

    fun toTaskId() = TaskId(
        clientId,
        jobNum,
        taskNum,
        sourceId,
        targetId,
        priority,
        useFifo,
        comment
    )

    /**
     * The key is taskNum alone, so two JobIds differing only in clientId or jobNum share a key.
     */
    val key: Long
        get() {
            return taskNum
        }

    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(clientId)
        dest.writeLong(jobNum)
        dest.writeLong(taskNum)
        dest.writeInt(sourceId)
        dest.writeInt(targetId)
        dest.writeInt(priority)
        // The boolean goes out as 1 or 0, and the reader treats any nonzero int as true.
        dest.writeInt(if (useFifo) 1 else 0)
        dest.writeString(comment)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<JobId> {
            override fun createFromParcel(parcel: Parcel) = JobId(parcel)
            override fun newArray(size: Int) = arrayOfNulls<JobId>(size)
        }
    }
}
