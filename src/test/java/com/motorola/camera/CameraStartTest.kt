/*
 * Builds the launcher activity through its full Robolectric lifecycle, then checks that it
 * finishes itself and shows the unsupported-device toast.
 */
package com.motorola.camera

import com.motorola.camera3.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** The launcher activity starts in CameraApp; a device without the camera's system feature is refused. */
@RunWith(RobolectricTestRunner::class)
class CameraStartTest {
    @Test
    fun launcherActivityRefusesDeviceWithoutCameraFeature() {
        // setup() runs create, start and resume, so any refusal made in those callbacks has
        // already happened when get() returns.
        val activity = Robolectric.buildActivity(Camera::class.java).setup().get()

        assertTrue(activity.isFinishing)
        // The toast is compared against the resource string rather than a literal, so the check
        // still holds if that text changes.
        assertEquals(activity.getString(R.string.dialog_device_not_supported), ShadowToast.getTextOfLatestToast())
    }
}
