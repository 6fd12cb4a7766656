/*
 * Sends the system's broadcasts and launch intents to a running camera screen. It then checks the
 * state machine, the cameras opened through the shadowed CameraManager, the capture requests and
 * the saved photos. start() and startSecure() add each screen's controller to screens, which
 * closeScreens() pauses, stops, finishes and destroys after each test; a test may also call it
 * early. errors collects what any thread throws, for the checks at the end of a test.
 * openCameras() and crop() read shadow and request state rather than the UI.
 */
package com.motorola.camera.screen

import android.app.KeyguardManager
import android.content.Intent
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.impl.CameraDeviceImpl
import android.provider.MediaStore
import android.view.WindowManager
import com.motorola.camera.Camera
import com.motorola.camera.SecureCamera
import com.motorola.camera.fsm.camera.states.modes.PhotoStates
import com.motorola.camera.instrumentreport.DeveloperMenu
import com.motorola.camera.phone.StandInCaptureSession
import com.motorola.camera.phone.StandInPhone
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera.shared.UnstableContentProvider
import com.motorola.camera.storage.MediaStoreClient
import java.util.Collections
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowCameraManager
import org.robolectric.util.ReflectionHelpers

/**
 * The system's entries into the running camera screen on the stand-in phone: media control, the camera launch
 * broadcast, the secure camera over the lock screen, the developer menu's zoom command, the zxing scan request.
 */
