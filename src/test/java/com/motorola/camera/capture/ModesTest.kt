/*
 * Checks the camera screen's mode wiring against a fixed table. For each mode id it checks the
 * setup class FsmContext returns, the JsonConfig name and the idle state StateHelper picks on a
 * mode switch. It also checks the menu-order fallback, the triggers ModeChangeHelper sends, the
 * shutter guards and two device-config parsers. Tests change the global mode and menu order, and
 * the @After hook resets both so they don't leak into the next test. Triggers sent by the code
 * under test are caught by a reflective EventListener proxy and inspected afterward.
 */
package com.motorola.camera.capture

import android.os.Bundle
import android.util.MalformedJsonException
import android.util.SparseArray
import com.motorola.camera.EventListener
import com.motorola.camera.IqConfigManager
import com.motorola.camera.JsonConfig
import com.motorola.camera.fsm.camera.CameraTransition
import com.motorola.camera.fsm.camera.FsmContext
import com.motorola.camera.fsm.camera.Trigger
import com.motorola.camera.fsm.camera.Trigger.TriggerType
import com.motorola.camera.fsm.camera.iCameraFsm
import com.motorola.camera.fsm.camera.modes.*
import com.motorola.camera.fsm.camera.states.StateHelper
import com.motorola.camera.fsm.camera.states.modes.*
import com.motorola.camera.fsm.camera.states.runnables.guards.EventBundleGuardRunnable
import com.motorola.camera.fsm.camera.states.runnables.guards.ShutterButtonGuardRunnable
import com.motorola.camera.mode.ModeChangeHelper
import com.motorola.camera.settings.ModeSettingsHelper
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera.ui.widgets.gl.textures.modes.ModeUtils
import java.lang.reflect.Proxy
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The mode plumbing of the camera screen (behind the device check): setups, names, idle states, order, switches. */
@RunWith(RobolectricTestRunner::class)
class ModesTest {
    /**
     * Short names for the two idle keys that most table rows share.
     */
    private val photo = PhotoStates.PHOTO_IDLE_KEY
    private val video = VideoStates.VIDEO_IDLE_KEY

    // mode id -> setup class, JsonConfig name, idle state
    private val modes = listOf(
        Triple(0, PhotoMode::class.java, "MODE_PHOTO" to photo),
        Triple(1, VideoMode::class.java, "MODE_VIDEO" to video),
        Triple(2, PanoramaMode::class.java, "MODE_PANORAMA" to PanoStates.PANO_IDLE_KEY),
        Triple(3, VideoMode::class.java, "MODE_VIDEO_SLOW_MO" to video),
        Triple(4, ProPhotoMode::class.java, "MODE_PHOTO_PRO" to ProPhotoStates.PRO_PHOTO_IDLE_KEY),
        Triple(6, PhotoMode::class.java, "MODE_PHOTO_DEPTH" to photo),
        Triple(9, PanoramaMode::class.java, "MODE_LENOVO_SELFIE" to WideSelfieStates.LENOVO_SELFIE_IDLE_KEY),
        Triple(12, PhotoMode::class.java, "MODE_SELECT_COLOR" to photo),
        Triple(13, VideoMode::class.java, "MODE_VIDEO_TIMELAPSE" to video),
        Triple(16, PhotoMode::class.java, "MODE_PHOTO_SEGMENTATION" to photo),
        Triple(18, PhotoMode::class.java, "MODE_SINGLE_BOKEH" to photo),
        Triple(19, CinemagraphMode::class.java, "MODE_CINEMAGRAPH" to CinemagraphModeStates.CINEMAGRAPH_IDLE_KEY),
        Triple(24, PhotoMode::class.java, "MODE_SUPER_NIGHT" to photo),
        Triple(29, PhotoMode::class.java, "MODE_PHOTO_HIGH_MP_REMOSAIC" to photo),
        Triple(31, PhotoMode::class.java, "MODE_SUPER_PORTRAIT" to photo),
        Triple(34, VideoMode::class.java, "MODE_OTHER" to video),
        Triple(35, PhotoMode::class.java, "MODE_PHOTO_SINGLE_SESSION_REMOSAIC" to photo),
        Triple(36, SpotColorVideoMode::class.java, "MODE_OTHER" to video),
        Triple(37, BeautyVideoMode::class.java, "MODE_OTHER" to video),
        Triple(38, DualCaptureMode::class.java, "MODE_OTHER" to video),
        Triple(39, PhotoMode::class.java, "MODE_DOC_SCAN" to photo),
        Triple(40, PhotoMode::class.java, "MODE_SLIDE_SCAN" to photo),
        Triple(41, DualCaptureMode::class.java, "MODE_OTHER" to photo),
        Triple(44, CUDVideoMode::class.java, "MODE_OTHER" to video),
        Triple(46, PortraitVideoMode::class.java, "MODE_OTHER" to video),
        Triple(47, MirrorMode::class.java, "MODE_MIRROR" to photo),
        Triple(48, PhotoMode::class.java, "MODE_PHOTO_BOOTH" to photo),
        Triple(49, ProCameraMode::class.java, "MODE_ARC_LONG_EXPOSURE" to photo),
        Triple(50, ProPhotoMode::class.java, "MODE_TILT_SHIFT" to photo),
        Triple(51, PhotoMode::class.java, "MODE_OTHER" to photo),
    )

