/*
 * Starts the Camera activity through StandInPhone.startCamera and works its controls the way a
 * user would, by clicks, touch events dispatched to the window and the settings screens, then
 * checks what reached the camera. Results are read from StandInCaptureSession.REQUESTS for capture
 * requests, from ShadowCameraManager's static list of created cameras for open devices, and from
 * the camera state machine for idleness. StandInPhone.pump is called after each step so the
 * screen's posted work runs before the next step or assertion. Each test calls start, which sets
 * screen; restore then closes that screen and puts back the settings the tests change, so the next
 * test opens the camera with the same preferences.
 */
package com.motorola.camera.screen

import android.app.Activity
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.impl.CameraDeviceImpl
import android.os.Bundle
import android.os.PowerManager
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceGroup
import androidx.preference.SwitchPreferenceCompat
import androidx.preference.children
import com.motorola.camera.Camera
import com.motorola.camera.detector.results.tidbit.Tidbit
import com.motorola.camera.detector.results.tidbit.Url
import com.motorola.camera.fsm.camera.Trigger
import com.motorola.camera.fsm.camera.states.StateHelper
import com.motorola.camera.phone.StandInCaptureSession
import com.motorola.camera.phone.StandInPhone
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera.ui.controls_2020.ScanBarCardComponent
import com.motorola.camera.ui.controls_2020.indicatorbar.SceneDetectionPillComponent
import com.motorola.camera.ui.controls_2020.settings.activity.SettingsActivity
import com.motorola.camera.ui.controls_2020.settings.fragment.CaptureAssistantPreferencesFragment
import com.motorola.camera.ui.uicomponents.GlCameraPreviewComponent
import com.motorola.camera.ui.widgets.gl.CompositionGuide
import com.motorola.camera.ui.widgets.gl.DrawOrder
import com.motorola.camera.ui.widgets.gl.textures.XmlTexture
import com.motorola.camera3.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowCameraManager
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowLooper
import org.robolectric.util.ReflectionHelpers
import java.time.Duration
import java.util.concurrent.TimeUnit

/** The camera screen's controls on the stand-in phone: camera switch, pinch zoom, tap to focus, settings. */
@RunWith(RobolectricTestRunner::class)
class ControlsTest {
    /**
     * Assigned only by start, and restore reads it, so each test has to call start before anything
     * else.
     */
    private lateinit var screen: ActivityController<Camera>

    private fun start(): Camera {
        screen = StandInPhone.startCamera()
        return screen.get()
    }

    /** The user leaves the camera screen: the next test starts it anew in the same app. */
    @After
    fun restore() {
        // The activity goes through pause and stop before finish and destroy, in the order a user
        // leaving the screen causes, and pump then runs whatever that closing posted.
        screen.pause().stop()
        screen.get().finish()
        screen.destroy()
        StandInPhone.pump()
        // Values the tests rely on at start: CAMERA_FACING 1, the assistive grid off, and a
        // control panel count of 0 so the settings button is back to first use.
        SettingsManager.set(SettingsManager.CAMERA_FACING, 1)
        SettingsManager.set(SettingsManager.ASSISTIVE_GRID, false)
        SettingsManager.set(SettingsManager.FIRST_TIME_USE_CONTROL_PANEL_COUNT, 0)
    }

    /**
     * The GL preview's components keyed by DrawOrder; the cast fails if the preview component is
     * not GlCameraPreviewComponent.
     */
    private fun gl(a: Camera) = (a.mController!!.mUI!!.mCameraPreviewComponent.get() as GlCameraPreviewComponent)
        .mPreviewSurfaceView.mTextureManager.mComponents

    private fun state(a: Camera) = a.mController!!.mCameraFsm.mCameraFsm.mCurrentState

    /**
     * The message carries the current state, so a failure names the state the machine was left in.
     */
    private fun assertIdle(a: Camera) = assertTrue("state ${state(a)}", StateHelper.STATE_KEYS_IDLE.contains(state(a)))

    /** The ids of the cameras opened through CameraManager and not yet closed. */
    private fun openCameras(): List<String> =
        ReflectionHelpers.getStaticField<Set<CameraDeviceImpl>>(ShadowCameraManager::class.java, "createdCameras")
            .filter { !ReflectionHelpers.getField<Boolean>(Shadow.extract(it), "closed") }.map(CameraDevice::getId)

    /** The width of the preview's crop, as the camera sees it: the crop region, or the active array over the zoom ratio. */
    private fun crop(): Int = StandInCaptureSession.REQUESTS.last().let { r ->
        r.get(CaptureRequest.SCALER_CROP_REGION)?.width() ?: (4000 / (r.get(CaptureRequest.CONTROL_ZOOM_RATIO) ?: 1f)).toInt()
    }

