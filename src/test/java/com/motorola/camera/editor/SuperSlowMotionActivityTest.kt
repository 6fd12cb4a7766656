package com.motorola.camera.editor

import android.content.Intent
import com.motorola.camera.superslowmotion.SuperSlowMotionActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The segment editor starts only with the recorded video and its extras. */
@RunWith(RobolectricTestRunner::class)
class SuperSlowMotionActivityTest {
    @Test
    fun editorRefusesALaunchWithoutTheVideo() {
        val intent = Intent(RuntimeEnvironment.getApplication(), SuperSlowMotionActivity::class.java)
            .putExtra("com.motorola.superslowmotion.intent.videoName", "VID_1.mp4")
            .putExtra("com.motorola.superslowmotion.intent.slowDownRate", 4)

        val error = assertThrows(IllegalArgumentException::class.java) {
            Robolectric.buildActivity(SuperSlowMotionActivity::class.java, intent).create()
        }
        assertEquals("Missing media file", error.message)
    }
}
