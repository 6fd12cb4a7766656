/*
 * JPEG image whose full picture and thumbnail bytes live in cache files rather than in the Parcel.
 * The byte constructor Java-serializes both arrays into cacheDir under one nanoTime session id and
 * records each path in an IOFile. The Parcel carries only these IOFile records and the thumbnail
 * size, after the ImageBase fields. getJpegBlob and getJpegThumbnailBlob read the arrays back. The
 * files stay on disk until a delete method removes them and nulls the matching field.
 */
package com.motorola.camera.background.common

import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import androidx.annotation.Keep
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InvalidClassException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.ObjectStreamClass

@Keep
class ImageJpeg : ImageBase {
    /**
     * Each IOFile points at a cache file; null means there is no file or it was already deleted.
     */
    var jpeg: IOFile? = null
    var thumbWidth: Int = 0
    var thumbHeight: Int = 0
    var jpegThumbnail: IOFile? = null
    var app1Exif: IOFile? = null
    var app1Makernotes: IOFile? = null
    var app6Blob: IOFile? = null

    @Throws(IOException::class)
    constructor(width: Int,
                height: Int,
                jpegBlob: ByteArray,
                thumbWidth: Int,
                thumbHeight: Int,
                jpegThumbnailBlob: ByteArray,
                app1Exif: IOFile?,
                app1Makernotes: IOFile?,
                app6Blob: IOFile?,
                cacheDir: String?)
            : super(IOFormat.JPEG, "JPEG", width, height, cacheDir) {
        this.app1Exif = app1Exif
        this.app1Makernotes = app1Makernotes
        this.app6Blob = app6Blob
        this.thumbWidth = thumbWidth
        this.thumbHeight = thumbHeight

        ///
        /// Cache JPEG
        ///
        val sessionId = System.nanoTime().toString()
        // Both files share one id, e.g. id 7 gives jpeg-cache-7.jpg and jpeg-thumbnail-cache-7.jpg
        // under cacheDir.
        var fileName = cacheDir + "/" + JPEG_PREFIX + "-" + sessionId + ".jpg"
        Log.d(TAG, "caching JPEG file: $fileName")
        // The file holds a serialized byte[] object, not raw JPEG bytes, so it must be read back
        // through an ObjectInputStream, as getJpegBlob does, despite the .jpg suffix.
        ObjectOutputStream(FileOutputStream(fileName)).use { it ->
            Log.d(TAG, "writing JPEG, size=" + jpegBlob.size)
            it.writeObject((jpegBlob))
            it.flush()
            it.close()
        }
        jpeg = IOFile(IOCompression.NONE, IOEncryption.NONE, fileName)

        ///
        /// Cache JPEG Thumbnail
        ///
        fileName = cacheDir + "/" + JPEG_THUMBNAIL_PREFIX + "-" + sessionId + ".jpg"
        Log.d(TAG, "caching JPEG thumbnail file: $fileName")
        ObjectOutputStream(FileOutputStream(fileName)).use { it ->
            Log.d(TAG, "writing JPEG thumbnail, size=" + jpegThumbnailBlob.size)
            it.writeObject((jpegThumbnailBlob))
        }
        jpegThumbnail = IOFile(IOCompression.NONE, IOEncryption.NONE, fileName)
    }

    constructor(parcel: Parcel) : super(parcel) {
        // Reads in exactly the order writeToParcel writes, after ImageBase has consumed its own
        // fields and the map cache file.
        jpeg =
            parcel.readParcelable<IOFile>(IOFile::class.java.classLoader)
        thumbWidth = parcel.readInt()
        thumbHeight = parcel.readInt()
        jpegThumbnail =
            parcel.readParcelable<IOFile>(IOFile::class.java.classLoader)
        app1Exif =
            parcel.readParcelable<IOFile>(IOFile::class.java.classLoader)
        app1Makernotes =
            parcel.readParcelable<IOFile>(IOFile::class.java.classLoader)
        app6Blob =
            parcel.readParcelable<IOFile>(IOFile::class.java.classLoader)
    }