    /** A touch on the preview (points relative to its centre), as the window hands it to the camera screen. */
    private fun touch(a: Camera, action: Int, vararg points: Pair<Float, Float>) {
        val preview = a.findViewById<View>(R.id.preview_surface)!!
        // getLocationInWindow fills x then y of the preview's top left corner in window
        // coordinates, which is what the decor view expects; a preview at (0, 100) sized 1080x1440
        // has its centre at (540, 820), so the point (-50, 0) lands at (490, 820).
        val at = IntArray(2).also { preview.getLocationInWindow(it) }
        val cx = at[0] + preview.width / 2f
        val cy = at[1] + preview.height / 2f
        val now = SystemClock.uptimeMillis()
        // Each pointer's id is its index in points, so a finger keeps the same id across its DOWN,
        // MOVE and UP events and the pinch can follow both fingers.
        val props = Array(points.size) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
        val coords = Array(points.size) { MotionEvent.PointerCoords().apply { x = cx + points[it].first; y = cy + points[it].second; pressure = 1f; size = 1f } }
        val e = MotionEvent.obtain(now, now, action, points.size, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0)
        // Dispatch runs the handlers synchronously, so the event can be recycled as soon as it
        // returns.
        a.window.decorView.dispatchTouchEvent(e)
        e.recycle()
        // Pumped after every event so the screen handles each one before the next is dispatched.
        StandInPhone.pump(1, 20)
    }

    @Test
    fun cameraSwitchOpensFrontThenBack() {
        val a = start()
        for (id in listOf("1", "0")) {
            a.findViewById<View>(R.id.capture_bar_camera_switch)!!.performClick()
            StandInPhone.pump(30)
            assertIdle(a)
            // Comparing with a one-element list means each switch must leave exactly one camera
            // open, the new one.
            assertEquals(listOf(id), openCameras())
        }
    }

