/*
 * Turns one raw preview frame into a JPEG file, as a Runnable. run copies the buffer into a bitmap
 * of the frame size, mirrors it vertically and then rotates it with one matrix, draws that into a
 * second bitmap, and compresses the result at quality 100 into the dump folder.
 */
package com.motorola.camera

import android.graphics.Bitmap
import android.graphics.Matrix
import android.util.Log
import android.util.Size
import com.motorola.camera.storage.StorageUtils
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.nio.Buffer

/**
 * Writes one preview frame dumped by [handler] as a JPEG in the "PreviewSnapshot" dump folder.
 * The frame holds RGBA pixels read from GL, bottom row first, so it is flipped before it is turned
 * to [orientation]. The file is named by the frame time followed by [name].
 */
class CameraKpiPreviewSnapshotWriter(
    private val handler: CameraKpiPreviewSnapshotHandler,
    private val frame: Buffer,
    private val size: Size,
    private val orientation: Int,
    private val frameMillis: Long,
    private val name: String
) : Runnable {
    override fun run() {
        // With no dump folder the frame is dropped before any bitmap is allocated.
        val dumpDir = StorageUtils.getDumpDirectoryForFeature("PreviewSnapshot") ?: return
        val pixels = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888)
        // rewind sets the buffer position back to 0, so the copy starts at the first pixel even if
        // the buffer was read before.
        frame.rewind()
        pixels.copyPixelsFromBuffer(frame)
        val matrix = Matrix()
        matrix.postScale(1f, -1f)
        matrix.postRotate(orientation.toFloat())
        // For orientation 90, a 640x480 frame comes out 480x640, because the rotation swaps the
        // axes.
        val image = Bitmap.createBitmap(pixels, 0, 0, size.width, size.height, matrix, true)
        val file = File(dumpDir, "$frameMillis$name.jpg")
        try {
            FileOutputStream(file).use { image.compress(Bitmap.CompressFormat.JPEG, 100, it) }
        } catch (e: IOException) {
            Log.e("CameraKpiPreviewSnapshot", "write failed", e)
        } finally {
            pixels.recycle()
            image.recycle()
        }
    }
}