    /**
     * Runs after every test, pass or fail: it puts the mode back to 0 and clears any stored menu
     * order.
     */
    @After
    fun restoreSettings() {
        SettingsManager.set(SettingsManager.MODE, 0)
        ModeSettingsHelper.setMenuOrder(null)
    }

    @Test
    fun eachModeHasItsSetupNameAndIdleState() {
        SettingsManager.set(SettingsManager.MODE, 0)
        // The context is built on an empty iCameraFsm with an empty setup map, so every setup
        // compared below comes from getModeSetup itself.
        val context = FsmContext(object : iCameraFsm {})
        context.mModeSetupMap = SparseArray<Any>()
        // All table ids are asked for in one call. The result lists one transition per id in the
        // same order, which is why idle[i] is compared with row i.
        val idle = StateHelper.getIdleTransitions(Trigger.Event.SWITCH_MODE, modes.map { it.first }, null, null)
        modes.forEachIndexed { i, (mode, setup, nameIdle) ->
            assertEquals("mode $mode", setup, context.getModeSetup(mode).javaClass)
            assertEquals("mode $mode", nameIdle.first, JsonConfig.modeToString(mode))
            assertEquals("mode $mode", nameIdle.second, (idle[i] as CameraTransition).mEndState)
        }
        // Video, timelapse and old depth video share one setup; slow motion and the two panoramas don't.
        assertSame(context.getModeSetup(1), context.getModeSetup(13))
        // Ids 38 and 41 share one DualCaptureMode instance even though their idle states differ,
        // video for one and photo for the other.
        assertSame(context.getModeSetup(38), context.getModeSetup(41))
        assertNotSame(context.getModeSetup(1), context.getModeSetup(3))
        assertNotSame(context.getModeSetup(2), context.getModeSetup(9))
        // An id outside every mode makes the lookup throw, rather than return an empty or default
        // transition.
        assertTrue(runCatching { StateHelper.getIdleTransitions(Trigger.Event.SWITCH_MODE, listOf(1000), null, null) }.isFailure)
    }

    @Test
    fun menuOrderFallsBackToModesOrder() {
        // With no stored order, getMenuOrder returns ModeUtils.MODES_ORDER.
        ModeSettingsHelper.setMenuOrder(null)
        assertEquals(ModeUtils.MODES_ORDER, ModeSettingsHelper.getMenuOrder())
        // A stored order is cleaned on read: the repeated 4 and the unknown 1000 are dropped and
        // first occurrences kept, so [4, 2, 4, 1000] reads back as [4, 2].
        ModeSettingsHelper.setMenuOrder(arrayListOf(4, 2, 4, 1000))
        assertEquals(listOf(4, 2), ModeSettingsHelper.getMenuOrder())
    }