    /**
     * Writes the ImageBase fields and a new map cache file first, then this class's paths and
     * thumbnail size.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeParcelable(jpeg, flags)
        parcel.writeInt(thumbWidth)
        parcel.writeInt(thumbHeight)
        parcel.writeParcelable(jpegThumbnail, flags)
        parcel.writeParcelable(app1Exif, flags)
        parcel.writeParcelable(app1Makernotes, flags)
        parcel.writeParcelable(app6Blob, flags)
    }

    override fun describeContents() = 0

    @Throws(IOException::class, ClassNotFoundException::class)
    fun getJpegBlob(): ByteArray? {
        var blob: ByteArray? = null
        // Returns null when no path is set, e.g. after deleteJpegFile; otherwise it reads the
        // whole array, and a missing file throws IOException.
        if (jpeg?.path != null) {
            Log.d(TAG, "un-caching JPEG file: ${jpeg?.path}")
            blob = openBlobStream(jpeg?.path).use { it ->
                it.readObject() as ByteArray
            }
        }
        return blob
    }

    @Throws(IOException::class, ClassNotFoundException::class)
    fun getJpegThumbnailBlob(): ByteArray? {
        var blob: ByteArray? = null
        // Works like getJpegBlob, but for the thumbnail file.
        if (jpegThumbnail?.path != null) {
            Log.d(TAG, "un-caching JPEG thumbnail file: ${jpegThumbnail?.path}")
            blob = openBlobStream(jpegThumbnail?.path).use { it ->
                it.readObject() as ByteArray
            }
        }
        return blob
    }

    fun deleteJpegFile() {
        if (jpeg?.path != null) {
            // File.delete's boolean result is not checked; the field is cleared either way.
            File(jpeg?.path).delete()
        }
        jpeg = null
    }

    fun deleteApp1ExifFile() {
        if (app1Exif?.path != null) {
            File(app1Exif?.path).delete()
        }
        app1Exif = null
    }

    fun deleteApp1MakernotesFile() {
        if (app1Makernotes?.path != null) {
            File(app1Makernotes?.path).delete()
        }
        app1Makernotes = null
    }

    fun deleteApp6BlobFile() {
        if (app6Blob?.path != null) {
            File(app6Blob?.path).delete()
        }
        app6Blob = null
    }

    fun deleteJpegThumbnailFile() {
        if (jpegThumbnail?.path != null) {
            File(jpegThumbnail?.path).delete()
        }
        jpegThumbnail = null
    }


    /**
     * Removes the five IOFile-backed files in turn and clears each field; a field without a path
     * is just set to null.
     */
    fun deleteAllFiles() {
        deleteJpegFile()
        deleteJpegThumbnailFile()
        deleteApp1ExifFile()
        deleteApp1MakernotesFile()
        deleteApp6BlobFile()
    }

    companion object CREATOR : Parcelable.Creator<ImageJpeg> {
        private val TAG = ImageJpeg::class.simpleName
        private const val JPEG_PREFIX = "jpeg-cache"
        private const val JPEG_THUMBNAIL_PREFIX = "jpeg-thumbnail-cache"

        private fun openBlobStream(fileName: String?): ObjectInputStream =
            object : ObjectInputStream(FileInputStream(fileName)) {
                // Accepts only byte[], so a cache file can yield nothing but the blob array; any
                // other class throws InvalidClassException.
                override fun resolveClass(desc: ObjectStreamClass): Class<*> {
                    val type = super.resolveClass(desc)
                    if (type != ByteArray::class.java) {
                        throw InvalidClassException(desc.name, "Unsupported class in cache file")
                    }
                    return type
                }
            }

        /**
         * Delegates to the Parcel constructor, which also loads and deletes the ImageBase map
         * cache file.
         */
        override fun createFromParcel(parcel: Parcel): ImageJpeg {
            return ImageJpeg(parcel)
        }

        override fun newArray(size: Int): Array<ImageJpeg?> {
            return arrayOfNulls(size)
        }
    }
}
