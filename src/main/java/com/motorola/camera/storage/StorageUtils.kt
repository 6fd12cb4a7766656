/*
 * Chooses the storage volume for captured media, checks free space against what each shot type
 * needs, and opens media files. It falls back from the non-primary volume to the primary one when
 * there is too little room, when no non-primary volume exists, or when opening fails. Every
 * fallback goes through setCurrentStorage, which sets the storage setting to 1 and shows a toast,
 * so later lookups stay on the primary volume. A StorageFallbackHolder, if one is passed, gets
 * root set to record the switch. Temporary and thumbnail files live under the app's files
 * directory and are copied into media files by a channel transfer. Other helpers build MediaStore
 * URIs, dump directories and file paths.
 */
package com.motorola.camera.storage

import android.content.ContentUris
import android.net.Uri
import android.os.RemoteException
import android.provider.MediaStore
import android.util.Log
import com.motorola.camera.CameraApp
import com.motorola.camera.CameraData
import com.motorola.camera.Notifier
import com.motorola.camera.ShotType
import com.motorola.camera.VideoHelper
import com.motorola.camera.fsm.camera.record.CaptureRecord
import com.motorola.camera.saving.FileName
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera.storage.backend.MediaStoreMediaFile
import com.motorola.camera3.R
import java.io.File
import java.io.FileDescriptor
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.nio.channels.FileChannel
import java.nio.file.StandardOpenOption
import kotlin.math.roundToLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import motorola.core_services.storage.MotoStorageManager

