package com.motorola.camera.mcf

import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.annotation.Keep
import androidx.core.content.FileProvider
import com.motorola.camera.background.provider.filedatacontract.FileUtils
import com.motorola.camera.camerax_extensions.AlignmentConfigFactory
import com.motorola.camera.background.common.Utils
import com.motorola.camera.background.common.IOCompression
import com.motorola.camera.background.common.IOEncryption
import com.motorola.camera.background.common.IOFormat
import com.motorola.camera.background.common.IOMIMEType
import com.motorola.camera.background.provider.FileDataContract
import java.io.File
import java.io.IOException

@Keep
object FilePlaceholder {

    @Keep
    data class FilePlaceholderData(val id: Long, val fullPath: String?)

    private val TAG = FilePlaceholder::class.java.simpleName

    /**
     * Returns a placeholder for background processing to write data to.
     *
     * @param context        context for queries
     * @param fileNamePrefix base name for the file
     * @param mime           kind of data, e.g. "jpeg", "raw", "json", "nv12"
     * @param timeExpireMs   client suggestion for expiration time
     * @param size           data length in bytes
     * @param width          data width in pixels
     * @param height         data height in pixels
     * @param stride         data stride
     * @param tag            tag for the data
     *
     * @return the placeholder
     */
    @JvmStatic
    @Throws(IOException::class)
    fun requestFilePlaceholder(
        context: Context,
        fileNamePrefix: String,
        mime: String,
        timeExpireMs: Long,
        size: Int,
        width: Int,
        height: Int,
        stride: Int,
        tag: Long
    ): FilePlaceholderData {
        // Any IOException raised while creating the file propagates to the caller, as declared by
        // @Throws.
        val idUriPair = requestFileUriPair(
            context,
            fileNamePrefix,
            mime,
            timeExpireMs,
            size,
            width,
            height,
            stride,
            tag)

        val id = idUriPair.uriFileDB
        val fileUri = idUriPair.uriFile
        val filePath = fileUri?.path
        android.util.Log.d(TAG, "requestFilePlaceholder: idUriPair = $id fileUri = $fileUri filePath = $filePath")

        // A missing database Uri becomes the id -1. For example, a name clash gives id -1 and a
        // null path.
        return FilePlaceholderData(
            id = id?.let { ContentUris.parseId(it) } ?: -1L,
            fullPath = filePath?.let { it.removePrefix("/private_cache_root") }
        )
    }

    @Keep
    data class FilePlaceholderData2(val id: Long, val fd: Int?)

    /**
     * Returns a placeholder for background processing to write data to. This version returns a detached
     * file descriptor instead of a path.
     *
     * @param context        context for queries
     * @param fileNamePrefix base name for the file
     * @param mime           kind of data, e.g. "jpeg", "raw", "json", "nv12"
     * @param timeExpireMs   client suggestion for expiration time
     * @param size           data length in bytes
     * @param width          data width in pixels
     * @param height         data height in pixels
     * @param stride         data stride
     * @param tag            tag for the data
     *
     * @return the placeholder
     */
    @JvmStatic
    @Throws(IOException::class)
    fun requestFilePlaceholder2(
        context: Context,
        fileNamePrefix: String,
        mime: String,
        timeExpireMs: Long,
        size: Int,
        width: Int,
        height: Int,
        stride: Int,
        tag: Long
    ): FilePlaceholderData2 {
        /**
         * Same creation step as requestFilePlaceholder. Only the way the result is returned
         * differs.
         */
        val idUriPair = requestFileUriPair(
            context,
            fileNamePrefix,
            mime,
            timeExpireMs,
            size,
            width,
            height,
            stride,
            tag)

        val id = idUriPair.uriFileDB
        val fileUri = idUriPair.uriFile
        val filePath = fileUri?.path
        android.util.Log.d(TAG, "requestFilePlaceholder: idUriPair = $id fileUri = $fileUri filePath = $filePath")

        /**
         * Stays 0 when no file was created (fileUri is null) and becomes null when the resolver
         * returns no descriptor. Both cases are logged below and returned unchanged.
         */
        var fd: Int? = 0
        fileUri?.let {
            // detachFd hands ownership of the raw descriptor to the caller, so closing it becomes
            // the caller's job; the closed wrapper no longer owns it.
            fd = context.contentResolver.openFileDescriptor(it, "w")?.use { fileDescriptor ->

                // Detach the FileDescriptor, so that it's not closed when we leave the `use` block
                fileDescriptor.detachFd()
            }
        }

        if (fd == null || fd == 0) {
            android.util.Log.e(TAG, "fd is $fd, expect problems")
        }

        return FilePlaceholderData2(
                id = id?.let { ContentUris.parseId(it) } ?: -1L,
                fd = fd
        )
    }

