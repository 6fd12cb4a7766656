/*
 * Saves a JPEG through ImageCaptureManager into the file uri set as the record's extra output, and
 * watches SaveImageService's listener callbacks to learn whether the save completed or failed. The
 * save helper registers the listener, queues the image, drains the service's handler looper and
 * then the main looper, and unregisters the listener, so every callback for that save has landed
 * in saved or failed before it returns. A third test runs a MuxerRunnable on the calling thread
 * and checks how a clip that never got a muxer is recorded in MotionPhotosComponent's saved map.
 */
package com.motorola.camera.saving

import android.net.Uri
import com.motorola.camera.CameraData
import com.motorola.camera.ShotType
import com.motorola.camera.fsm.camera.record.ImageCaptureRecord
import com.motorola.camera.mcf.Mcf
import com.motorola.camera.mediacodec.MuxerRunnable
import com.motorola.camera.storage.backend.ExternalUriMediaFile
import com.motorola.camera.ui.widgets.gl.MotionPhotosComponent
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import android.graphics.Bitmap
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper.shadowMainLooper

/** A captured JPEG goes through the save queue into the caller's output uri (IMAGE_CAPTURE with EXTRA_OUTPUT). */
@RunWith(RobolectricTestRunner::class)
class ImageCaptureSaveTest {
    /**
     * Collected per test instance, and JUnit makes a new instance for each test, so single() sees
     * only the current test's callbacks.
     */
    private val saved = mutableListOf<CameraData>()
    private val failed = mutableListOf<CameraData>()
    private val listener = object : SaveListener {
        override fun onSaveComplete(data: CameraData) { saved += data }
        override fun onSaveError(data: CameraData) { failed += data }
    }

    private fun save(out: File, jpeg: ByteArray): ImageCaptureRecord {
        // The file name, output uri and media file are all set on the record, since the saved data
        // is checked against the file name and the written bytes against the output uri.
        val record = ImageCaptureRecord(0, false, null, ShotType.SINGLE).apply {
            mFileName = FileName(ShotType.SINGLE, System.currentTimeMillis())
            mExtraOutput = Uri.fromFile(out)
            mMediaFile = ExternalUriMediaFile(mExtraOutput)
        }
        SaveImageService.addSaveListener(listener)
        ImageCaptureManager.saveImage(record, Mcf.ShotSlot.DEFAULT, ImageDataHolder(ByteBuffer.wrap(jpeg), 4, 2, "0", null))
        // The service's looper runs the queued save; the main looper is idled after it to run
        // anything the save posted back there.
        shadowOf(SaveImageService.LazyLoader.INSTANCE.mServiceHandler.looper).idle()
        shadowMainLooper().idle()
        SaveImageService.removeSaveListener(listener)
        return record
    }

    @Test
    fun capturedJpegIsWrittenToTheOutputUriAndReported() {
        val out = File(RuntimeEnvironment.getApplication().cacheDir, "output.jpg").apply { createNewFile() }
        // A real JPEG made by Bitmap.compress, so the file can be compared byte for byte with the
        // bytes that were handed in.
        val jpeg = ByteArrayOutputStream().also { Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()

        val record = save(out, jpeg)

        assertArrayEquals(jpeg, out.readBytes())
        assertEquals(Uri.fromFile(out), saved.single().uri)
        assertEquals(record.mFileName.name, saved.single().fileName)
    }

    @Test
    fun unwritableOutputUriIsReportedAsAFailedSave() {
        // The missing directory is never created, so the file cannot be opened; the failure must
        // reach onSaveError carrying the record's sequence id.
        val record = save(File(RuntimeEnvironment.getApplication().cacheDir, "missing/output.jpg"), byteArrayOf(1, 2, 3))

        assertTrue(saved.isEmpty())
        assertEquals(record.mSeqId.mSeqId, failed.single().sequenceId.mSeqId)
    }

    @Test
    fun motionPhotoClipWhoseMuxerWasNeverCreatedIsReportedFailed() {
        val motionPhotos = MotionPhotosComponent(null, null)
        // encodeData's IOException left the clip's job without a muxer; its thread still runs
        MuxerRunnable(motionPhotos, false).run()

        // the clip is reported, as failed: the photo is then saved without it
        assertTrue(motionPhotos.mSavedMap.containsKey("0_VIDEO"))
        // Together with containsKey this tells a clip reported with no result apart from one never
        // reported, which a get returning null alone cannot do.
        assertNull(motionPhotos.mSavedMap["0_VIDEO"])
    }
}
