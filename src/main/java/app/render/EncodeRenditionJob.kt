/*
 * Writes a bitmap to disk as a JPEG for a rendition that is already encoded, and records the
 * outcome on that rendition. A run clears the rendition's filter on the IO context, asks
 * CaptureTimings for an output file, and compresses at the rendition's quality. Only on success
 * does it store the file and the bitmap's dimensions; every failure path leaves width and height
 * at zero.
 */
package app.render

import android.graphics.Bitmap
import android.util.Log

import java.io.FileOutputStream

import app.annot.DrawUtils
import app.pdf.CaptureTimings

import kotlinx.coroutines.CoroutineScope

internal class EncodeRenditionJob(private val rendition: ImageRendition, private val bitmap: Bitmap?, private val recycle: Boolean) {
    suspend operator fun invoke(scope: CoroutineScope) {
        var result = false
        // A rendition that is not encoded is only logged and left unchanged.
        if (!rendition.encoded) ImageRendition.TAG?.let { Log.e(it, "ImageRendition.updateEncoded encountered unencoded instance") } else {
            DrawUtils.withIoContext { rendition.clearFilter() }
            // A null bitmap zeroes the dimensions but leaves the stored file as it was.
            if (null==bitmap) {
                ImageRendition.TAG?.let { Log.e(it, "ImageRendition.updateEncoded encountered bogus bitmap") }
                rendition.setWidth(0)
                rendition.setHeight(0)
            } else {
                val file = CaptureTimings.outputFile(rendition.encoded)
                if (file == null) {
                    ImageRendition.TAG?.let { Log.e(it, "ImageRendition.updateEncoded invalid output file") }
                    rendition.setWidth(0)
                    rendition.setHeight(0)
                } else {
                    var encodeStream: FileOutputStream? = null
                    try {
                        encodeStream = FileOutputStream(file)
                        result = bitmap.compress(Bitmap.CompressFormat.JPEG, rendition.getQuality(), encodeStream)
                        // On success the stream is flushed, closed and set to null, so the cleanup
                        // close below is skipped.
                        if (result) {
                            encodeStream.flush()
                            encodeStream.close()
                            encodeStream = null
                        }
                    } catch (e: Exception) {
                        Log.e("f.y", "compress exception: ", e)
                    } catch (e: OutOfMemoryError) {
                        Log.e("f.y", "compress OutOfMemoryError: ", e)
                    }
                    // The stream is still open here only if compress returned false or threw;
                    // errors from this close are logged and ignored.
                    if (encodeStream != null) {
                        try {
                            encodeStream.close()
                        } catch (e2: Exception) {
                            Log.e("f.y", "encodeStream.close error:", e2)
                        }
                    }
                    if (result) {
                        rendition.setFile(file)
                        rendition.setWidth(bitmap.getWidth())
                        rendition.setHeight(bitmap.getHeight())
                    } else {
                        // After a failed or thrown compress, the file is cleared so the rendition
                        // points at no output.
                        rendition.setFile(null)
                        rendition.setWidth(0)
                        rendition.setHeight(0)
                    }
                }
            }
        }
    }
}
