package com.motorola.camera.editor

import android.content.Intent
import com.motorola.camera.cinemagraph.CinemagraphMaskActivity
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The mask editor works on the frames held by the native cinemagraph engine; without them it closes. */
@RunWith(RobolectricTestRunner::class)
class CinemagraphMaskActivityTest {
    @Test
    fun maskEditorClosesWithoutCapturedFrames() {
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(app, CinemagraphMaskActivity::class.java)
            .putExtra("com.motorola.cinemagraph.intent.width", 640)
            .putExtra("com.motorola.cinemagraph.intent.height", 480)
            .putExtra("com.motorola.cinemagraph.intent.frameCount", 10)
        // A finish in onCreate goes straight to onDestroy, so only create runs
        val activity = Robolectric.buildActivity(CinemagraphMaskActivity::class.java, intent).create().get()

        assertTrue(activity.isFinishing)
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
