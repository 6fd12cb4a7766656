/*
 * Exercises the ways the camera screen is entered from outside the capture flow. Dynamic shortcuts
 * published by QuickLaunchShortcutHelper are resolved and parsed back through CaptureIntent.
 * LaunchManager.launch is driven with different lid, mode, device and secure arguments, and the
 * started intent and stored mode are inspected. Media saved during a secure session are collected
 * by SecureMediaIdsManager and handed to the gallery as intent extras. The keyguard state is
 * forced through the KeyguardManager shadow, and restoreMode resets the global mode and slider
 * menu after each test.
 */
package com.motorola.camera.capture

import android.app.Activity
import android.app.KeyguardManager
import android.content.Intent
import android.content.pm.ShortcutManager
import android.net.Uri
import com.motorola.camera.Camera
import com.motorola.camera.CameraApp
import com.motorola.camera.CameraData
import com.motorola.camera.QuickLaunchShortcutHelper
import com.motorola.camera.SecureCamera
import com.motorola.camera.SecureDataHelper
import com.motorola.camera.SecureMediaIdsManager
import com.motorola.camera.SecureMediaIdsSaveListenerRegistrar
import com.motorola.camera.cli.camera.CliCameraActivity
import com.motorola.camera.launch.LaunchManager
import com.motorola.camera.saving.SaveImageTask
import com.motorola.camera.settings.CaptureIntent
import com.motorola.camera.settings.ModeSettingsHelper
import com.motorola.camera.settings.SettingsHelper
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera.ui.widgets.gl.photoroll.LaunchGalleryTask
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Launch paths into the camera screen: app shortcuts, the main/CLI/secure activity choice, secure review ids. */
@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    /**
     * A getter, not a stored value, so each use reads CameraApp.sInstance at that moment rather
     * than when the test object is built.
     */
    private val app get() = CameraApp.sInstance

    /**
     * Sets the keyguard both locked and secure. This is the state in which the secure launch and
     * secure gallery paths below are taken.
     */
    private fun lockSecurely() = shadowOf(app.getSystemService(KeyguardManager::class.java)).run {
        setKeyguardLocked(true)
        setIsKeyguardSecure(true)
    }

    @After
    fun restoreMode() {
        SettingsManager.set(SettingsManager.MODE, 0)
        ModeSettingsHelper.resetSliderMenuMode()
    }

    @Test
    fun quickLaunchShortcutsOpenCameraActions() {
        val shortcuts = app.getSystemService(ShortcutManager::class.java)!!
        // With true, the shortcuts are written. Each shortcut's intent is then resolved and
        // parsed: Selfie must give request 6 and Video request 2.
        QuickLaunchShortcutHelper.editQuickLaunchShortcuts(true)
        val byId = shortcuts.dynamicShortcuts.associateBy { it.id }
        assertTrue(byId.keys.containsAll(listOf("Selfie", "Video")))
        for ((id, request) in mapOf("Selfie" to 6, "Video" to 2)) {
            val intent = byId.getValue(id).intent!!
            assertNotNull(id, app.packageManager.resolveActivity(intent, 0))
            assertEquals(id, request, CaptureIntent(intent, null).mCaptureRequest)
        }
        // Same locale: the cached tag keeps the shortcuts as they are.
        shortcuts.removeAllDynamicShortcuts()
        QuickLaunchShortcutHelper.editQuickLaunchShortcuts(false)
        assertTrue(shortcuts.dynamicShortcuts.isEmpty())
    }

    @Test
    fun launchManagerPicksActivityAndMode() {
        val activity = Robolectric.buildActivity(Activity::class.java,
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).create().get()
        // Calls LaunchManager and pops the intent it started from the activity shadow, so each
        // call inspects only its own start.
        fun launch(flip: Boolean, mode: Int, device: Int, secure: Boolean): Intent {
            LaunchManager.launch(activity, flip, mode, device, secure)
            return shadowOf(activity).nextStartedActivity
        }
        // With no flip, mode 31, device 1 and secure set, the launch goes to SecureCamera, drops
        // the launcher category of the source activity and leaves mode 24 stored.
        var started = launch(false, 31, 1, true)
        assertEquals(SecureCamera::class.java.name, started.component!!.className)
        assertFalse(started.hasCategory(Intent.CATEGORY_LAUNCHER))
        assertEquals(24, SettingsHelper.getCurrentMode())

        // Mode 48 on device 1 without secure opens the main Camera activity with the front-camera
        // extra set.
        started = launch(false, 48, 1, false)
        assertEquals(Camera::class.java.name, started.component!!.className)
        assertTrue(started.getBooleanExtra("android.intent.extra.USE_FRONT_CAMERA", false))

        // With flip set, the CLI activity is chosen with the CLI still-image action and a
        // flip_changed launch source. A requested mode of 24 leaves 31 stored.
        started = launch(true, 24, 0, false)
        assertEquals(CliCameraActivity::class.java.name, started.component!!.className)
        assertEquals("android.motorola.action.STILL_IMAGE_CAMERA_CLI", started.action)
        assertEquals("flip_changed", started.getStringExtra("com.android.systemui.camera_launch_source"))
        assertEquals(31, SettingsHelper.getCurrentMode())

        // Once the keyguard is locked and secure, a flip launch uses the secure preview action and
        // sets LAUNCH_ON_FLIP_CHANGED.
        lockSecurely()
        started = launch(true, 0, 1, true)
        assertEquals("motorola.camera.intent.action.STILL_IMAGE_PREVIEW_SECURE", started.action)
        assertTrue(started.getBooleanExtra("com.motorola.camera.LAUNCH_ON_FLIP_CHANGED", false))
    }

    @Test
    fun secureSessionMediaIdsReachTheGallery() {
        val manager = SecureMediaIdsManager.getInstance()
        // Both id stores are singletons, so they are cleared first to drop ids that earlier tests
        // may have left.
        manager.mMediaIds.clear()
        SecureDataHelper.sInstance?.mSecureDataList?.clear()
        app.mSecure = true
        // The registrar is run with 1 before the saves and with 0 in finally, and mSecure is
        // restored beside it, so the app is left as it was even when a save throws.
        SecureMediaIdsSaveListenerRegistrar(manager, 1).run()
        try {
            val session = SettingsManager.getGlobalSessionUUID()
            val uri = Uri.parse("content://media/external/images/media/41")
            // Four saves are made: image 41 twice, with 1 and then 0 as the second argument, video
            // 42, and image 43 under another session. Only 41 and 42 reach the gallery below, with
            // 41 once, and 43 from the other session is left out.
            SaveImageTask(CameraData(session, uri, "a.jpg", 0), 1).run()
            SaveImageTask(CameraData(session, uri, "a.jpg", 0), 0).run()
            SaveImageTask(CameraData(session, Uri.parse("content://media/external/video/media/42"), "b.mp4", 1), 0).run()
            SaveImageTask(CameraData(session + 1, Uri.parse("content://media/external/images/media/43"), "c.jpg", 0), 0).run()
        } finally {
            SecureMediaIdsSaveListenerRegistrar(manager, 0).run()
            app.mSecure = false
        }
        lockSecurely()
        val photos = Intent("com.android.camera.action.REVIEW")
        // With false, the ids go as a long array in the secure_mode extras. With true, they go as
        // one string that gives each id with its video flag, in save order.
        LaunchGalleryTask.addMediaIdsExtraForSecureLaunch(photos, false)
        assertTrue(photos.getBooleanExtra("com.google.android.apps.photos.api.secure_mode", false))
        assertArrayEquals(longArrayOf(41, 42), photos.getLongArrayExtra("com.google.android.apps.photos.api.secure_mode_ids"))
        val gallery = Intent("com.android.camera.action.REVIEW")
        LaunchGalleryTask.addMediaIdsExtraForSecureLaunch(gallery, true)
        assertEquals("{items:[{\"id\":\"41\",\"isVideo\":false},{\"id\":\"42\",\"isVideo\":true}]}",
            gallery.getStringExtra("security_items"))
    }
}
