/*
 * Checks how CaptureIntent turns a launch intent and a caller package into the camera screen's
 * starting state. That state is a capture request code, a matching mode, a camera facing, service
 * and geotagging flags, an on-launch action and an assistant timer. Actions are resolved against
 * the app's own manifest through the PackageManager, so each tested action must also be declared
 * by one of its activities. Tests that write the global mode or facing through SettingsManager
 * rely on restoreSettings to put them back. The last test drives Controller.handleIntent and
 * checks how it rewrites the intent before dispatch.
 */
package com.motorola.camera.capture

import android.content.ClipData
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.widget.FrameLayout
import com.motorola.camera.Camera
import com.motorola.camera.CameraApp
import com.motorola.camera.Controller
import com.motorola.camera.fsm.ChangeEvent
import com.motorola.camera.fsm.camera.CameraFsm
import com.motorola.camera.launch.OnLaunchAction
import com.motorola.camera.settings.CaptureIntent
import com.motorola.camera.settings.SettingsManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowPausedLooper

/**
 * The rules the camera screen starts from (it lies behind the device check): each launch intent
 * gives a capture request, a mode and a facing; the LaunchAction aliases give an on-launch action.
 */
@RunWith(RobolectricTestRunner::class)
class CaptureIntentTest {
    /**
     * Facing values as getMatchingCameraFacing returns them in these assertions: 1 for the back
     * lens, 0 for the front.
     */
    private val back = 1
    private val front = 0

    /**
     * Every CaptureIntent here is built for the same calling package, so only the intent differs
     * between cases.
     */
    private fun capture(intent: Intent) = CaptureIntent(intent, "com.example.caller")

    /**
     * Resets every global the tests write: the mode, the saved facing and the looper flag from the
     * Controller test. Without this, a later test would start from an earlier test's state.
     */
    @After
    fun restoreSettings() {
        SettingsManager.set(SettingsManager.MODE, 0)
        SettingsManager.set(SettingsManager.CAMERA_FACING, -1)
        ShadowPausedLooper.setIgnoreUncaughtExceptions(false)
    }

