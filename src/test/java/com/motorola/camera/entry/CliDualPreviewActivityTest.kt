/*
 * Opens CliDualPreviewActivity, broadcasts ACTION_SCREEN_OFF and checks that the activity is
 * finishing once the main looper has delivered the broadcast.
 */
package com.motorola.camera.entry

import android.content.Intent
import com.motorola.camera.CliDualPreviewActivity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper.shadowMainLooper

/** The CLI dual preview closes when the screen goes off. */
@RunWith(RobolectricTestRunner::class)
class CliDualPreviewActivityTest {
    @Test
    fun screenOffFinishesTheActivity() {
        val app = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(CliDualPreviewActivity::class.java,
            Intent(app, CliDualPreviewActivity::class.java)).setup().get()
        assertFalse(activity.isFinishing)

        // The receiver runs only when the paused main looper is idled. Finishing is asserted false
        // beforehand, so the change can be traced to the broadcast.
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
        shadowMainLooper().idle()

        assertTrue(activity.isFinishing)
    }
}
