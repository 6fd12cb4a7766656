/*
 * Takes group selfies from start to end. chooseGroupSelfie switches to the front camera and picks
 * the mode in the tray, shoot presses the shutter and feeds gyroscope events that turn the phone,
 * awaitIdle waits for the mode's idle state, and sizes reads back each saved JPEG's dimensions.
 * The yaw and reported fields carry the simulated heading and the last event time between the
 * loop's passes and are reset at the start of each shot. close() runs the screen down and restores
 * the mode, the facing and the media store client, so the next test starts afresh.
 */
package com.motorola.camera.screen

import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import com.motorola.camera.Camera
import com.motorola.camera.fsm.camera.states.modes.WideSelfieStates
import com.motorola.camera.phone.StandInPhone
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera.shared.UnstableContentProvider
import com.motorola.camera.storage.MediaStoreClient
import com.motorola.camera.ui.uicomponents.GlCameraPreviewComponent
import com.motorola.camera.ui.widgets.gl.ModeMenuComponent
import com.motorola.camera.ui.widgets.gl.ModeSliderComponent
import com.motorola.camera.ui.widgets.gl.textures.modes.TableCell
import com.motorola.camera3.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.util.ReflectionHelpers
import javax.imageio.ImageIO

/**
 * Group selfie (mode 9, the front camera's wide selfie) on the stand-in phone: the user turns the phone from the
 * middle to each side, the gyroscope reports the turn, and a frame is taken in the middle and at each side; the
 * stitcher's stand-in saves them side by side, each 1080 wide (the 1440x1080 frame turned upright), 1440 high.
 */
