package com.motorola.camera.storage.backend

import android.net.Uri
import android.os.ParcelFileDescriptor
import com.motorola.camera.saving.FileName
import com.motorola.camera.storage.MediaFile
import com.motorola.camera.storage.StorageUtils
import java.io.File
import java.io.FileNotFoundException

/**
 * A media file that reports its external URI while its bytes are read and
 * written through a temporary [File].
 *
 * [delete] is forwarded to the URI path and also removes the temporary file.
 */
class TemporaryFileMediaFile(
    name: FileName,
    uri: Uri
) : ExternalUriMediaFile(uri) {
    /**
     * Temporary [File] that backs this media file's content.
     */
    @JvmField
    val tempFile: File = StorageUtils.createTemporaryFile(name)

    /**
     * Callers always see the external URI, never the temporary file's location.
     */
    override val fileUri: Uri
        get() = externalUri

    override fun openFileDescriptor(mode: String?): ParcelFileDescriptor {
        val file = tempFile
        // Opens the temporary file rather than the external URI.
        return runCatching {
            // parseMode accepts strings such as "r", "w" or "rw"; any failure is rethrown as
            // FileNotFoundException with the original error kept as its cause.
            ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode))
        }.getOrElse { cause ->
            throw FileNotFoundException("Failed to open: $file").apply { initCause(cause) }
        } ?: throw FileNotFoundException("Failed to open: $file")
    }

    override fun delete() {
        val file = tempFile
        try {
            // The temporary file is removed in finally, so it is deleted even if deleting through
            // the external URI throws.
            super.delete()
        } finally {
            StorageUtils.deleteTemporaryFile(file)
        }
    }

    override fun toMemento(): MediaFile.Memento {
        // A temporary-file entry cannot be captured as a memento, so any attempt to persist it
        // fails.
        throw UnsupportedOperationException("Unsupported on temporary file!")
    }

    override fun toString(): String {
        return "TemporaryFileMediaFile(tempFile=${tempFile}, ${super.toString()})"
    }
}
