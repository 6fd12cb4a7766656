/*
 * Suspend helpers for capture and rendering: live boundary detection, which reads its input from a
 * LiveEdgeDetector and writes back whether corners were found, plus replacing a rendition's file,
 * writing UTF-8 text, extracting a background bitmap with the smart eraser, and dumping raw bitmap
 * pixels behind a three-int header. The class has no fields, so calls share state only through the
 * objects passed in.
 */
package app.pdf

import android.graphics.Bitmap
import android.os.SystemClock
import android.util.Log
import app.annot.AnnotRenderer
import app.annot.ResultCode
import app.render.ImageRendition
import com.adobe.magic_clean.CameraCleanLiveEdgeDetectionAndroidShim
import com.adobe.magic_clean.CameraCleanUtils
import com.adobe.magic_clean.SmartEraserAndroidShim
import java.io.File
import java.io.FileOutputStream
import java.io.RandomAccessFile
import java.nio.channels.ClosedByInterruptException
import java.nio.channels.FileChannel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import kotlin.text.Charsets

class RenditionRequest {

    /** Runs live boundary detection on the detector's current frame; returns the output only when corners were found. */
    suspend fun detectLive(
        scope: CoroutineScope,
        detector: LiveEdgeDetector,
    ): CameraCleanLiveEdgeDetectionAndroidShim.CCameraCleanLiveBoundaryOutput? {
        SystemClock.elapsedRealtime()
        var output: CameraCleanLiveEdgeDetectionAndroidShim.CCameraCleanLiveBoundaryOutput? = null

        // When the scope is already cancelled, nothing runs and null is returned, leaving the
        // detector's hit flag and counter untouched.
        if (scope.isActive) {
            // Raise priority while the native detector runs, then drop back to normal.
            Thread.currentThread().priority = Thread.MAX_PRIORITY

            // Every input value comes from fields the caller stored on the detector just before
            // this call.
            val input = CameraCleanLiveEdgeDetectionAndroidShim.CCameraCleanLiveBoundaryInput(
                detector.buffer, detector.width, detector.height, detector.rotation,
                false,
                detector.ready,
                detector.docTypeName,
                detector.scale.toDouble(),
                detector.docSelectorType,
            )

            val shim = detector.shim
            // With no frame buffer or no native shim, the detector state stays as it was and the
            // result stays null.
            if (detector.buffer != null && shim != null) {
                val boundaryOutput = CameraCleanLiveEdgeDetectionAndroidShim.CCameraCleanLiveBoundaryOutput()
                SystemClock.elapsedRealtime()
                var hit = false
                // A thrown exception is logged and counts as a miss, since hit stays false.
                try { hit = shim.getLiveCornersGray(input, boundaryOutput) } catch (e: Exception) { Log.e("a.j", "CameraCleanLiveEdgeDetectionAndroidShim.getLiveCornersGray threw exception", e) }
                detector.hasResult = hit
                SystemClock.elapsedRealtime()
                // lastTimestamp counts consecutive frames with corners: three hits in a row give
                // 3, and the next miss resets it to 0.
                if (detector.hasResult) {
                    detector.lastTimestamp++
                    output = boundaryOutput
                } else {
                    detector.lastTimestamp = 0L
                }
            }
            Thread.currentThread().priority = Thread.NORM_PRIORITY
        }

        SystemClock.elapsedRealtime()
        return output
    }

    /** Deletes the rendition's previous file, then assigns the new one. */
    suspend fun deleteFile(rendition: ImageRendition, file: File) {
        try {
            // If there is no previous file or it is no longer on disk, the delete is skipped; a
            // failed delete is logged and the new file is still assigned.
            val old = rendition.mFile2
            if (old != null && old.exists()) old.delete()
        } catch (e: Exception) {
            val s = Log.getStackTraceString(e)
            if (ImageRendition.TAG != null && s != null) Log.e(ImageRendition.TAG, s)
        }
        rendition.setFile(file)
    }

    /** Writes the built text to the file as UTF-8. */
    suspend fun writeText(file: File?, sb: StringBuilder?) {
        if (file != null && sb != null) {
            try {
                // FileOutputStream truncates existing content, and use closes the stream even if
                // the write fails; a null file or builder writes nothing.
                val os = FileOutputStream(file)
                os.use { it.write(sb.toString().toByteArray(Charsets.UTF_8)) }
            } catch (e: Exception) {
                val s = Log.getStackTraceString(e)
                if (s != null) Log.e("c.k", s)
            }
        }
    }

    /** Runs the smart eraser on the bitmap and returns its background bitmap on success. */
    suspend fun eraseBackground(
        bitmap: Bitmap,
        renderer: AnnotRenderer,
    ): Bitmap? {
        var out: Bitmap? = null
        try {
            // A fresh eraser is created on each call, and any result other than success yields
            // null.
            val eraser = SmartEraserAndroidShim()
            val input = CameraCleanUtils.EraserInput(bitmap)
            input.mEnableBetaFeatures = false
            val eraserOutput = CameraCleanUtils.EraserOutput()
            val result = eraser.Initialize(input, eraserOutput)
            if (result == CameraCleanUtils.CameraResult.kCameraResultSuccess) {
                out = eraserOutput.mBackgroundBmp
            }
        } catch (e: Error) {
            // Only Errors are caught and reported here; exceptions thrown by the eraser reach the
            // caller.
            CaptureTimings.reportError(e, "b")
        }
        return out
    }

    /** Writes width, height and config ordinal, then the pixels through a mapped region of the file. */
    suspend fun writeBitmap(file: File, bitmap: Bitmap): ResultCode {
        var code = ResultCode.kFailure
        try {
            // Mode rw creates a missing file without truncating it; a bitmap with no config throws
            // at the !! and ends as kFailure.
            RandomAccessFile(file, "rw").use { raf ->
                val width = bitmap.width
                val height = bitmap.height
                val pixelFormat = bitmap.config!!.ordinal
                raf.writeInt(width)
                raf.writeInt(height)
                raf.writeInt(pixelFormat)
                val offset = raf.filePointer
                // The header is three ints, so the pixels start at offset 12; a 100 by 50 bitmap
                // maps 100*50*4 = 20000 bytes there.
                val bytes = (width * height * 4).toLong()
                val map = raf.channel.map(FileChannel.MapMode.READ_WRITE, offset, bytes)
                bitmap.copyPixelsToBuffer(map)
                code = ResultCode.kSuccess
            }
        } catch (e: ClosedByInterruptException) {
            // An interrupt during channel work closes the channel and gives kInterrupted; any
            // other exception is logged and leaves kFailure.
            code = ResultCode.kInterrupted
        } catch (e: Exception) {
            val s = Log.getStackTraceString(e)
            if (s != null) Log.e("f.Q", s)
        }
        return code
    }
}