@RunWith(RobolectricTestRunner::class)
class GroupSelfieTest {
    private lateinit var screen: ActivityController<Camera>
    /**
     * A getter, so it follows screen when screen is replaced by a reopened camera.
     */
    private val camera get() = screen.get()
    private val state get() = camera.mController!!.mCameraFsm.mCameraFsm.mCurrentState
    private val sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager::class.java)!!

    @After
    fun close() {
        // A test that fails before the screen starts leaves screen unset, so there is nothing to
        // tear down.
        if (!this::screen.isInitialized) return
        screen.pause().stop()
        camera.finish()
        screen.destroy()
        StandInPhone.pump(5)
        SettingsManager.set(SettingsManager.MODE, 0)
        SettingsManager.set(SettingsManager.CAMERA_FACING, 1)
        // Releases the provider held by MediaStoreClient; the test does the same before it first
        // starts the screen.
        ReflectionHelpers.getField<UnstableContentProvider>(MediaStoreClient, "mediaProvider").closeClient()
    }

    private fun gl() = (camera.mController!!.mUI!!.mCameraPreviewComponent.get() as GlCameraPreviewComponent)
        .mPreviewSurfaceView.mTextureManager.mComponents.values

    /** The camera switch, then group selfie in the "more modes" tray. */
    private fun chooseGroupSelfie() {
        camera.requireViewById<View>(R.id.capture_bar_camera_switch).performClick()
        StandInPhone.pump(30)
        val slider = gl().filterIsInstance<ModeSliderComponent>().single().mTexture
        // Clicking the slider cell tagged 1000 opens the tray that the next step reads.
        slider.onItemClick(slider.mSlider.findTag(1000))
        StandInPhone.pump(10)
        val tray = gl().filterIsInstance<ModeMenuComponent>().single().mMenuTex
        // Mode 9's cell comes from the tray's cache, and the cast fails if the cache holds another
        // kind of item there.
        tray.onMenuListener.onItemClick(tray.mModesItemCache[9] as TableCell)
        StandInPhone.pump(30)
        // Checked here so that every shot starts from the mode's idle state.
        assertEquals(WideSelfieStates.LENOVO_SELFIE_IDLE_KEY, state)
    }

    private fun shutter() {
        val view = camera.requireViewById<View>(R.id.capture_bar_shutter_button)
        val t = SystemClock.uptimeMillis()
        // Down, and then up 50 ms later, at (1,1) in the button's own coordinates.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1f, 1f, 0))
        StandInPhone.pump(10)
    }

    /**
     * The simulated turn in degrees, summed from the steps reported so far.
     */
    private var yaw = 0f
    /**
     * The timestamp of the last gyroscope event in nanoseconds; 0 means none has been sent yet in
     * this shot.
     */
    private var reported = 0L

    /**
     * A shot: the shutter, then the phone held in the middle and turned to each of [sides] (degrees) in turn, at most
     * 5 degrees a step of 50 ms, held 500 ms at each; the gyroscope reports the rate at each step.
     */
    private fun shoot(vararg sides: Float) {
        shutter()
        yaw = 0f
        reported = 0L
        val gyro = sensors.getDefaultSensor(Sensor.TYPE_GYROSCOPE)!!
        // The middle (0) always comes first and is followed by each side given, so shoot(25f,
        // -25f) visits 0, then 25, then -25.
        for (side in floatArrayOf(0f, *sides)) {
            var held = 0
            // A position is done after ten still steps of 50, that is 500; steps that still move
            // the phone don't count toward it.
            while (held < 500) {
                val now = SystemClock.elapsedRealtimeNanos()
                // The shot's first event reports no turn because there is no earlier time yet;
                // after that each step is the remaining angle clamped to ±5, so going from 0 to 25
                // takes five steps of 5.
                val step = if (reported == 0L) 0f else (side - yaw).coerceIn(-5f, 5f)
                // The rate in radians per second is the step divided by the time since the last
                // event: 5 degrees over 0.05 s is 0.0873 / 0.05, about 1.75. On the first event
                // the step is 0, so the rate is 0.
                val rate = Math.toRadians(step.toDouble()).toFloat() / ((now - reported) / 1e9f)
                shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(gyro)
                    .setValues(floatArrayOf(0f, rate, 0f)).setTimestamp(now).build())
                yaw += step
                reported = now
                if (step == 0f) held += 50
                StandInPhone.pump(1, 50)
            }
        }
    }

    /** Lets the shot's frames be stitched and saved on the app's threads until the screen is back at its idle state. */
    private fun awaitIdle() {
        // Pumps up to 300 single steps, stopping early once the mode is idle again.
        repeat(300) { if (state != WideSelfieStates.LENOVO_SELFIE_IDLE_KEY) StandInPhone.pump(1) }
        assertEquals(WideSelfieStates.LENOVO_SELFIE_IDLE_KEY, state)
    }

    /** The width x height of each saved photo's JPEG. */
    private fun sizes() = PhotoTest.photos().map { photo ->
        val jpeg = camera.contentResolver.openInputStream(photo)!!.use { ImageIO.read(it) }
        "${jpeg.width}x${jpeg.height}"
    }

    @Test
    fun groupSelfiesOnTheFrontCameraAreSavedFromTheirFrames() {
        // Closes any provider left over from an earlier test in the same process before the screen
        // starts.
        ReflectionHelpers.getField<UnstableContentProvider>(MediaStoreClient, "mediaProvider").closeClient()
        screen = StandInPhone.startCamera()
        chooseGroupSelfie()
        // the middle, the right and the left: the third frame ends the shot
        shoot(25f, -25f)
        awaitIdle()
        // Three frames, each 1080 wide, side by side: 3 × 1080 = 3240 wide and 1440 high.
        assertEquals(listOf("3240x1440"), sizes())
        // a second, the left side first
        shoot(-25f, 25f)
        awaitIdle()
        // sizes() lists every saved photo, so the second shot adds a second entry.
        assertEquals(listOf("3240x1440", "3240x1440"), sizes())
        // back after the first frame closes the camera; the unfinished shot leaves nothing, and the camera opened
        // again saves the next group selfie
        shoot()
        for (action in intArrayOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) {
            // The back key, down and then up, goes to the activity during the unfinished shot.
            camera.dispatchKeyEvent(KeyEvent(action, KeyEvent.KEYCODE_BACK))
        }
        screen.pause().stop().destroy()
        StandInPhone.pump(10)
        // Still two photos, so the interrupted shot wrote nothing.
        assertEquals(2, PhotoTest.photos().size)
        screen = StandInPhone.startCamera(reopen = true)
        chooseGroupSelfie()
        shoot(25f, -25f)
        awaitIdle()
        assertEquals(listOf("3240x1440", "3240x1440", "3240x1440"), sizes())
    }
}