    @Test
    fun modeChangeHelperSendsTheSwitch() {
        val sent = mutableListOf<Trigger>()
        // The proxy records each dispatchEvent trigger and answers true to every method call.
        val listener = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(EventListener::class.java)) { _, m, args ->
            if (m.name == "dispatchEvent") sent += args[0] as Trigger
            true
        } as EventListener
        SettingsManager.set(SettingsManager.MODE, 0)
        // A call with -1 as its third argument returns false and sends nothing.
        assertFalse(ModeChangeHelper.switchMode(listener, 0, -1, Trigger.DragDirection.LEFT))
        assertTrue(sent.isEmpty())
        // The next three calls differ only in that argument: 0 is refused, while 1000 and 1 are
        // accepted.
        assertFalse(ModeChangeHelper.switchMode(listener, 1000, 0, Trigger.DragDirection.LEFT))
        assertTrue(ModeChangeHelper.switchMode(listener, 1000, 1000, Trigger.DragDirection.LEFT))
        assertTrue(ModeChangeHelper.switchMode(listener, 1000, 1, Trigger.DragDirection.LEFT))
        // Across all four calls exactly three triggers are sent, ending in SWITCH_MODE. That
        // trigger's Bundle names mode 1 as the target, mode 0 as the source and the menu as the
        // switch case.
        assertEquals(listOf(Trigger.Event.HIDE_MODE_UI, Trigger.Event.LAUNCH_MODE_UI, Trigger.Event.SWITCH_MODE), sent.map { it.mEvent })
        val params = sent.last().mData as Bundle
        assertEquals(1, params.getInt("MODE"))
        assertEquals(0, params.getInt("SRC_MODE"))
        assertEquals("MENU_SWITCH", params.getSerializable("SWITCH_CASE").toString())
    }

    @Test
    fun shutterGuardsAcceptTheirTriggerTypes() {
        SettingsManager.set(SettingsManager.MODE, 0)
        SettingsManager.set(SettingsManager.CAPTURE_ACTION, 1)
        // Builds the event Bundle the guards read: the trigger type under CAPTURE_TRIGGER and a
        // timer value under TIMER.
        fun event(type: TriggerType, timer: Int = 0) = Bundle().apply {
            putSerializable("CAPTURE_TRIGGER", type)
            putInt("TIMER", timer)
        }
        // The guard built with 1 is checked against untimed events, the one built with 2 against
        // events with timer 3.
        val shutter = ShutterButtonGuardRunnable(1)
        val timed = ShutterButtonGuardRunnable(2)
        // Every TriggerType value is tried, so any added type is covered. Only SHUTTER_BTN and
        // STYLUS pass, and the untimed guard refuses every event with timer 3.
        for (type in TriggerType.values()) {
            val fromShutter = type == TriggerType.SHUTTER_BTN || type == TriggerType.STYLUS
            assertEquals(type.name, fromShutter, shutter.canTransition(null, event(type)))
            assertEquals(type.name, fromShutter, timed.canTransition(null, event(type, 3)))
            assertFalse(type.name, shutter.canTransition(null, event(type, 3)))
        }
        // The single-shot guard treats an event without a trigger type as a key press.
        val keyGuard = EventBundleGuardRunnable(TriggerType.KEY, TriggerType.SHUTTER_BTN, "CAPTURE_TRIGGER")
        assertTrue(keyGuard.canTransition(null as Any?, event(TriggerType.SHUTTER_BTN)))
        // Per the comment above, the missing key falls back to KEY, which isn't SHUTTER_BTN, so
        // the empty Bundle is refused.
        assertFalse(keyGuard.canTransition(null as Any?, Bundle()))
    }

    @Test
    fun deviceConfigSectionsThatCantBeReadAreReportedOrSkipped() {
        // A snapshot interval that isn't an array fails the device config instead of leaving no interval
        val intervals = JSONObject("""{"snapshot-min-interval": {"DEFAULT": 5}}""")
        // runCatching keeps the throw so its exact type can be checked: MalformedJsonException,
        // not another error.
        assertTrue(runCatching { JsonConfig.getSnapshotMinInterval(intervals) }.exceptionOrNull() is MalformedJsonException)
        // An MFNR anchor given by name is skipped with the rest of its setting; the zoom and lux bounds stay
        val mfnr = IqConfigManager.QcMfnrSetting(JSONObject("""{"zoom_range": [1, 2], "lux_range": [0, 300],
            "number_of_frames": 5, "shutter_throttle_time": 0, "anchor_selection_mode": "SHARPNESS",
            "anchor_selection_algo": "0", "mfnr_burst_mode_enable": true}"""))
        // The zoom bound survives: the upper end of [1, 2] gives 2f.
        assertEquals(2f, mfnr.maxZoom)
        // The burst flag set true in the JSON reads back false, so the later fields of the skipped
        // setting were not applied.
        assertFalse(mfnr.mfnrBurstModeEnable)
    }
}