    @Test
    fun cameraActionsGiveRequestModeAndFacing() {
        // Starts from mode 0 so the expected modes in the table don't depend on a mode left by
        // another test.
        SettingsManager.set(SettingsManager.MODE, 0)
        // action -> capture request, mode, facing
        val table = listOf(
            Triple("android.media.action.IMAGE_CAPTURE", 1, 0 to back),
            Triple("android.media.action.IMAGE_CAPTURE_SECURE", 1, 0 to back),
            Triple("android.media.action.VIDEO_CAPTURE", 3, 1 to back),
            Triple("android.media.action.VIDEO_CAMERA", 2, 1 to back),
            Triple("motorola.camera.intent.action.VIDEO_CAPTURE", 2, 1 to back),
            Triple("motorola.camera.intent.action.FRONT_CAMERA", 6, 0 to front),
            Triple("motorola.camera.intent.action.SUPER_NIGHT_CAMERA", 7, 24 to back),
            Triple("motorola.camera.intent.action.CINEMAGRAPH_CAMERA", 8, 19 to back),
            Triple("motorola.camera.intent.action.DOC_SCAN", 9, 39 to back),
            Triple("motorola.camera.intent.action.SLIDE_SCAN", 10, 40 to back),
            Triple("motorola.camera.intent.action.SLOW_MOTION_CAPTURE", 11, 3 to back),
            Triple("com.google.zxing.client.android.SCAN", 4, 0 to back),
            Triple("motorola.camera.intent.action.QR_SCAN", 14, 0 to back),
            Triple("motorola.camera.intent.action.DEPTH_CAPTURE", 5, 6 to back),
            Triple("motorola.camera.intent.action.PHOTO_DUAL_CAPTURE", 12, 41 to back),
            Triple("motorola.camera.intent.action.DOC_SCAN_CAPTURE", 13, 39 to back),
            Triple("motorola.camera.intent.action.MIRROR_CAPTURE", 15, 0 to back),
            Triple("motorola.camera.intent.action.ADOBE_SCAN_CAMERA", 16, 51 to back),
        )
        val pm = CameraApp.sInstance.packageManager
        // For each row, the action must first resolve to an activity of this package. The
        // CaptureIntent built from it must then give the row's request code and the (mode, facing)
        // pair for that mode. For example, SUPER_NIGHT_CAMERA must give request 7, mode 24 and the
        // back facing. The action string is the failure message.
        for ((action, request, modeFacing) in table) {
            val intent = Intent(action).setPackage(CameraApp.sInstance.packageName)
            assertTrue(action, pm.queryIntentActivities(intent, 0).isNotEmpty())
            val ci = capture(intent)
            val mode = ci.matchingMode
            assertEquals(action, request, ci.mCaptureRequest)
            assertEquals(action, modeFacing, mode to ci.getMatchingCameraFacing(mode))
        }
        // Only the zxing scan is a barcode service for the caller; only VIDEO_CAPTURE records for it.
        assertTrue(capture(Intent("com.google.zxing.client.android.SCAN")).isBarcodeServiceMode)
        assertTrue(capture(Intent("android.media.action.VIDEO_CAPTURE")).isVideoServiceMode)
        assertFalse(capture(Intent("motorola.camera.intent.action.QR_SCAN")).isServiceMode)
        // A service caller may tag locations only with a location permission of its own.
        assertFalse(capture(Intent("android.media.action.IMAGE_CAPTURE")).isGeoAllowed)
        assertTrue(capture(Intent("motorola.camera.intent.action.QR_SCAN")).isGeoAllowed)
        // The secure still-image action opens in video only when the assistant asks for it.
        val secure = Intent("android.media.action.STILL_IMAGE_CAMERA_SECURE")
        // Without the extra, the secure still-image action gives request 0. The boolean extra
        // alone turns it into 2, the same request that VIDEO_CAMERA gives in the table.
        assertEquals(0, capture(secure).mCaptureRequest)
        assertEquals(2, capture(secure.putExtra("com.google.assistant.extra.OPEN_IN_VIDEO_MODE", true)).mCaptureRequest)
    }

    @Test
    fun launchAliasesGiveOnLaunchActionAndTimer() {
        val pm = CameraApp.sInstance.packageManager
        val pkg = CameraApp.sInstance.packageName
        // Builds one intent for each activity or alias in this package that declares the action,
        // each aimed at that class, so every alias is checked on its own.
        fun resolved(action: String) = pm.queryIntentActivities(Intent(action).setPackage(pkg), 0)
            .map { Intent(action).setComponent(ComponentName(pkg, it.activityInfo.name)) }
        val expected = mapOf(
            "motorola.camera.intent.action.IMAGE_CAPTURE" to OnLaunchAction.CAPTURE,
            "motorola.camera.intent.action.IMAGE_CAPTURE_SECURE" to OnLaunchAction.CAPTURE_SECURE,
            "motorola.camera.intent.action.VIDEO_CAPTURE" to OnLaunchAction.VIDEO_CAPTURE,
            "com.google.camera.action.LOCATION_SETTINGS" to OnLaunchAction.OPEN_LOCATION_SETTINGS,
        )
        for ((action, launchAction) in expected) {
            val aliases = resolved(action)
            assertTrue(action, aliases.isNotEmpty())
            // The alias class name is the failure message, so a failing case names the alias that
            // gave the wrong action.
            aliases.forEach { assertEquals(it.component!!.className, launchAction, capture(it).onLaunchAction) }
        }
        // The same action sent straight to the camera activity asks for nothing.
        val direct = Intent("motorola.camera.intent.action.IMAGE_CAPTURE").setClassName(pkg, "com.motorola.camera.Camera")
        assertEquals(OnLaunchAction.NONE, capture(direct).onLaunchAction)

        // An assistant capture opens photo mode with a timer of 1..30 s (3 s unless asked), unless it only opens.
        val quick = resolved("motorola.camera.intent.action.IMAGE_CAPTURE").first()
        // The saved mode is set to 1 so that the next assertions show an assistant capture picks
        // mode 0 regardless of the stored mode.
        SettingsManager.set(SettingsManager.MODE, 1)
        assertTrue(capture(quick).isVoiceAssistantCapture)
        assertEquals(0, capture(quick).matchingMode)
        // The timer is in milliseconds. The default of 3 s gives 3000, 45 s is clamped to 30000
        // and 0 is raised to 1000. When both keys are present the android.intent.extra key is
        // used, so 5 and 9 give 5000.
        assertEquals(3000, capture(quick).timerVoiceAssistant)
        assertEquals(30000, capture(Intent(quick).putExtra("android.intent.extra.TIMER_DURATION_SECONDS", 45)).timerVoiceAssistant)
        assertEquals(1000, capture(Intent(quick).putExtra("com.google.assistant.extra.TIMER_DURATION_SECONDS", 0)).timerVoiceAssistant)
        assertEquals(5000, capture(Intent(quick).putExtra("android.intent.extra.TIMER_DURATION_SECONDS", 5)
            .putExtra("com.google.assistant.extra.TIMER_DURATION_SECONDS", 9)).timerVoiceAssistant)
        // Either open-only extra, under the android key or the assistant key, turns the launch
        // into a plain open with no capture.
        assertFalse(capture(Intent(quick).putExtra("com.google.assistant.extra.CAMERA_OPEN_ONLY", true)).isVoiceAssistantCapture)
        assertFalse(capture(Intent(quick).putExtra("android.intent.extra.CAMERA_OPEN_ONLY", true)).isVoiceAssistantCapture)
    }