@RunWith(RobolectricTestRunner::class)
class SystemEntriesTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The handler set before each test fills this list from any thread, which is why the list is
     * synchronized.
     */
    private val errors = Collections.synchronizedList(ArrayList<Throwable>())
    private val screens = mutableListOf<ActivityController<out Camera>>()

    @Before
    fun collectErrors() = Thread.setDefaultUncaughtExceptionHandler { _, e -> errors += e }

    /** Closes the screens a test opened: the app runs one camera screen at a time. */
    @After
    fun closeScreens() {
        for (screen in screens) {
            // A destroyed screen is skipped, so a second call passes over screens that the first
            // one closed. runCatching lets a screen that is already paused or stopped still be
            // finished and destroyed.
            if (!screen.get().isDestroyed) runCatching { screen.pause().stop() }.also { screen.get().finish(); screen.destroy() }
        }
        StandInPhone.pump()
        // The app keeps these values between tests, so the zoom test's developer flag is cleared
        // and the camera facing is put back to 1.
        DeveloperMenu.mDebug = null
        SettingsManager.set(SettingsManager.CAMERA_FACING, 1)
    }

    private fun state(camera: Camera) = camera.mController.mCameraFsm.mCameraFsm.mCurrentState

    /** The ids of the cameras opened through CameraManager and not yet closed. */
    private fun openCameras(): List<String> =
        ReflectionHelpers.getStaticField<Set<CameraDeviceImpl>>(ShadowCameraManager::class.java, "createdCameras")
            .filter { !ReflectionHelpers.getField<Boolean>(Shadow.extract(it), "closed") }.map(CameraDevice::getId)

    /** The last request's crop width as the camera sees it: the crop region, or the active array narrowed by the zoom ratio. */
    private fun crop(): Int = StandInCaptureSession.REQUESTS.last().let { r ->
        r.get(CaptureRequest.SCALER_CROP_REGION)?.width() ?: (4000 / (r.get(CaptureRequest.CONTROL_ZOOM_RATIO) ?: 1f)).toInt()
    }

    /**
     * rounds sets how many pumps the receivers get to act, 40 by default.
     */
    private fun send(intent: Intent, rounds: Int = 40) {
        app.sendBroadcast(intent)
        StandInPhone.pump(rounds)
    }

    /**
     * The controller is added to screens so that closeScreens() ends it.
     */
    private fun start(intent: Intent? = null) = StandInPhone.startCamera(intent).also { screens += it }.get()

    /** Starts the secure camera over the locked screen, as the system launches it. */
    private fun startSecure(): SecureCamera {
        // Only a test's first screen installs the phone, and later screens reuse it, also after
        // closeScreens() has run within the test.
        if (screens.isEmpty()) StandInPhone.install()
        // The keyguard is both locked and secure when the secure camera starts.
        shadowOf(app.getSystemService(KeyguardManager::class.java)).apply { setKeyguardLocked(true); setIsKeyguardSecure(true) }
        val screen = Robolectric.buildActivity(SecureCamera::class.java, Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE)).setup()
        screens += screen
        StandInPhone.pump()
        // The preview surface is shown and the window gets focus, and the pumps around these steps
        // let the camera open and reach idle.
        StandInPhone.showPreviewSurface(screen.get())
        screen.windowFocusChanged(true)
        StandInPhone.pump()
        return screen.get()
    }

    @Test
    fun mediaControlSwitchesCamerasAndTakesSelfiesOnTheRunningScreen() {
        val camera = start()
        // Each SWITCH_CAMERA toggles between cameras 0 and 1, and only one camera is open at a
        // time.
        send(Intent("motorola.camera.intent.action.SWITCH_CAMERA"))
        assertEquals(PhotoStates.PHOTO_IDLE_KEY, state(camera))
        assertEquals(listOf("1"), openCameras())
        send(Intent("motorola.camera.intent.action.SWITCH_CAMERA"))
        assertEquals(listOf("0"), openCameras())

        // a selfie on the back camera switches to the front one, then takes the picture through the capture timer
        send(Intent("motorola.camera.intent.action.TAKE_SELFIE"), 60)
        assertEquals(listOf("1"), openCameras())
        assertTrue(StandInCaptureSession.REQUESTS.any {
            it.get(CaptureRequest.CONTROL_CAPTURE_INTENT) == CaptureRequest.CONTROL_CAPTURE_INTENT_STILL_CAPTURE })
        // errors is checked last, so a throw on any thread during the switches or the selfie fails
        // the test.
        assertEquals(emptyList<Throwable>(), errors)
    }

    @Test
    fun cameraLaunchBroadcastGoesToTheRunningScreen() {
        // the app's media store client outlives a test's phone: it lets go of the last one's provider
        ReflectionHelpers.getField<UnstableContentProvider>(MediaStoreClient, "mediaProvider").closeClient()
        val camera = start()
        send(Intent("motorola.camera.intent.action.STILL_IMAGE_PREVIEW"))

        // A null here means the broadcast started no new activity and the running screen handled
        // it.
        assertNull(shadowOf(app).nextStartedActivity)
        assertEquals(PhotoStates.PHOTO_IDLE_KEY, state(camera))
        assertEquals(listOf("0"), openCameras())
        // the running screen takes the photo, as its shutter would
        assertTrue(StandInCaptureSession.REQUESTS.any {
            it.get(CaptureRequest.CONTROL_CAPTURE_INTENT) == CaptureRequest.CONTROL_CAPTURE_INTENT_STILL_CAPTURE })
        PhotoTest.assertJpeg(PhotoTest.photos().single())
        assertEquals(emptyList<Throwable>(), errors)
    }

    @Test
    fun secureCameraRunsOverTheLockScreenAndFinishesOnScreenOffAndUnlock() {
        val secure = startSecure()
        assertEquals(PhotoStates.PHOTO_IDLE_KEY, state(secure))
        assertEquals(listOf("0"), openCameras())
        assertTrue(shadowOf(secure).showWhenLocked)
        // Screen off finishes the secure camera within 20 pumps.
        send(Intent(Intent.ACTION_SCREEN_OFF), 20)
        assertTrue(secure.isFinishing)
        // Closed here so the second start meets no live screen; screens keeps both controllers,
        // and the later closeScreens skips the destroyed one.
        closeScreens()

        val again = startSecure()
        assertEquals(PhotoStates.PHOTO_IDLE_KEY, state(again))
        send(Intent(Intent.ACTION_USER_PRESENT), 20)
        assertTrue(again.isFinishing)
    }

    @Test
    fun secureCameraOverTheLockScreenLetsTheScreenGoOffOnPause() {
        val secure = startSecure()
        // the resume work, deferred over the keyguard, has run: the screen stays on while the camera shows
        assertTrue(keepsScreenOn(secure))
        // screens.last() is the secure screen's controller, the one started last.
        screens.last().pause()
        StandInPhone.pump()
        assertFalse(keepsScreenOn(secure))
        screens.last().resume()
        StandInPhone.pump()
        assertTrue(keepsScreenOn(secure))
    }

    /**
     * The infix and binds tighter than !=, so this tests the single flag bit.
     */
    private fun keepsScreenOn(camera: Camera) = camera.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0

    @Test
    fun setZoomCommandZoomsTheNextRequestWithTheDeveloperMenuOn() {
        // The flag is set before start, so the screen starts with the developer menu on;
        // closeScreens clears it.
        DeveloperMenu.mDebug = true
        start()
        // Before the command, the request covers the full width of 4000.
        assertEquals(4000, crop())
        send(Intent("com.motorola.camera.ACTION_SET_ZOOM").putExtra("com.motorola.camera_zoom_value", 2.5f))

        // A zoom of 2.5 narrows the crop width to 4000 / 2.5 = 1600.
        assertEquals(1600, crop())
        assertEquals(emptyList<Throwable>(), errors)
    }

    @Test
    fun zxingScanOpensThePhotoScreenOnTheBackCamera() {
        val camera = start(Intent("com.google.zxing.client.android.SCAN"))

        assertEquals(PhotoStates.PHOTO_IDLE_KEY, state(camera))
        assertEquals(listOf("0"), openCameras())
        // The scan request leaves mode 0 as the only allowed mode for the current camera type.
        assertEquals(listOf(0), SettingsManager.get(SettingsManager.MODE).getAllowedSupportedValues(SettingsManager.getCurrentCameraType()))
    }
}
