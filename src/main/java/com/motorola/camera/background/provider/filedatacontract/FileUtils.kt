/*
 * Helpers for the app-private cache folders under filesDir and for reading a content URI fully
 * into memory.
 */
package com.motorola.camera.background.provider.filedatacontract

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.util.Log
import java.io.File
import java.io.FileNotFoundException

class FileUtils {
    companion object {
        /**
         * Resolves to the companion object's class name, "Companion".
         */
        val TAG: String = Companion::class.java.simpleName

        fun getBasePathFile(context: Context) = File(context.filesDir, "BGCache")

        fun getSplashPathFile(context: Context) = File(context.filesDir, "SplashCache")

        /**
         * Only the BGCache folder is created here; mkdirs also creates any missing parents.
         */
        fun createBaseDir(context: Context) {
            val path = getBasePathFile(context)
            if (!path.exists())
                path.mkdirs()
        }

        /**
         * Returns null if the resolver yields no stream or throws FileNotFoundException; use
         * closes the stream after reading.
         */
        fun extractBufferFromContentUri(contentResolver: ContentResolver, uri: Uri): ByteArray? {
            try {
                contentResolver.openInputStream(uri)?.use { inputStream ->
                    return inputStream.readBytes()
                }
            } catch (fileNotFound: FileNotFoundException) {
                Log.e(TAG, "File not found, uri: $uri")
            }

            return null
        }
    }
}
