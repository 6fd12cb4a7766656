/*
 * Reads bitmaps stored as a 12-byte header of width, height and a config code, followed by raw
 * pixel bytes. readSize reads only the first two ints to get the dimensions. loadBitmap maps the
 * pixel region read-only and copies it into a new Bitmap. Both return null instead of throwing on
 * failure, except that loadBitmap rethrows coroutine cancellation.
 */
package app.annot

import android.graphics.Bitmap
import android.util.Log
import android.util.Size
import java.io.File
import java.io.RandomAccessFile
import java.nio.channels.ClosedByInterruptException
import java.nio.channels.FileChannel
import java.util.concurrent.CancellationException

object BitmapFileLoader {
    /**
     * Returns null if the file cannot be opened or holds fewer than eight bytes, since any
     * Exception or Error is caught and logged.
     */
    suspend fun readSize(file: File): Size? {
        var size: Size? = null
        try {
            RandomAccessFile(file, "r").use { raf ->
                val w = raf.readInt()
                val h = raf.readInt()
                size = Size(w, h)
            }
        }
        catch (e: Exception) {
            Log.getStackTraceString(e)?.let { Log.e("f.Q", it) }
        }
        catch(e: Error) {
            Log.getStackTraceString(e)?.let { Log.e("f.Q", it) }
        }
        return size
    }

    suspend fun loadBitmap(file: File): Bitmap? {
        var img: Bitmap? = null

        try {
            RandomAccessFile(file, "r").use { raf ->
                // read width
                val w = raf.readInt()
                // read height
                val h = raf.readInt()
                // read config
                val c = when (raf.readInt()) {
                    0 -> Bitmap.Config.ALPHA_8
                    1 -> Bitmap.Config.RGB_565
                    2 -> Bitmap.Config.ARGB_4444
                    3 -> Bitmap.Config.ARGB_8888
                    else -> null
                } ?: return null
                // read pixel data
                val buf = raf.channel.map(FileChannel.MapMode.READ_ONLY, raf.filePointer, (w * h * 4).toLong())
                img = Bitmap.createBitmap(w, h, c)
                img?.copyPixelsFromBuffer(buf)
            }
        }
        catch (exception: ClosedByInterruptException) {
            // keep whatever bitmap has been loaded so far
        }
        catch (e: Exception) {
            img?.recycle()
            // Any partly built bitmap is recycled first; cancellation then propagates, while other
            // exceptions are logged and yield null.
            if (e is CancellationException) throw e
            Log.getStackTraceString(e)?.let { Log.e("f.Q", it) }
            return null
        }
        catch(e: Error) {
            Log.getStackTraceString(e)?.let { Log.e("f.Q", it) }
            img?.recycle()
            System.gc()
            return null
        }
        return img
    }
}