    @Test
    fun extrasChooseFacingAndLaunchSource() {
        // Mode 0 again, so the front-camera extras are judged for a plain photo launch and not for
        // a mode left by the previous test.
        SettingsManager.set(SettingsManager.MODE, 0)
        // The assistant's front-camera extras pick the front lens for a plain photo launch.
        for (key in listOf("android.intent.extra.USE_FRONT_CAMERA", "com.google.assistant.extra.USE_FRONT_CAMERA")) {
            val ci = capture(Intent("android.media.action.STILL_IMAGE_CAMERA").putExtra(key, true))
            assertEquals(key, front, ci.getMatchingCameraFacing(ci.matchingMode))
        }
        // ... but not for a request that always uses the back camera.
        val video = capture(Intent("android.media.action.VIDEO_CAMERA").putExtra("android.intent.extra.USE_FRONT_CAMERA", true))
        assertEquals(back, video.getMatchingCameraFacing(video.matchingMode))
        // The launcher start restores the saved facing.
        SettingsManager.set(SettingsManager.CAMERA_FACING, front)
        val launcher = capture(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER))
        assertEquals(front, launcher.getMatchingCameraFacing(0))
        // The caller's output uri comes from the clip data before the output extra.
        val out = Intent("android.media.action.IMAGE_CAPTURE").putExtra("output", Uri.parse("content://a/1"))
        assertEquals(Uri.parse("content://a/1"), CaptureIntent.getExtraOutputFromIntent(out))
        // With both an output extra and clip data present, the clip's uri is returned, even though
        // the extra was set first.
        out.clipData = ClipData.newRawUri(null, Uri.parse("content://b/2"))
        assertEquals(Uri.parse("content://b/2"), CaptureIntent.getExtraOutputFromIntent(out))
        // The system UI gives its launch source as a name or a code.
        val source = "com.android.systemui.camera_launch_source"
        // Source code 1 and the name wiggle_gesture both count as a quick-draw launch, while code
        // 2 does not.
        assertTrue(capture(Intent("android.media.action.STILL_IMAGE_CAMERA").putExtra(source, 1)).isQuickDrawLaunch)
        assertTrue(capture(Intent("android.media.action.STILL_IMAGE_CAMERA").putExtra(source, "wiggle_gesture")).isQuickDrawLaunch)
        assertFalse(capture(Intent("android.media.action.STILL_IMAGE_CAMERA").putExtra(source, 2)).isQuickDrawLaunch)
    }

    @Test
    fun desktopModeFallsBackAndFlagsTheIntent() {
        // Desktop mode is a field on the app singleton, so finally turns it off even when an
        // assertion fails, keeping later tests out of desktop mode.
        CameraApp.sInstance.mDesktopMode = true
        try {
            val intent = Intent("motorola.camera.intent.action.SLOW_MOTION_CAPTURE")
            // In desktop mode, slow motion gives mode 1 instead of the 3 it gets in the table.
            // CaptureIntent writes the unsupported flag into the caller's own Intent object, which
            // is why that same intent is inspected afterwards.
            assertEquals(1, capture(intent).matchingMode)
            assertTrue(intent.getBooleanExtra("android.intent.extra.IS_UNSUPPORTED_DESKTOP_MODE", false))
            val photo = Intent("android.media.action.IMAGE_CAPTURE")
            // A photo capture keeps its mode 0 in desktop mode, and its intent gets no flag.
            assertEquals(0, capture(photo).matchingMode)
            assertFalse(photo.hasExtra("android.intent.extra.IS_UNSUPPORTED_DESKTOP_MODE"))
        } finally {
            CameraApp.sInstance.mDesktopMode = false
        }
    }

    @Test
    fun controllerTurnsAssistantCaptureIntoTriggeredLaunch() {
        // The Controller of an activity that never passed the device check (no onCreate). The state
        // machine's load stops at the camera engine's native library, so the trigger itself can't be
        // delivered here: only what the Controller does to the intent before sending it is checked.
        // Robolectric lets that thread die, so that the Controller's posts to it still queue.
        ShadowPausedLooper.setIgnoreUncaughtExceptions(true)
        // get() without create() hands back the activity object without running any lifecycle
        // step.
        val camera = Robolectric.buildActivity(Camera::class.java).get()
        // The load callback given to CameraFsm is read back from the event's mType, so the state
        // machine and the event are built from one callback.
        val events = ChangeEvent(CameraFsm.LoadCallback())
        val controller = Controller(camera, FrameLayout(camera), CameraFsm(events.mType as CameraFsm.LoadCallback, events), camera)
        SettingsManager.set(SettingsManager.MODE, 0)
        SettingsManager.set(SettingsManager.CAMERA_FACING, back)
        // handle returns the very intent it was given, so the assertions see what handleIntent
        // changed in place. Any exception from handleIntent is ignored, because only the intent's
        // state is checked.
        fun handle(intent: Intent) = intent.also { runCatching { controller.handleIntent(it) } }
        val quick = Intent("motorola.camera.intent.action.IMAGE_CAPTURE")
            .setClassName(camera.packageName, "com.motorola.camera.LaunchAction")
        // With the open-only extra, the action stays and no trigger flag is added. The plain alias
        // intent instead loses its action and gains TRIGGERED_LAUNCH_ACTION.
        val openOnly = handle(Intent(quick).putExtra("android.intent.extra.CAMERA_OPEN_ONLY", true))
        assertEquals("motorola.camera.intent.action.IMAGE_CAPTURE", openOnly.action)
        assertFalse(openOnly.hasExtra("motorola.camera.intent.extra.TRIGGERED_LAUNCH_ACTION"))
        val captured = handle(quick)
        assertEquals(null, captured.action)
        assertTrue(captured.getBooleanExtra("motorola.camera.intent.extra.TRIGGERED_LAUNCH_ACTION", false))
        // The stored capture intent wraps the handled intent, so it asks for no second capture.
        val stored = SettingsManager.get(SettingsManager.CAPTURE_INTENT).mValue as CaptureIntent
        // === checks that the stored CaptureIntent holds the same Intent object that handleIntent
        // changed, not an equal copy.
        assertTrue(stored.mIntent === captured)
        assertFalse(stored.isVoiceAssistantCapture)
    }
}
