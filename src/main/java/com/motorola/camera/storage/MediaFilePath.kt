package com.motorola.camera.storage

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize

/**
 * This dataclass represents the path for a media file in MediaStore.
 *
 * @param mediaVolume The MediaVolume associated with the file found at this path.
 * @param relativePath The relative path from the media volume that leads to the directory of the file
 * found at this path. Example: Pictures
 * @param fileName The name of the file pointed to at this path. Example: image_12345.jpg
 */
@Keep
@Parcelize
data class MediaFilePath(
    val mediaVolume: MediaVolume,
    val relativePath: String,
    val fileName: String,
) : Parcelable {
    /**
     * Returns a copy; the original path is unchanged.
     */
    fun withMediaVolume(newMediaVolume: MediaVolume): MediaFilePath {
        return this.copy(mediaVolume = newMediaVolume)
    }

    /**
     * Only the file name changes; the volume and relative directory stay the same, so the new file
     * sits in the same directory.
     */
    fun withFileName(newFileName: String): MediaFilePath {
        return this.copy(fileName = newFileName)
    }
}
