/*
 * Base for parcelable images that carry a format, name, size and cache directory. The scalars
 * travel in the Parcel, but bufferMap is Java-serialized to a file in cacheDir whose name ends
 * with a nanoTime session id. That id is parcelled so the Parcel constructor can find the file,
 * load the map through a class allowlist and then delete it. Each written parcel can therefore be
 * read back only once. Subclasses call the super write and read first, so their own fields follow
 * these.
 */
package com.motorola.camera.background.common

import android.os.Parcel
import android.os.Parcelable
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InvalidClassException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.ObjectStreamClass

abstract class ImageBase constructor(var imageFormat: IOFormat?,
                                            var name: String?,
                                            var width: Int,
                                            var height: Int,
                                            var cacheDir: String?) : Parcelable {

    /**
     * Maps any key to a byte array; keys must be serializable for writeToParcel and of an allowed
     * class for the Parcel constructor to read them back.
     */
    var bufferMap : MutableMap<Any, ByteArray> = mutableMapOf()

    constructor(parcel: Parcel) : this(
            parcel.readParcelable<IOFormat>(IOFormat::class.java.classLoader),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()) {
        ///
        /// Get map from cache
        ///
        var cacheFileName = ""
        var sessionId = parcel.readLong()
        // Rebuilds the writer's file name from the parcelled id, e.g. cacheDir /c and id 42 give
        // /c/map-cache-file-42.
        cacheFileName = cacheDir + "/" + CACHE_FILE + "-" + sessionId.toString()
        bufferMap = mutableMapOf()
        // use closes the stream before the file is deleted; a missing file or a disallowed class
        // throws out of the constructor.
        bufferMap = openCacheStream(cacheFileName).use { it ->
            it.readObject() as MutableMap<Any, ByteArray>
        }
        ///
        /// Delete cache file
        ///
        File(cacheFileName).delete()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(imageFormat, flags)
        parcel.writeString(name)
        parcel.writeInt(width)
        parcel.writeInt(height)
        parcel.writeString(cacheDir)
        ///
        /// Save map in cache
        ///
        var sessionId = System.nanoTime()
        var cacheFileName = ""
        // A fresh nanoTime id per write gives each parcel its own cache file, which the reader
        // deletes after loading it.
        parcel.writeLong(sessionId)
        cacheFileName = cacheDir + "/" + CACHE_FILE + "-" + sessionId.toString()
        ObjectOutputStream(FileOutputStream(cacheFileName)).use { it ->
            it.writeObject((bufferMap))
        }
    }

    companion object {
        private val TAG = ImageBase::class.simpleName
        private const val CACHE_FILE = "map-cache-file"

        private fun openCacheStream(fileName: String): ObjectInputStream =
            object : ObjectInputStream(FileInputStream(fileName)) {
                override fun resolveClass(desc: ObjectStreamClass): Class<*> {
                    val type = super.resolveClass(desc)
                    // Only primitives, byte arrays, HashMap, LinkedHashMap, String, boxed Boolean
                    // and Character, java.lang numbers and enums may be deserialized; any other
                    // class stops the read with InvalidClassException.
                    val allowed = type.isPrimitive ||
                            type == ByteArray::class.java ||
                            type == java.util.HashMap::class.java ||
                            type == java.util.LinkedHashMap::class.java ||
                            type == String::class.java ||
                            type == Boolean::class.javaObjectType ||
                            type == Char::class.javaObjectType ||
                            (Number::class.java.isAssignableFrom(type) &&
                                    type.name.startsWith("java.lang.")) ||
                            Enum::class.java.isAssignableFrom(type)
                    if (!allowed) {
                        throw InvalidClassException(desc.name, "Unsupported class in cache file")
                    }
                    return type
                }
            }
    }
}
