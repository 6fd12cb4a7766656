@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.motorola.camera.background.common

import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import androidx.annotation.Keep
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.ByteArrayOutputStream

@Keep
class ImageNV12 : ImageBase {

    var nv12: IOFile? = null
    var cStride = 0
    var lStride = 0

    /**
     * Luma and chroma are joined into one cache file, luma first, so a 16-byte luma and 8-byte
     * chroma plane give a 24-byte file with chroma from offset 16.
     */
    constructor(
        width: Int,
        height: Int,
        lStride: Int,
        lumaY: ByteArray,
        cStride: Int,
        chromaUV: ByteArray,
        cacheDir: String
    ) : super(IOFormat.NV12, "NV12", width, height, cacheDir) {
        this.lStride = lStride
        this.cStride = cStride
        // The nanoTime suffix keeps names apart when several images are cached in the same
        // directory.
        val cacheFile = "$cacheDir/$NV12_PREFIX-${System.nanoTime()}.nv12"
        Log.d(TAG, "caching NV12 file: $cacheFile")
        // copyOf pads with zeros up to the full size, and the chroma bytes then overwrite that
        // tail.
        val blob = lumaY.copyOf(lumaY.size + chromaUV.size)
        System.arraycopy(chromaUV, 0, blob, lumaY.size, chromaUV.size)
        Log.d(TAG,
            "writing NV12 luma size=${lumaY.size}, chroma=${chromaUV.size}, total=${blob.size}"
        )
        File(cacheFile).writeBytes(blob)
        nv12 = IOFile(IOCompression.NONE, IOEncryption.NONE, cacheFile)
    }

    /**
     * Fields must be read in the same order writeToParcel writes them: file, then luma stride,
     * then chroma stride.
     */
    constructor(parcel: Parcel) : super(parcel) {
        nv12 = parcel.readParcelable<IOFile?>(IOFile::class.java.classLoader)
        lStride = parcel.readInt()
        cStride = parcel.readInt()
    }

    fun deleteAllFiles() {
        deleteNV12File()
    }

    /**
     * Clearing nv12 even when there is no path means getNV12Blob returns null afterwards.
     */
    fun deleteNV12File() {
        if (nv12?.path != null) {
            File(nv12?.path!!).delete()
        }
        nv12 = null
    }

    override fun describeContents() = 0

    /**
     * Returns null when no file is cached, and otherwise the whole file contents. The result may
     * be shorter or longer than the reported file length if the file changed while being read.
     */
    @Throws(IOException::class)
    fun getNV12Blob() : ByteArray? {
        var result: ByteArray? = null
        if (nv12?.path != null) {
            Log.d(TAG, "un-caching NV12 file: ${nv12?.path}")
            val file = File(nv12?.path!!)
            result = FileInputStream(file).use { fis ->
                val length = file.length()
                // A ByteArray cannot index past Int.MAX_VALUE, so larger files are refused before
                // allocating.
                if (length > Int.MAX_VALUE) {
                    // File is too large
                    throw OutOfMemoryError("File $file is too big ($length bytes) to fit in memory.")
                }
                // Note that file.length() returns 0 for special files like /proc/mounts, /sys/devices/*, etc.
                val initialBufferSize = length.toInt()
                // Create a buffer that has the specified size.
                var buffer = ByteArray(initialBufferSize)
                // Read data from the file into the buffer.
                var offset = 0
                // A single read may return fewer bytes than asked, so keep reading until the
                // buffer is full or the stream ends.
                var bytesToRead = initialBufferSize
                while (bytesToRead > 0) {
                    val read = fis.read(buffer, offset, bytesToRead)
                    // We've reached the end of the file, or the file is actually a special file
                    // whose length is reported as 0.
                    if (read < 0) {
                        break
                    }
                    offset += read
                    bytesToRead -= read
                }
                if (bytesToRead > 0) {
                    // Buffer is not full. Resize it.
                    buffer = buffer.copyOf(offset)
                } else {
                    // Buffer is full. Call read() once to see if there is more to read
                    val next = fis.read()
                    // One extra byte past the expected length means the file grew, so the
                    // remainder is collected separately.
                    if (next != -1) {
                        // Apparently the file has grown.
                        val helperOStream = ByteArrayOutputStream()
                        // Fill helperOStream with the byte that we've just read.
                        helperOStream.write(next)
                        // Copy the rest of in into helperOStream.
                        fis.copyTo(helperOStream)
                        val newBufferSize = initialBufferSize + helperOStream.size()
                        // The sum wraps negative when it passes Int.MAX_VALUE.
                        if (newBufferSize < 0) {
                            throw OutOfMemoryError("File $file is too big to fit in memory.")
                        }
                        val newBuffer =
                            helperOStream.toByteArray()
                        // Create a new buffer that exactly has enough room for buffer + newBuffer
                        val combinedBuffer = buffer.copyOf(newBufferSize)
                        // Add newBuffer to combinedBuffer
                        System.arraycopy(
                            newBuffer,
                            0,
                            combinedBuffer,
                            buffer.size,
                            newBufferSize - buffer.size
                        )
                        buffer = combinedBuffer
                    }
                }
                buffer
            }
            Log.d(TAG, "un-cached NV12 file: size=${result.size}")
        }
        return result
    }

    /**
     * Writes the stride fields after the superclass fields, matching the read order of the Parcel
     * constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeParcelable(nv12, flags)
        parcel.writeInt(lStride)
        parcel.writeInt(cStride)
    }

    companion object {
        private val TAG = ImageNV12::class.simpleName
        private const val NV12_PREFIX = "nv12-cache"
        @JvmField
        val CREATOR = object : Parcelable.Creator<ImageNV12> {
            override fun createFromParcel(parcel: Parcel) = ImageNV12(parcel)
            override fun newArray(size: Int) = arrayOfNulls<ImageNV12>(size)
        }
    }
}
