/*
 * Feeds three flat grey 40x30 YUV frames into the shared CinemagraphEngine and opens
 * CinemagraphMaskActivity on the intent the engine builds. It then checks that the trim bar's
 * thumbnails are those frames in order, and that moving the start handle restarts playback on the
 * shortened range. The frames are anonymous Image subclasses built from the plane helper. waitFor
 * drives the paused main looper while background work finishes.
 */
package com.motorola.camera.editor

import android.graphics.Color
import android.graphics.ImageFormat
import android.media.Image
import android.os.Looper
import android.util.Size
import android.view.View
import com.motorola.camera.cinemagraph.CinemagraphEngine
import com.motorola.camera.cinemagraph.CinemagraphMaskActivity
import com.motorola.camera.cinemagraph.TrimSeekBar
import com.motorola.camera.phone.StandInPhone
import com.motorola.camera3.R
import java.nio.ByteBuffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** The mask editor opens on the frames the cinemagraph capture handed to the engine, and trims them. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CinemagraphMaskActivityTest {
    /**
     * Each call to getBuffer wraps the same array, with one byte per pixel, so rowStride equals
     * the plane's width in bytes.
     */
    private fun plane(bytes: ByteArray, rowStride: Int) = object : Image.Plane() {
        override fun getRowStride() = rowStride
        override fun getPixelStride() = 1
        override fun getBuffer(): ByteBuffer = ByteBuffer.wrap(bytes)
    }

    /** A 40x30 YUV_420_888 camera frame of one grey level. */
    private fun frame(luma: Int) = object : Image() {
        override fun getFormat() = ImageFormat.YUV_420_888
        override fun getWidth() = 40
        override fun getHeight() = 30
        override fun getTimestamp() = 0L
        override fun getTransform() = 0
        override fun getScalingMode() = 0
        override fun getPlanes(): Array<Plane> {
            // Chroma is subsampled by two both ways, so it takes 20x15 = 300 bytes. 128 is the
            // neutral value, so the conversion adds no colour. The one array backs both U and V.
            val chroma = ByteArray(20 * 15) { 128.toByte() }
            return arrayOf(plane(ByteArray(40 * 30) { luma.toByte() }, 40), plane(chroma, 20), plane(chroma, 20))
        }
        override fun close() {}
    }

    /**
     * Checks the condition before each 10 ms sleep and main-looper idle and gives up after 5 s
     * without failing, so the assertions that follow are what report a timeout.
     */
    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun maskEditorOpensWithTheCapturedFramesAndTrimsThem() {
        StandInPhone.install()
        val engine = CinemagraphEngine.getInstance()
        engine.initializeEngine(Size(40, 30))
        // Luma 60, 120 and 180 become frames 0, 1 and 2, which is the order the thumbnail
        // assertion below expects.
        listOf(60, 120, 180).forEach { engine.addImage(frame(it)) }
        val activity = Robolectric.buildActivity(CinemagraphMaskActivity::class.java, engine.buildMaskIntent())
            .setup().get()
        val bar = activity.findViewById<TrimSeekBar>(R.id.cinemagraph_trim_seekbar)!!

        waitFor { bar.hasThumbnails() }
        assertEquals(listOf(60, 120, 180).map { Color.rgb(it, it, it) }, bar.thumbnails.map { it.getPixel(0, 0) })
        // with the frames shown, exit, draw and loop answer taps again
        listOf(R.id.cinemagraph_exit_button, R.id.cinemagraph_draw_button, R.id.cinemagraph_loop_type_button)
            .forEach { assertTrue(activity.findViewById<View>(it)!!.isClickable) }

        // the start handle let go on frame 1: the engine restarts on frames 1..2 and the preview plays again
        bar.setSelectionStart(1)
        waitFor { bar.isPlaying }
        assertTrue(bar.isPlaying)
        assertEquals(1, bar.selectionStartFrame)
        assertEquals(2, bar.selectionEndFrame)
    }
}
