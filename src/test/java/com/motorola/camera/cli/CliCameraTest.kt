/*
 * Runs the app's camera entries on a phone with an outer display: the main camera, the
 * outer-display still action, the voice entry and the mirror shortcut. For each, it checks where
 * the camera ends up: relaunched on the outer display, opened there with a live preview, or handed
 * to the main display when the lid is open. StandInPhone adds the outer display before each test
 * and, once installed, supplies the cameras; pump advances the asynchronous camera work. Open and
 * closed cameras are read back from ShadowCameraManager's record of created devices. Listener
 * cleanup is checked directly on Notifier's and the settings' listener sets.
 */
package com.motorola.camera.cli

import android.app.ActivityOptions
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_ENABLED
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.impl.CameraDeviceImpl
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import com.motorola.camera.AppFeatures
import com.motorola.camera.Camera
import com.motorola.camera.CameraApp
import com.motorola.camera.MirrorCameraActivity
import com.motorola.camera.Notifier
import com.motorola.camera.cli.camera.CliCameraActivity
import com.motorola.camera.fsm.camera.states.modes.PhotoStates
import com.motorola.camera.phone.StandInCaptureSession
import com.motorola.camera.phone.StandInPhone
import com.motorola.camera.settings.SettingsHelper
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera.shadows.ShadowFieldReflector
import com.motorola.camera.shadows.ShadowResources
import com.motorola.camera.voice.CameraVoiceActivity
import com.motorola.camera3.R
import motorola.core_services.cli.CLIManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowCameraManager
import org.robolectric.util.ReflectionHelpers

/** The camera on the outer display of a phone with a lid (closed unless a test opens it), from its entries. */
@RunWith(RobolectricTestRunner::class)
@Config(application = StandInPhone.OuterDisplayApp::class, shadows = [ShadowFieldReflector::class, ShadowResources::class],
    instrumentedPackages = ["com.motorola.camera.reflect"])
class CliCameraTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Runs before each test, so the outer display exists before any activity is built.
     */
    @Before
    fun outerDisplay() = StandInPhone.addOuterDisplay()

    /**
     * A start counts as being on the outer display only if its intent resolves to
     * CliCameraActivity and its options ask for the CLI display id.
     */
    private fun assertOnOuterDisplay(started: ShadowActivity.IntentForResult) {
        // An alias resolves to its targetActivity; for a plain activity that field is null, so its
        // name is used.
        assertEquals(CliCameraActivity::class.java.name, app.packageManager.resolveActivity(started.intent, 0)!!.activityInfo
            .let { it.targetActivity ?: it.name })
        assertEquals(CLIManager.CLI_DISPLAY, ActivityOptions.fromBundle(started.options).launchDisplayId)
    }

    @Test
    fun mainCameraWithLidClosedRelaunchesOnOuterDisplay() {
        // Installed before the activity is built, so Camera's launch check sees the outer display
        // with the lid closed.
        StandInPhone.install()
        val camera = Robolectric.buildActivity(Camera::class.java, Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA)).setup().get()

        // The first activity Camera starts must be the outer-display camera, and Camera itself
        // finishes instead of opening on the main display.
        val started = shadowOf(camera).nextStartedActivityForResult
        assertOnOuterDisplay(started)
        assertTrue(camera.isFinishing)
    }

    @Test
    fun cliActionWithLidClosedOpensCameraScreenOnOuterDisplay() {
        StandInPhone.install()
        // a user who has been through the outer display's onboarding (its pages are not in this tree)
        CameraApp.getPreferences().edit().putBoolean(SettingsManager.FIRST_TIME_USE_CLI.mName, false).commit()
        // The launch options place the activity on the CLI display, as the system would for this
        // action.
        val controller = Robolectric.buildActivity(CliCameraActivity::class.java, Intent("android.motorola.action.STILL_IMAGE_CAMERA_CLI"),
            ActivityOptions.makeBasic().setLaunchDisplayId(CLIManager.CLI_DISPLAY).toBundle()).setup()
        val cli = controller.get()
        // The first pump lets the camera open; the preview surface is shown only afterward, and
        // the second pump lets the session run with it.
        StandInPhone.pump()
        StandInPhone.showPreviewSurface(cli)
        StandInPhone.pump()

        assertFalse(cli.isFinishing)
        assertTrue(cli.isCliDisplay(cli))
        // Photo idle is reached only once the camera is open and the preview is running.
        assertEquals(PhotoStates.PHOTO_IDLE_KEY, cli.mController.mCameraFsm.mCameraFsm.mCurrentState)
        // Exactly camera "0" is open, and at least one request sent through the session carries
        // the preview capture intent.
        assertEquals(listOf("0"), openCameras())
        assertTrue(StandInCaptureSession.REQUESTS.any { it.get(CaptureRequest.CONTROL_CAPTURE_INTENT) == CaptureRequest.CONTROL_CAPTURE_INTENT_PREVIEW })
        // Each control must be shown, visible up its whole parent chain, not merely present; the
        // resource entry name labels any failure.
        for (id in intArrayOf(R.id.modes_menu, R.id.capture_bar_gallery, R.id.capture_bar_shutter_button)) {
            assertTrue(cli.resources.getResourceEntryName(id), cli.findViewById<View>(id)!!.isShown)
        }
        // Pause, stop and destroy, followed by a pump, must close every camera the screen opened.
        controller.pause().stop().destroy()
        StandInPhone.pump()
        assertEquals(emptyList<String>(), openCameras())
    }

    /** Leaving right after opening: the cold start's late listener registration is undone when the screen is destroyed. */
    @Test
    fun cliScreenLeftBeforeItsListenersRegisterDropsThemOnDestroy() {
        StandInPhone.install()
        CameraApp.getPreferences().edit().putBoolean(SettingsManager.FIRST_TIME_USE_CLI.mName, false).commit()
        fun open() = Robolectric.buildActivity(CliCameraActivity::class.java, Intent("android.motorola.action.STILL_IMAGE_CAMERA_CLI"),
            ActivityOptions.makeBasic().setLaunchDisplayId(CLIManager.CLI_DISPLAY).toBundle()).setup()
        open().also { StandInPhone.pump() }.pause().stop().destroy() // an earlier visit has loaded the cameras
        StandInPhone.pump()
        // The second visit is stopped at once, before its controller has registered its listeners.
        val screen = open()
        val main = screen.get().mController
        screen.pause().stop()
        // past the cold start's 2 s wait, so the waiting registration runs after the stop
        var waited = 0
        // Pumps in small steps, at most 100 times, until the controller reports registration; the
        // assert then fails if it never did.
        while (!main.mRegistered && waited++ < 100) StandInPhone.pump(1)
        assertTrue(main.mRegistered)
        val content = main.mCliContentManager!!
        // Registration ran after the stop, so the content manager's dual-preview listener is in
        // Notifier's set.
        assertTrue(Notifier.TYPE.DUAL_PREVIEW_ENABLE.mListeners.contains(content.dualPreviewListener))

        // Destroy must undo that late registration: after the pump, both listeners are gone from
        // their sets.
        screen.destroy()
        StandInPhone.pump()
        assertFalse(Notifier.TYPE.DUAL_PREVIEW_ENABLE.mListeners.contains(content.dualPreviewListener))
        assertFalse(SettingsManager.get(SettingsManager.DUAL_SCREEN_ANIMATION).mListeners.contains(content.animationSettingChangeListener))
    }

    /** The ids of the cameras opened through CameraManager and not yet closed. */
    private fun openCameras(): List<String> =
        ReflectionHelpers.getStaticField<Set<CameraDeviceImpl>>(ShadowCameraManager::class.java, "createdCameras")
            .filter { !ReflectionHelpers.getField<Boolean>(Shadow.extract(it), "closed") }.map(CameraDevice::getId)

    @Test
    fun cliActionWithLidOpenHandsOverToMainDisplay() {
        // The lid is opened before install, so the phone reports it open from the start.
        StandInPhone.setLid(CLIManager.LID_OPEN)
        StandInPhone.install()
        val cli = Robolectric.buildActivity(CliCameraActivity::class.java, Intent("android.motorola.action.STILL_IMAGE_CAMERA_CLI"),
            ActivityOptions.makeBasic().setLaunchDisplayId(CLIManager.CLI_DISPLAY).toBundle()).setup().get()

        // The outer-display activity hands off to Camera on display 0, the default display, and
        // then finishes.
        val started = shadowOf(cli).nextStartedActivityForResult
        assertEquals(Camera::class.java.name, started.intent.component!!.className)
        assertEquals(0, ActivityOptions.fromBundle(started.options).launchDisplayId)
        assertTrue(cli.isFinishing)
    }

    @Test
    fun voiceWithLidClosedStartsCameraOnOuterDisplay() {
        // Only create runs, and install is not called, so the forward to the outer display happens
        // during creation.
        val voice = Robolectric.buildActivity(CameraVoiceActivity::class.java, Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA))
            .create().get()

        assertOnOuterDisplay(shadowOf(voice).nextStartedActivityForResult)
    }

    @Test
    fun mirrorShortcutOpensMirrorModeOnOuterDisplay() {
        // The feature flag is global, so the finally block clears it even when an assertion fails.
        AppFeatures.set(AppFeatures.Feature.CLI_MIRROR, true)
        try {
            // The boot broadcast, delivered when the main looper is idled, is what enables the
            // MirrorCameraActivity component.
            app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(COMPONENT_ENABLED_STATE_ENABLED,
                app.packageManager.getComponentEnabledSetting(ComponentName(app, MirrorCameraActivity::class.java)))

            StandInPhone.install()
            val mirror = Robolectric.buildActivity(MirrorCameraActivity::class.java,
                Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER),
                ActivityOptions.makeBasic().setLaunchDisplayId(CLIManager.CLI_DISPLAY).toBundle()).setup().get()
            StandInPhone.pump()
            StandInPhone.showPreviewSurface(mirror)
            StandInPhone.pump()

            // A launcher start on the CLI display ends with the mirror capture action in the
            // activity's intent, mode 47 selected and exactly one camera open.
            assertEquals("motorola.camera.intent.action.MIRROR_CAPTURE", mirror.intent.action)
            assertTrue(mirror.isCliDisplay(mirror))
            assertEquals(47, SettingsHelper.getCurrentMode())
            assertEquals(1, openCameras().size)
        } finally {
            AppFeatures.set(AppFeatures.Feature.CLI_MIRROR, false)
        }
    }
}
