/*
 * Describes a storage volume by its uuid and MediaStore volume name, and can be sent through a
 * Parcel. writeToParcel and CREATOR must handle the same three fields in the same order: the
 * primary flag as an int, then the uuid, then the volume name.
 */
package com.motorola.camera.storage

import android.os.Parcel
import android.os.Parcelable
import android.os.storage.StorageManager
import android.provider.MediaStore
import androidx.annotation.Keep

/**
 * Represents a volume and how MediaStore references it.
 *
 * @property storageVolumeUuid the storage volume's UUID
 * @property mediaStoreVolumeName the MediaStore external volume name
 * @property isPrimary whether this is the primary volume
 */
@Keep
data class MediaVolume(
    val isPrimary: Boolean,
    val storageVolumeUuid: String,
    val mediaStoreVolumeName: String,
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        // A Boolean is written as an int, and createFromParcel treats only 1 as true.
        out.writeInt(if (isPrimary) 1 else 0)
        out.writeString(storageVolumeUuid)
        out.writeString(mediaStoreVolumeName)
    }

    companion object {
        /**
         * Default internal storage, mapped to MediaStore's primary external volume name.
         */
        @JvmField
        val PRIMARY = MediaVolume(
            isPrimary = true,
            storageVolumeUuid = StorageManager.UUID_DEFAULT.toString(),
            mediaStoreVolumeName = MediaStore.VOLUME_EXTERNAL_PRIMARY,
        )

        @JvmField
        val CREATOR: Parcelable.Creator<MediaVolume> =
            object : Parcelable.Creator<MediaVolume> {
                // Reads in write order, and !! throws if either string comes back null.
                override fun createFromParcel(parcel: Parcel) = MediaVolume(
                    isPrimary = parcel.readInt() == 1,
                    storageVolumeUuid = parcel.readString()!!,
                    mediaStoreVolumeName = parcel.readString()!!,
                )

                override fun newArray(size: Int) = arrayOfNulls<MediaVolume>(size)
            }
    }
}
