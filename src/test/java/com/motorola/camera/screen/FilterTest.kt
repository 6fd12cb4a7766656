/*
 * Runs one long scenario under StandInPhone.McfApp. The screen reaches photo idle, the filter bar
 * is opened and checked against the engine's filter names and thumbnails, a filter is tapped, a
 * photo is taken and its centre pixel compared with ShadowMeisheEffects' own rendering of that
 * filter, and reset returns to the first entry. Each step relies on the state and settings left by
 * the one before, and SettingsManager values are the check of what a tap or a reset chose.
 */
package com.motorola.camera.screen

import android.animation.ValueAnimator
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.motorola.camera.Camera
import com.motorola.camera.fsm.camera.states.modes.PhotoStates
import com.motorola.camera.mcf.Mcf
import com.motorola.camera.phone.StandInCaptureSession
import com.motorola.camera.phone.StandInPhone
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera.shadows.ShadowMeisheEffects
import com.motorola.camera.ui.controls_2020.sliderbar.FilterMeisheAdapter
import com.motorola.camera.ui.controls_2020.sliderbar.FilterMeisheComponent
import com.motorola.camera3.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers
import javax.imageio.ImageIO

/**
 * Photo filters on a phone whose camera engine (MCF) runs with its configuration ([StandInPhone.McfApp]): the filter
 * bar lists the engine's filters with thumbnails drawn from the preview's frames, a tap chooses one, the shutter's
 * photo is taken with it, reset goes back to Original.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StandInPhone.McfApp::class, instrumentedPackages = ["com.motorola.camera.phone.StandInPhone\$McfApp"])
class FilterTest {
    /** A tap (down and up in one place) on [view], as the window hands it to the screen. */
    private fun tap(a: Camera, view: View) {
        // The tap lands at the view's centre in window coordinates.
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        val now = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            // Down and up carry the same time, so the tap has no duration and cannot become a long
            // press.
            val e = MotionEvent.obtain(now, now, action, at[0] + view.width / 2f, at[1] + view.height / 2f, 0)
            a.window.decorView.dispatchTouchEvent(e)
            e.recycle()
        }
    }

    @Test
    fun filterBarListsTheEnginesFiltersATapChoosesTheOneThePhotoIsTakenWithResetGoesBackToOriginal() {
        // the bar redraws its thumbnails and its filter's name with every frame: frames at the sensor's pace, and the
        // phone's animations off (its developer setting), keep the host's clock from running ahead of them
        StandInCaptureSession.sRealTime = true
        // setDurationScale is a hidden static of ValueAnimator, reached by reflection; a scale of
        // 0 makes animators jump straight to their end.
        ReflectionHelpers.callStaticMethod<Any>(ValueAnimator::class.java, "setDurationScale",
            ReflectionHelpers.ClassParameter.from(java.lang.Float.TYPE, 0f))
        val camera = StandInPhone.startCamera().get()
        val fsm = camera.mController!!.mCameraFsm.mCameraFsm
        // the engine started at the app's start, with the device's configuration; its surfaces are set up on the app's
        // threads
        assertTrue(Mcf.isInitialized())
        // Pumps one step at a time, at most 100 steps, stopping once the state is photo idle; the
        // assertion after it catches the case where idle is never reached.
        repeat(100) { if (fsm.mCurrentState != PhotoStates.PHOTO_IDLE_KEY) StandInPhone.pump(1) }
        assertEquals(PhotoStates.PHOTO_IDLE_KEY, fsm.mCurrentState)

        val bar = camera.mController!!.mUI!!.mComponents.filterIsInstance<FilterMeisheComponent>().single()
        // Clicking the bar's button shows the filter list, which is checked for visibility next.
        bar.buttonControl!!.performClick()
        StandInPhone.pump(10)
        // the engine's filters in the order of the app's names, each thumbnail the grey frame through its LUT
        val list = bar.filtersRecycler!!
        assertEquals(View.VISIBLE, list.visibility)
        // Each effect pairs a name with a holder whose value is the thumbnail bitmap.
        val effects = (list.adapter as FilterMeisheAdapter).effects
        assertEquals(listOf("Original", "Vivid.cube", "Warm.cube", "Cool.cube", "Mono.cube", "Vintage.cube", "Film.cube",
            "Fade.cube"), effects.map { it.first })
        // The first entry, Original, leaves pixel (0,0) at the plain frame value, while Warm at
        // index 2 changes it, so each thumbnail really passes through its own LUT.
        assertEquals(0xFF808080.toInt(), effects[0].second.value!!.getPixel(0, 0))
        assertNotEquals(0xFF808080.toInt(), effects[2].second.value!!.getPixel(0, 0))

        // Position 2 is Warm.cube in the list asserted above; findViewHolderForAdapterPosition
        // gives null if that row is not laid out, and the !! then fails the test.
        tap(camera, list.findViewHolderForAdapterPosition(2)!!.itemView)
        // the list's scroll to the chosen filter (here and on reset), ended at once: the host's looper never rests
        // while it runs, as the list is set on its selection again with every frame
        list.stopScroll()
        StandInPhone.pump(3)
        // The choice lands in two settings: the LUT file name and the effects mode switched on.
        assertEquals("Warm.cube", SettingsManager.get(SettingsManager.MEISHE_LUT_FILE_NAME).mValue)
        assertEquals(true, SettingsManager.get(SettingsManager.MCF_MEISHE_EFFECTS_MODE).mValue)
        val shutter = camera.requireViewById<View>(R.id.capture_bar_shutter_button)
        val t = SystemClock.uptimeMillis()
        // The shutter button gets down and then up 50 ms later at (1,1) in its own coordinates.
        shutter.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        shutter.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1f, 1f, 0))
        StandInPhone.pump(3)
        // The same bounded wait for photo idle as above, this time up to 40 steps.
        repeat(40) { if (fsm.mCurrentState != PhotoStates.PHOTO_IDLE_KEY) StandInPhone.pump(1) }
        assertEquals(PhotoStates.PHOTO_IDLE_KEY, fsm.mCurrentState)
        // the photo is written on the app's saving threads
        val saved = { camera.contentResolver.openInputStream(PhotoTest.photos().single())!!.use { it.readBytes() } }
        // Re-reads the photo each step while it is still empty, for at most 50 steps.
        repeat(50) { if (saved().isEmpty()) StandInPhone.pump(1) }
        val photo = ImageIO.read(saved().inputStream())
        // the stand-in camera's mid-grey frame through the warm filter's LUT (JPEG rounding aside)
        val warm = ShadowMeisheEffects.filter(ShadowMeisheEffects.lut("Warm.cube"), ShadowMeisheEffects.rgb(128, 128, 128))
        val got = photo.getRGB(photo.width / 2, photo.height / 2)
        // The red (shift 16), green (8) and blue (0) channels are each compared with a tolerance
        // of 3: an expected red of 150 accepts anything from 147 to 153.
        for (shift in listOf(16, 8, 0)) assertEquals((warm shr shift and 0xFF).toFloat(), (got shr shift and 0xFF).toFloat(), 3f)

        camera.findViewById<View>(R.id.reset_button)!!.performClick()
        // Stops the scroll that reset starts, as after the tap.
        list.stopScroll()
        StandInPhone.pump(3)
        assertEquals("Original", SettingsManager.get(SettingsManager.MEISHE_LUT_FILE_NAME).mValue)
        assertEquals(false, SettingsManager.get(SettingsManager.MCF_MEISHE_EFFECTS_MODE).mValue)
        // Finishing and pumping let the activity's teardown run inside the test.
        camera.finish()
        StandInPhone.pump(5)
    }
}
