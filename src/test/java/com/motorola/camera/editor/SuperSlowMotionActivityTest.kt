package com.motorola.camera.editor

import android.content.Intent
import android.net.Uri
import android.os.Looper
import com.motorola.camera.mcf.McfStandAloneSubjectMotion
import com.motorola.camera.storage.backend.ExternalUriMediaFile
import com.motorola.camera.superslowmotion.ProcessingStatus
import com.motorola.camera.superslowmotion.SuperSlowMotionActivity
import java.io.File
import java.nio.ByteBuffer
import java.time.Duration
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The segment editor opens the recorded 240 fps video and plays it, slowed in the segment it suggests. */
@RunWith(RobolectricTestRunner::class)
class SuperSlowMotionActivityTest {
    private fun box(type: String, vararg parts: ByteArray): ByteArray {
        val body = parts.fold(ByteArray(0)) { all, part -> all + part }
        return ByteBuffer.allocate(8 + body.size).putInt(8 + body.size).put(type.toByteArray()).put(body).array()
    }

    private fun ints(vararg values: Int) =
        ByteBuffer.allocate(4 * values.size).apply { values.forEach { putInt(it) } }.array()

    /** An MP4 holding one 16 s video track (ms time scale) of four 4 s frames of 8 bytes each. */
    private fun mp4(): ByteArray {
        val header = box("ftyp", "isom".toByteArray(), ints(0))
        val sampleEntry = box("H263", ByteArray(24) + ints(40 shl 16 or 30) + ByteArray(50))
        val tables = { chunkOffset: Int ->
            box("stbl", box("stsd", ints(0, 1), sampleEntry), box("stts", ints(0, 1, 4, 4000)),
                box("stsc", ints(0, 1, 1, 4, 1)), box("stsz", ints(0, 8, 4)), box("stco", ints(0, 1, chunkOffset)))
        }
        val moov = { chunkOffset: Int ->
            box("moov", box("mvhd", ints(0, 0, 0, 1000, 16000), ByteArray(80)),
                box("trak", box("tkhd", ints(0, 0, 0, 1, 0, 16000), ByteArray(60)),
                    box("mdia", box("mdhd", ints(0, 0, 0, 1000, 16000, 0)),
                        box("hdlr", ints(0, 0), "vide".toByteArray(), ByteArray(13)),
                        box("minf", tables(chunkOffset)))))
        }
        val offset = header.size + moov(0).size + 8
        return header + moov(offset) + box("mdat", ByteArray(32))
    }

    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10000
        while (!condition() && System.currentTimeMillis() < deadline) {
            Thread.sleep(5)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        }
    }

    @Test
    fun editorOpensTheRecordingAndPlaysItsSegment() {
        val app = RuntimeEnvironment.getApplication()
        val video = File(app.cacheDir, "VID_1.mp4").apply { writeBytes(mp4()) }
        val intent = Intent(app, SuperSlowMotionActivity::class.java)
            .putExtra(SuperSlowMotionActivity.EXTRA_MEDIA_FILE,
                ExternalUriMediaFile(Uri.fromFile(video)).apply { finish() }.toMemento())
            .putExtra(SuperSlowMotionActivity.EXTRA_VIDEO_NAME, "VID_1.mp4")
            .putExtra(SuperSlowMotionActivity.EXTRA_VIDEO_DATE, 1L)
            .putExtra(SuperSlowMotionActivity.EXTRA_TARGET_VIDEO_DATE, 2L)
            .putExtra(SuperSlowMotionActivity.EXTRA_VIDEO_FRAME_RATE, 240)
            .putExtra(SuperSlowMotionActivity.EXTRA_SLOW_DOWN_RATE, 4)
        val screen = Robolectric.buildActivity(SuperSlowMotionActivity::class.java, intent).setup()
        val activity = screen.get()
        val model = activity.viewModel

        waitFor { model.processingStatus.value == ProcessingStatus.IDLE }
        // 16 s played at 240/30 = 8x is a 2 s recording; no motion found, so the segment is its middle third
        assertEquals(2000, model.duration.value)
        assertArrayEquals(intArrayOf(667, 1333), model.selectedRange.value)

        // real time (8x) outside the segment, its 240 fps frames at 30 fps (1x) inside it
        val player = model.superSlowMotionController.exoPlayer
        assertEquals(8f, player.playbackParameters.speed)
        activity.viewBinding.superSlowMotionPlayPauseButton.performClick()
        // the player's speed message reaches the main looper a little after its position
        waitFor { player.currentPosition >= 667 * 8 && player.playbackParameters.speed == 1f }
        assertTrue(player.isPlaying)
        assertEquals(1f, player.playbackParameters.speed)
        // closed, so that it lets go of the media volumes it follows
        screen.pause().stop().destroy()
    }

    @Test
    fun suggestedSegmentSpansNoMoreThanItsDuration() {
        // frames every 100 ms over 1 s, the subject moving in those from 400 to 600 ms
        val frames = McfStandAloneSubjectMotion.sImagesInfo
        frames.clear()
        for (i in 0..10) frames.add(McfStandAloneSubjectMotion.ImageInfo(if (i in 4..6) 1f else 0f, i * 100_000_000L))

        val window = McfStandAloneSubjectMotion.getSuggestedWindow(250, 1000)
        frames.clear()

        // three frames fit in 250 ms: the segment is the moving ones and ends at the last of them
        assertEquals(400, window.first)
        assertEquals(600, window.second)
    }
}
