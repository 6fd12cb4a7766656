package com.motorola.camera.storage

import android.net.Uri
import android.os.Parcelable
import android.os.ParcelFileDescriptor
import androidx.annotation.Keep
import androidx.annotation.WorkerThread
import com.motorola.camera.storage.backend.ExternalUriMediaFile
import com.motorola.camera.storage.backend.MediaStoreMediaFile
import com.motorola.camera.storage.backend.TemporaryFileMediaFile
import kotlinx.parcelize.Parcelize
import java.io.FileDescriptor

/**
 * The MediaFile interface is a way for Camera components to interface with files that will be stored or
 * visible to the user in the Gallery.
 */
interface MediaFile {
    /**
     * Delete the underlying file of this media file.
     */
    fun delete()

    /**
     * Get a new ParcelFileDescriptor (File Descriptor) that can be used to read the contents of this file.
     * It is up to the caller to close this file descriptor when finished with it.
     */
    @WorkerThread
    fun openReadParcelFileDescriptor(): ParcelFileDescriptor

    /**
     * Returns true if the contents of this MediaFile have been finished.
     */
    val isFinished: Boolean

    /**
     * Marks the contents of this MediaFile as finished.
     */
    fun finish()

    /**
     * Returns a FileDescriptor which can be used to write to this file.
     */
    val writeFileDescriptor: FileDescriptor

    /**
     * Returns a file descriptor to write to this file.
     */
    val writeFd: Int

    /**
     * By default this returns null; only implementations of that kind are expected to return
     * themselves.
     */
    fun asTemporaryFileMediaFile(): TemporaryFileMediaFile? {
        return null
    }

    fun asSharedMediaFile(): SharedMediaFile? {
        return null
    }

    // file URI associated with the media file
    val fileUri: Uri?

    companion object {
        // Wraps the path in a MediaStore-backed file without touching any file.
        @JvmStatic
        fun fromMediaFilePath(mediaFilePath: MediaFilePath): MediaStoreMediaFile {
            return MediaStoreMediaFile(mediaFilePath)
        }

        @JvmStatic
        fun fromMemento(memento: Memento): MediaFile {
            val backend = memento.backend
            // A memento without a backend is rejected here, so the null branch below cannot be
            // reached.
            check(backend != null) { "Invalid '' memento!" }

            return when (backend) {
                null -> {
                    throw IllegalStateException("Should not be reachable")
                }

                Memento.Companion.BACKEND_EXTERNAL_URI -> {
                    // An external-URI memento must carry a URI, and a media-store memento must
                    // carry a path; otherwise check throws IllegalStateException.
                    check(memento.uri != null) { "Invalid '' memento!" }
                    ExternalUriMediaFile(memento.uri).apply { if (memento.finished == true) finish() }
                }

                Memento.Companion.BACKEND_MEDIA_STORE -> {
                    check(memento.path != null) { "Invalid '' memento!" }
                    val instance =
                        MediaStoreMediaFile(memento.path)
                    if (instance != null) {
                        // A finished flag that is null or false leaves the new instance
                        // unfinished; only true calls finish().
                        if (memento.finished != null) {
                            if (memento.finished) {
                                instance.finish()
                            }
                        }
                    }
                    instance
                }

                else -> {
                    return throw IllegalStateException("Should not be reachable")
                }
            }
        }
    }

    /**
     * Returns a MediaFile.Memento that can be parceled and then used to recreate a MediaFile.
     */
    fun toMemento(): Memento?

    @Parcelize
    @Keep
    data class Memento(
        val backend: Int? = null, val finished: Boolean? = null,
        val uri: Uri? = null, val path: MediaFilePath? = null
    ) :
        Parcelable {
        companion object {
            /**
             * These numbers are stored in parceled mementos, so changing them stops existing
             * mementos from being restored.
             */
            const val BACKEND_EXTERNAL_URI: Int = 1
            const val BACKEND_MEDIA_STORE: Int = 2
        }
    }
}
