/*
 * Starts the Camera launcher activity on StandInPhone and follows one camera lifecycle. The screen
 * must reach PHOTO_IDLE_KEY with camera 0 open and a preview request sent. It must release the
 * camera when paused and stopped, reopen it and return to idle after restart and resume, and
 * release it again once finished and destroyed. Open cameras are read from Robolectric's
 * ShadowCameraManager. Uncaught exceptions from any thread are gathered and must be empty at the
 * end.
 */
package com.motorola.camera.phone

import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.impl.CameraDeviceImpl
import android.view.View
import com.motorola.camera.Camera
import com.motorola.camera.fsm.camera.states.modes.PhotoStates
import com.motorola.camera.ui.widgets.gl.PreviewSurfaceView
import com.motorola.camera3.R
import java.util.Collections
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowCameraManager
import org.robolectric.util.ReflectionHelpers

/** The launcher activity on the stand-in phone: the camera screen opens the back camera and reaches its idle state. */
@RunWith(RobolectricTestRunner::class)
class CameraScreenStartTest {
    @Test
    fun cameraScreenStartsClosesOnPauseReopensOnResumeAndClosesAtFinish() {
        val errors = Collections.synchronizedList(ArrayList<Throwable>())
        // Installed before start-up, so a failure on a background thread, which would not fail the
        // test by itself, shows up in the last assertion.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> errors += e }
        val controller = StandInPhone.startCamera()
        val camera = controller.get()

        println("Camera screen: state ${state(camera)}, open cameras ${openCameras()}")
        assertFalse(camera.isFinishing)
        assertTrue(camera.findViewById<View>(R.id.preview_surface) is PreviewSurfaceView)
        assertEquals(PhotoStates.PHOTO_IDLE_KEY, state(camera))
        assertEquals(listOf("0"), openCameras())
        // At least one request the session received must carry the preview capture intent, showing
        // that the preview stream was started.
        assertTrue(StandInCaptureSession.REQUESTS.any { it.get(CaptureRequest.CONTROL_CAPTURE_INTENT) == CaptureRequest.CONTROL_CAPTURE_INTENT_PREVIEW })
        for (id in intArrayOf(R.id.modes_menu, R.id.capture_bar_camera_switch, R.id.capture_bar_gallery, R.id.capture_bar_shutter_button)) {
            // The resource entry name is the failure message, so a failure names the view that is
            // not shown.
            assertTrue(camera.resources.getResourceEntryName(id), camera.findViewById<View>(id)!!.isShown)
        }

        controller.pause().stop()
        // Each open-camera check comes after StandInPhone.pump(), so work queued by pause() and
        // stop() can run first.
        StandInPhone.pump()
        assertEquals(emptyList<String>(), openCameras())

        controller.restart().resume()
        // The preview surface is shown again before pumping; only then must the screen be back in
        // PHOTO_IDLE_KEY with camera 0 open.
        StandInPhone.showPreviewSurface(camera)
        StandInPhone.pump(40)
        assertEquals(PhotoStates.PHOTO_IDLE_KEY, state(camera))
        assertEquals(listOf("0"), openCameras())
        controller.pause().stop()

        camera.finish()
        // The activity is finished before it is destroyed, and the camera must be released once
        // both have run.
        controller.destroy()
        StandInPhone.pump()
        assertEquals(emptyList<String>(), openCameras())
        assertEquals(emptyList<Throwable>(), errors)
    }

    /**
     * Reads the current state of the camera state machine through the controller's fields.
     */
    private fun state(camera: Camera) = camera.mController.mCameraFsm.mCameraFsm.mCurrentState

    /** The ids of the cameras opened through CameraManager and not yet closed. */
    private fun openCameras(): List<String> =
        ReflectionHelpers.getStaticField<Set<CameraDeviceImpl>>(ShadowCameraManager::class.java, "createdCameras")
            .filter { !ReflectionHelpers.getField<Boolean>(Shadow.extract(it), "closed") }.map(CameraDevice::getId)
}