    /**
     * Creates the file and its database entry for the given kind of data.
     */
    @Throws(IOException::class)
    private fun requestFileUriPair(
        context: Context,
        fileNamePrefix: String,
        mime: String,
        timeExpireMs: Long,
        size: Int,
        width: Int,
        height: Int,
        stride: Int,
        tag: Long
    ): FileDataContract.IdUriPair {
        // Map the requested kind of data to its storage type and format
        var type = IOMIMEType.UNDEFINED
        var format = IOFormat.BIN
        // Unknown kinds are only logged and keep UNDEFINED with BIN, so the file is still created
        // under that type and format.
        when (mime) {
            "raw" -> {
                format = IOFormat.RAW
                type = IOMIMEType.RAW_IMAGE
            }
            "app6" -> type = IOMIMEType.APP6_DATA
            "exif" -> type = IOMIMEType.EXIF_DATA
            "jpeg", "thumb" -> {
                format = IOFormat.JPEG
                type = IOMIMEType.JPEG_IMAGE
            }
            "json" -> {
                format = IOFormat.JSON
                type = IOMIMEType.JSON_DATA
            }
            "nv12" -> {
                format = IOFormat.NV12
                type = IOMIMEType.RAW_IMAGE
            }
            "nv21" -> {
                format = IOFormat.NV21
                type = IOMIMEType.RAW_IMAGE
            }
            "makernote" -> type = IOMIMEType.MAKERNOTE_DATA
            else -> Log.e(TAG, "Unknown mime type: $mime")
        }

        val currentTime = Utils.getCurrentTime()
        val uniqueId = AlignmentConfigFactory.generateUniqueId()
        val fileName = FileDataContract.createBaseFileName(type, format, fileNamePrefix, tag)
        val basePathFile = FileUtils.getBasePathFile(context)
        val file = File(basePathFile, fileName)
        // The base directory must exist before createNewFile below, which throws IOException when
        // the parent directory is missing.
        FileUtils.createBaseDir(context)

        // createNewFile returns false when the file already exists, so a name clash yields no Uri
        // and no database row instead of reusing an existing file.
        val fileUri: Uri? = if (file.createNewFile()) {
            // This authority must match the FileProvider declared for these files. Otherwise
            // getUriForFile throws IllegalArgumentException.
            FileProvider.getUriForFile(
                context,
                "com.motorola.camera3.background.provider.filedatacontract.FileProviderCustom",
                file)
        } else {
            Log.e(TAG, "requestNewContentUri: Not able to create file: " + file.path)
            null
        }

        // A database row is inserted only for a newly created file. The returned pair then holds
        // either both Uris or neither.
        val dbUri = fileUri?.let {
            FileDataContract.insertFileDatabase(
                context,
                uniqueId,
                tag,
                fileName,
                it,
                type,
                format,
                currentTime,
                timeExpireMs,
                IOCompression.NONE,
                IOEncryption.NONE,
                size,
                width,
                height,
                stride)
        }

        return FileDataContract.IdUriPair(dbUri, fileUri)
    }

    /**
     * Deletes the data with the given id and returns the result of the deletion.
     *
     * @param context    context for queries
     * @param id         id for the data
     *
     */
    @JvmStatic
    fun deleteData(
            context: Context,
            id: Long
    ): Int {
        // The returned Int is whatever FileDataContract reports for the deletion.
        return FileDataContract.deleteData(context, id)
    }

    /**
     * Deletes the data with the given tag and returns the result of the deletion.
     *
     * @param context   context for queries
     * @param tag    tag for the data
     *
     */
    @JvmStatic
    fun deleteTagData(
            context: Context,
            tag: Long
    ): Int {
        // Deletes by tag, so every entry created with the same tag is affected.
        return FileDataContract.deleteTagData(context, tag)
    }

}