object StorageUtils {

/**
 * Holds the files that deleteTemporaryFilesCoroutine removes. The coroutine reads this field only
 * when it runs, and null means nothing is deleted.
 */
@JvmField
var tempFilesList: Array<File>? = null

// Started by its caller once tempFilesList is set: removes leftover temporary files
@JvmField
val deleteTemporaryFilesCoroutine = CoroutineScope(Dispatchers.IO).launch(start = CoroutineStart.LAZY) { tempFilesList?.forEach { Log.w("StorageUtils", "Temporary file found, will delete: $it") ; deleteTemporaryFile(it) } }

/**
 * Creates a file in tempDir, which defaults to the app's files directory, or reuses it if it
 * already exists. The name comes from a copy of fileName with attribute 8192 set, so the caller's
 * FileName is not modified.
 */
@JvmStatic
@Synchronized
@JvmOverloads
fun createTemporaryFile(fileName: FileName, tempDir: File = getTemporaryDirectory()): File {
    val tempFileName = FileName(fileName).apply { setAttribute(8192) }.name
    val newFile = File(tempDir, tempFileName)
    if (!newFile.exists()) {
        // A false result from createNewFile reaches the throw. A file that already existed is
        // returned without being emptied.
        newFile.createNewFile() || throw FileNotFoundException("Failed to create temporary file: $newFile")
    }
    return newFile
}

@JvmStatic
@JvmOverloads
fun isFreeBytesSufficientWithFallback(shotType: ShotType, holder: StorageFallbackHolder? = null): Boolean {
    val requiredFreeBytes = getRequiredFreeBytes(shotType)
    val mediaVolume = getMediaVolumeWithFallback(holder)
    var freeBytes = MediaVolumesHolder.getFreeBytes(mediaVolume)
    if (freeBytes >= requiredFreeBytes) return true
    if (!mediaVolume.isPrimary) {
        freeBytes = MediaVolumesHolder.getFreeBytes(getPrimaryMediaVolume())
        if (freeBytes >= requiredFreeBytes) {
            setCurrentStorage()
            holder?.root = true
            return true
        }
    }
    return false
}

/**
 * Same comparison as the fallback variant, but against a free-byte count the caller already has,
 * with no volume lookup or switching.
 */
@JvmStatic
fun isFreeBytesSufficient(shotType: ShotType, freeBytes: Long) = freeBytes >= getRequiredFreeBytes(shotType)

@JvmStatic
fun copyTemporaryFileToMediaFile(temporaryFile: File, mediaFile: MediaFile): Boolean = try {
    val fd = mediaFile.writeFileDescriptor
    FileChannel.open(temporaryFile.toPath(), StandardOpenOption.READ).use { inChannel ->
        FileOutputStream(fd).channel.use { outChannel ->
            val size = inChannel.size()
            val tranafered = outChannel.transferFrom(inChannel, 0, size)
            if (tranafered != size) {
                throw IOException("Transferred $tranafered out of $size")
            }
            mediaFile.finish()
        }
    }
    true
} catch (e: IOException) {
    deleteSilently(mediaFile)
    false
}

@JvmStatic
@Throws(IOException::class)
fun createFileDescriptorWithFallback(record: CaptureRecord): FileDescriptor {
    val mediaFile = record.mMediaFile
    mediaFile.asSharedMediaFile()?.apply { mediaFilePath = mediaFilePath.withFileName(record.mFileName.name) }
    return createMediaFileWithFallback(mediaFile).also { record.mMediaFile = it }.writeFileDescriptor
}

@JvmStatic
@Throws(IOException::class)
fun createMediaFileWithFallback(mediaFile: MediaFile): MediaFile {
    try {
        return mediaFile.apply { writeFileDescriptor }// to trigger the first occurrence of the IOException
    } catch (e: IOException) {
        deleteSilently(mediaFile)
        val sharedMediaFile = mediaFile.asSharedMediaFile()
        val mediaFilePath = sharedMediaFile?.mediaFilePath ?: throw e
        // Null when the failing path was already on the primary volume, so there is nothing to
        // fall back to. Otherwise the setting switches before the new file is created.
        val primaryMediaVolume = mediaFilePath.mediaVolume.let { if (it.isPrimary) null else { setCurrentStorage() ; getPrimaryMediaVolume() } }
        if (primaryMediaVolume == null) {
            throw e
        }
        val fallbackMediaFilePath = mediaFilePath.withMediaVolume(primaryMediaVolume)
        val fallbackMediaFile: MediaFile = MediaStoreMediaFile(fallbackMediaFilePath)
        Log.i("StorageUtils", "createMediaFileWithFallback: using fallback volume: $fallbackMediaFilePath")
        try {
            return fallbackMediaFile.apply { writeFileDescriptor }// to trigger the second occurrence of the IOException
        } catch (e1: IOException) {
            deleteSilently(fallbackMediaFile)
            throw e1
        }
    }
}

@JvmStatic
fun getTemporaryDirectory(): File = CameraApp.sInstance.filesDir

/**
 * Sets the storage setting to 1 and shows a toast made by inserting the internal storage name into
 * the switch-storage message.
 */
private fun setCurrentStorage() {
    SettingsManager.set(SettingsManager.STORAGE, 1)
    val rStringSwitchStorageDialog = CameraApp.sInstance.getString(R.string.dialog_switch_storage)
    val rStringInternalStorage = CameraApp.sInstance.getString(R.string.internal_storage)
    val message = rStringSwitchStorageDialog.format(rStringInternalStorage)
    Notifier.sNotifier.notify(Notifier.TYPE.SHOW_TOAST, message)
}

/**
 * Returns the first known volume whose isPrimary matches, or null if none does.
 */
@JvmStatic
fun getMediaVolume(primary: Boolean) = MediaVolumesHolder.mediaVolumes.find { it.isPrimary == primary }

/**
 * Defaults to MediaVolume.PRIMARY when no primary volume is listed, so the result is never null.
 */
@JvmStatic
fun getPrimaryMediaVolume(): MediaVolume = getMediaVolume(true) ?: MediaVolume.PRIMARY

@JvmStatic
fun getMediaVolumeWithFallback(holder: StorageFallbackHolder?): MediaVolume {
    // storage setting 1 is the internal (primary) storage, so no other volume is looked up then
    val storageSetting = SettingsManager.get(SettingsManager.STORAGE).mValue
    if (storageSetting != 1) {
        val result = getMediaVolume(false)
        if (result != null) {
            return result
        } else {
            // No non-primary volume is available, so storage is switched to internal and the
            // fallback is recorded in holder. The next call then takes the primary branch
            // directly.
            setCurrentStorage()
            holder?.root = true
        }
    }
    return getPrimaryMediaVolume()
}

/**
 * Example for video: bit rates summing to 10,128,000 give 66 × 10,128,000 / 8 = 83,556,000 bytes
 * on top of the shot type's minimum.
 */
@JvmStatic
fun getRequiredFreeBytes(shotType: ShotType): Long {
    shotType.let {
        var requiredFreeBytes = shotType.minimumFreeBytes
        if (it.isVideo) {
            val videoHelper = VideoHelper.getMediaRecorderDataForCurrentMode()
            // reserve room for 60 seconds of video at the current bit rates, plus 10%
            val maxSize = (60L * 1.1 * (videoHelper.mVideoBitRate + videoHelper.mAudioBitRate).toLong() / 8.0).roundToLong()
            requiredFreeBytes += maxSize
        }
        return requiredFreeBytes
    }
}

/**
 * Always points into DCIM/Camera on the volume the storage setting selects, with the same switch
 * to primary when no non-primary volume exists.
 */
@JvmStatic
fun getCameraMediaFilePathWithFallback(fileName: String): MediaFilePath = MediaFilePath(getMediaVolumeWithFallback(null), "DCIM/Camera", fileName)

/**
 * Setting 1 selects the primary volume and any other value the first non-primary one. The result
 * is null when no such volume exists.
 */
@JvmStatic
fun getCurrentMediaVolume(): MediaVolume? = getMediaVolume(SettingsManager.get(SettingsManager.STORAGE).mValue == 1)

/**
 * Starts from the current volume's free bytes, or from 4503599627370495 before free bytes are
 * known, and subtracts the video minimum. With setting 2 and a vfat card it is capped at
 * 4294967295. It is then clamped to between 262144 and 4503599627370495. For example, if free
 * bytes are below the video minimum, the difference is negative and the result becomes 262144.
 */
@JvmStatic
fun getMediaRecorderMaxFileSize(): Long =
        ((if (MediaVolumesHolder.isFreeBytesUpdated) {
                MediaVolumesHolder.getFreeBytes(getCurrentMediaVolume())
            } else {
                4503599627370495L
            }) - ShotType.VIDEO.minimumFreeBytes)
        .let { // keep SD size limits
            if (SettingsManager.get(SettingsManager.STORAGE).mValue == 2) {
                // If the SD card type lookup fails with a runtime, remote or missing-method error,
                // the uncapped value is kept.
                try {
                    val sdCardType = MotoStorageManager.getInstance(CameraApp.sInstance).sdCardType // Get the type of SD card.
                    if (sdCardType != null && sdCardType == "vfat") {
                        it.coerceAtMost(4294967295L)
                    } else {
                        it
                    }
                } catch (e: RuntimeException) {
                    it
                } catch (e: RemoteException) {
                    it
                } catch (e: NoSuchMethodError) {
                    it
                }
            } else {
                it
            }
        }
        .coerceAtLeast(262144L)
        .coerceAtMost(4503599627370495L) // just in case

/**
 * Works like createTemporaryFile, but sets attribute 536870912 and places the file in the
 * thumbnail subdirectory.
 */
@JvmStatic
@Synchronized
@Throws(IOException::class)
fun createThumbnailFile(fileName: FileName): File {
    val tempFileName = FileName(fileName).apply { setAttribute(536870912) }.name
    val newFile = File(getThumbnailDirectory(), tempFileName)
    if (!newFile.exists()) {
        newFile.createNewFile() || throw FileNotFoundException("Failed to create thumbnail file: $newFile")
    }
    return newFile
}

/**
 * Sits inside the temporary directory, so thumbnails and temporary files share the app's files
 * directory.
 */
@JvmStatic
fun getThumbnailDirectory(): File = File(getTemporaryDirectory(), "thumbnail").apply { if (!exists()) mkdir() }

/**
 * A failed delete is logged rather than thrown, and a null argument is ignored.
 */
@JvmStatic
fun deleteTemporaryFile(temporary: File?) {
    temporary?.apply { if (!delete()) Log.e("StorageUtils", "Temporary file could not be deleted: $this") }
}

/**
 * Swallows every Throwable from delete, so the callers' cleanup paths go on to return false or
 * rethrow their own IOException.
 */
@JvmStatic
fun deleteSilently(mediaFile: MediaFile?) {
    mediaFile?.let { try { it.delete() } catch (e: Throwable) { } }
}

@JvmStatic
fun deleteThumbnailFile(thumbnail: File?) {
    thumbnail?.apply { if (!delete()) Log.e("StorageUtils", "Thumbnail file could not be deleted: $this") }
}

/**
 * dataType 0 selects the external images collection and any other value the video one. The id is
 * appended as the last path segment, so id 42 gives a URI ending in /42.
 */
@JvmStatic
fun getMediaStoreUri(cameraData: CameraData): Uri {
    val mimeType = if (cameraData.dataType == 0) "image/*" else "video/*"
    val baseUri: Uri = if (mimeType == "image/*") MediaStore.Images.Media.EXTERNAL_CONTENT_URI else MediaStore.Video.Media.EXTERNAL_CONTENT_URI
    return ContentUris.withAppendedId(baseUri, cameraData.id)
}

/**
 * Returns the external files directory plus Dump/dirName, creating each level as needed. It
 * returns null if the external files directory is unavailable or either level cannot be made a
 * directory.
 */
@JvmStatic
fun getDumpDirectoryForFeature(dirName: String): File? {
    return CameraApp.sInstance.getExternalFilesDir(null)
        .ensureDirectoryOrNull("Dump")
        .ensureDirectoryOrNull(dirName)
}

/**
 * Null when either argument is null. Otherwise it joins the volume's root path, the relative path
 * and the file name; for example, root R with DCIM/Camera and IMG.jpg gives R/DCIM/Camera/IMG.jpg.
 */
@JvmStatic
fun getMediaFilePath(path: MediaFilePath?, fileName: String?): String? =
        path?.let { mediaFilePath -> fileName?.let { File(MediaVolumesHolder.getPathFile(mediaFilePath.mediaVolume).path + File.separator + mediaFilePath.relativePath, it).path } }

/**
 * Returns the child if it is already a directory or mkdirs succeeds, otherwise null. A null
 * receiver passes null through, which lets calls chain.
 */
@JvmStatic
fun File?.ensureDirectoryOrNull(name: String) =
        this?.let { File(it, name) }?.takeIf { if (!it.isDirectory) it.mkdirs() else true }
}