    @Test
    fun pinchZoomsTheNextRequest() {
        val a = start()
        val before = crop()
        touch(a, MotionEvent.ACTION_DOWN, -50f to 0f)
        // The pointer index goes into the action's index bits: ACTION_POINTER_DOWN (5) with 1 shl
        // 8 gives 261, the second finger landing at +50 while the first stays at -50.
        touch(a, MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), -50f to 0f, 50f to 0f)
        // Each move spreads the fingers 10 px further on each side, from a 100 px gap to 300 px at
        // i = 10, which matches the positions in the POINTER_UP event.
        for (i in 1..10) touch(a, MotionEvent.ACTION_MOVE, -50f - 10 * i to 0f, 50f + 10 * i to 0f)
        touch(a, MotionEvent.ACTION_POINTER_UP or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), -150f to 0f, 150f to 0f)
        touch(a, MotionEvent.ACTION_UP, -150f to 0f)
        StandInPhone.pump(20)
        assertIdle(a)
        // A zoom in shows as a narrower crop width, either from the crop region or from 4000 over
        // the zoom ratio, where a ratio of 2 gives 2000.
        assertTrue("crop $before -> ${crop()}", crop() < before)
    }

    @Test
    fun tapSendsFocusAndMeteringRegions() {
        val a = start()
        // Requests sent before the tap are skipped by count, so regions from start-up cannot
        // satisfy the check.
        val sent = StandInCaptureSession.REQUESTS.size
        touch(a, MotionEvent.ACTION_DOWN, -40f to -60f)
        touch(a, MotionEvent.ACTION_UP, -40f to -60f)
        StandInPhone.pump(20)
        // Requests with null or empty AF regions are dropped; last() throws if the tap produced
        // none.
        val regions = StandInCaptureSession.REQUESTS.drop(sent).filter { !it.get(CaptureRequest.CONTROL_AF_REGIONS).isNullOrEmpty() }
        val request = regions.last()
        // A weight of 0 is MeteringRectangle's ignore weight, so a weight above zero means a
        // region was really asked for.
        assertTrue(request.get(CaptureRequest.CONTROL_AF_REGIONS)!![0].meteringWeight > 0)
        assertTrue(request.get(CaptureRequest.CONTROL_AE_REGIONS)!![0].meteringWeight > 0)
    }

    @Test
    fun scenePillTapsTurnSceneDetectionOnAndOff() {
        val a = start()
        // single() also checks that the screen holds exactly one scene pill.
        val pill = a.mController!!.mUI!!.mComponents.filterIsInstance<SceneDetectionPillComponent>().single().mParentView
        // no scene is detected: the pill speaks of that
        val none = a.getString(R.string.ai_scene_no_scene_detected)
        pill.performClick()
        // The description is the on or off string formatted with the no-scene text, so each click
        // must flip what TalkBack reads.
        assertEquals(a.getString(R.string.talkback_scene_detection_on, none), pill.contentDescription)
        pill.performClick()
        assertEquals(a.getString(R.string.talkback_scene_detection_off, none), pill.contentDescription)
        assertTrue(pill.isEnabled)
    }

    @Test
    fun settingsButtonOpensSettingsAndTheChangeAppliesOnReturn() {
        val a = start()
        val camera = screen
        // the user has opened the control panel before: the settings button works from then on
        SettingsManager.set(SettingsManager.FIRST_TIME_USE_CONTROL_PANEL_COUNT, 1)
        a.findViewById<View>(R.id.indicator_bar_setting_button)!!.performClick()
        StandInPhone.pump(10)
        // The settings button starts SettingsActivity for a result; its intent is then used to
        // build the settings screen itself.
        val started = shadowOf(a).nextStartedActivityForResult
        assertEquals(SettingsActivity::class.java.name, started.intent.component!!.className)
        // The camera is paused and stopped as when the settings screen covers it, so the change is
        // applied on its resume, not while it runs.
        camera.pause().stop()
        StandInPhone.pump()
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, started.intent).setup()
        val root = settings.get().supportFragmentManager.findFragmentById(android.R.id.content) as PreferenceFragmentCompat
        // The root screen holds preference groups whose children are the entries; the cast fails
        // if any top-level child is not a group, and first() throws if no entry opens the capture
        // assistant page.
        root.preferenceScreen.children.flatMap { (it as PreferenceGroup).children }
            .first { it.fragment == CaptureAssistantPreferencesFragment::class.java.name }.performClick()
        StandInPhone.pump(5)
        val page = settings.get().supportFragmentManager.findFragmentById(android.R.id.content) as PreferenceFragmentCompat
        // Clicking the switch toggles it and stores the value under ASSISTIVE_GRID's name; the
        // test then expects the grid on.
        page.findPreference<SwitchPreferenceCompat>(SettingsManager.ASSISTIVE_GRID.mName)!!.performClick()
        StandInPhone.pump(10)
        settings.pause().stop().destroy()
        // RESULT_CANCELED with no data: the change has to reach the camera through the stored
        // setting, not through the result.
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_CANCELED, null)
        camera.restart().resume()
        StandInPhone.showPreviewSurface(a)
        StandInPhone.pump(40)
        assertIdle(a)
        // The composition guide is found by its DrawOrder key and must be enabled once the camera
        // has resumed and gone idle.
        assertTrue((gl(a)[DrawOrder.COMPOSITION_GUIDE] as CompositionGuide).mEnabled)
    }

    @Test
    fun iconTextureOfAShapeDrawableTakesTheShapesSize() {
        val a = start()
        val renderer = (a.mController!!.mUI!!.mCameraPreviewComponent.get() as GlCameraPreviewComponent).mPreviewSurfaceView.mRenderer
        // a 48 dp shape, where the screen's icons are vectors
        val icon = XmlTexture(renderer, R.drawable.bg_rounded)
        icon.updateTexture()
        // minimumWidth is in pixels, so the expected texture width follows the screen density.
        assertEquals(ContextCompat.getDrawable(a, R.drawable.bg_rounded)!!.minimumWidth.toFloat(), icon.mScaleWidth)
    }

    @Test
    fun smartActionsCardShowsEachActionOfAScannedLink() {
        val a = start()
        // the scan bar's "more" on a scanned link: the card shows a button for each of its actions (copy, share)
        val tidbit = Tidbit(1L).apply { mData = Url("https://example.com", 0) }
        // The tidbit goes in as a Serializable extra under "TIDBIT" in the trigger's bundle.
        a.mController!!.dispatchEvent(Trigger(Trigger.Event.LAUNCH_SMART_ACTIONS_UI, Bundle().apply { putSerializable("TIDBIT", tidbit) }, false))
        // the card slides in by a view Animation, which Robolectric moves on by whole-millisecond frames (as VideoTest's pump)
        val vsync = ShadowLooper.getAllLoopers().filter { it.thread.name == "VSyncManager" && it.thread.isAlive }
        repeat(20) {
            vsync.forEach { shadowOf(it).pause() }
            // A 1 ms frame delay during a 100 ms idle moves the animation on; the delay is set
            // back to 4000 ns before the vsync loopers resume, and twenty rounds give 2 s of main
            // looper time, with real sleeps letting other threads run.
            ShadowChoreographer.setFrameDelay(Duration.ofMillis(1))
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            ShadowChoreographer.setFrameDelay(Duration.ofNanos(4000))
            vsync.forEach { shadowOf(it).unPause() }
            Thread.sleep(100)
        }
        val buttons = a.mController!!.mUI!!.mComponents.filterIsInstance<ScanBarCardComponent>().single().buttons!!
        // Only children both shown and clickable count, so hidden buttons left in the layout do
        // not.
        val shown = (0 until buttons.childCount).map(buttons::getChildAt).filter { it.isShown && it.hasOnClickListeners() }
        assertEquals(tidbit.allActions.size, shown.size)
        // More than one action, so the equality above cannot pass with a single button.
        assertTrue(tidbit.allActions.size > 1)
    }

    @Test
    fun batterySaverToastStaysUpUntilDismissed() {
        // the phone is in battery saver when the user opens the camera: the limit toast is shown without a timer
        val power = RuntimeEnvironment.getApplication().getSystemService(PowerManager::class.java)
        // Set before start, so the screen sees battery saver from the moment it opens.
        shadowOf(power).setIsPowerSaveMode(true)
        val a = start()
        val toast = a.findViewById<View>(R.id.toast)!!
        assertEquals(a.getString(R.string.toast_battery_saver), a.findViewById<TextView>(R.id.toast_message)!!.text.toString())
        assertTrue(toast.isShown)
        // well past the 4 s of a timed toast it is still there
        StandInPhone.pump(60)
        assertTrue(toast.isShown)
    }
}

