package com.motorola.camera.screen

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.motorola.camera.fsm.camera.states.modes.PhotoStates
import com.motorola.camera.mcf.Mcf
import com.motorola.camera.phone.StandInPhone
import com.motorola.camera.settings.SettingsHelper
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera.shadows.ShadowMeisheEffects
import com.motorola.camera3.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import javax.imageio.ImageIO

/**
 * Photo filters on a phone whose camera engine (MCF) runs with its configuration ([StandInPhone.McfApp]).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StandInPhone.McfApp::class, instrumentedPackages = ["com.motorola.camera.phone.StandInPhone\$McfApp"])
class FilterTest {
    @Test
    fun photoScreenRunsOnTheEngineWithItsFilters() {
        val screen = StandInPhone.startCamera()
        val camera = screen.get()
        // the engine started at the app's start, with the device's configuration: its filters are offered in photo
        assertTrue(Mcf.isInitialized())
        // the engine's surfaces are set up on the app's threads
        repeat(100) { if (camera.mController!!.mCameraFsm.mCameraFsm.mCurrentState != PhotoStates.PHOTO_IDLE_KEY) StandInPhone.pump(1) }
        assertEquals(PhotoStates.PHOTO_IDLE_KEY, camera.mController!!.mCameraFsm.mCameraFsm.mCurrentState)
        assertTrue(SettingsHelper.isMeisheEffectsSupported(false))
        camera.finish()
        StandInPhone.pump(5)
    }

    @Test
    fun shutterSavesThePhotoThroughTheEngineWithTheChosenFilter() {
        val camera = StandInPhone.startCamera().get()
        val fsm = camera.mController!!.mCameraFsm.mCameraFsm
        repeat(100) { if (fsm.mCurrentState != PhotoStates.PHOTO_IDLE_KEY) StandInPhone.pump(1) }
        SettingsManager.set(SettingsManager.MEISHE_LUT_FILE_NAME, "Warm.cube")
        SettingsManager.set(SettingsManager.MCF_MEISHE_EFFECTS_MODE, true)
        val shutter = camera.requireViewById<View>(R.id.capture_bar_shutter_button)
        val t = SystemClock.uptimeMillis()
        shutter.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        shutter.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1f, 1f, 0))
        StandInPhone.pump(3)
        repeat(40) { if (fsm.mCurrentState != PhotoStates.PHOTO_IDLE_KEY) StandInPhone.pump(1) }

        assertEquals(PhotoStates.PHOTO_IDLE_KEY, fsm.mCurrentState)
        val photo = camera.contentResolver.openInputStream(PhotoTest.photos().single())!!.use { ImageIO.read(it) }
        // the stand-in camera's mid-grey frame through the warm filter's LUT (JPEG rounding aside)
        val warm = ShadowMeisheEffects.filter(ShadowMeisheEffects.lut("Warm.cube"), ShadowMeisheEffects.rgb(128, 128, 128))
        val got = photo.getRGB(photo.width / 2, photo.height / 2)
        for (shift in listOf(16, 8, 0)) assertEquals((warm shr shift and 0xFF).toFloat(), (got shr shift and 0xFF).toFloat(), 3f)
        camera.finish()
        StandInPhone.pump(5)
    }
}
