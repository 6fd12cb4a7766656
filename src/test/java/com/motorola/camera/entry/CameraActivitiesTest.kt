/*
 * Launches SecureCamera with the secure still-image action while the shadow keyguard is locked and
 * secure. The test checks that, although the activity finishes with the device-not-supported
 * toast, it still reports the secure-launch finish, shows over the lock screen, marks the app
 * secure and keeps a screen-off receiver until it is destroyed. The capture intent stored in
 * SettingsManager is shared state, so it is reset after each test.
 */
package com.motorola.camera.entry

import android.app.KeyguardManager
import android.content.Intent
import android.provider.MediaStore
import com.motorola.camera.CameraApp
import com.motorola.camera.Notifier
import com.motorola.camera.SecureCamera
import com.motorola.camera.settings.CaptureIntent
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera3.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The secure camera as the system launches it over the keyguard: refused by the device check, with what it does around it. */
@RunWith(RobolectricTestRunner::class)
class CameraActivitiesTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun restoreCaptureIntent() = SettingsManager.set(SettingsManager.CAPTURE_INTENT, CaptureIntent())

    @Test
    fun secureCameraRefusedOverSecureKeyguardStillGuardsTheLockScreen() {
        shadowOf(app.getSystemService(KeyguardManager::class.java)).apply { setKeyguardLocked(true); setIsKeyguardSecure(true) }
        val secureIntent = Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE)
        // The capture the Controller stores for a launch over the secure keyguard.
        SettingsManager.set(SettingsManager.CAPTURE_INTENT, CaptureIntent(secureIntent, null))
        // Collects the data of each SECURE_LAUNCH_SETTINGS_FINISH notification. The listener is
        // removed right after launch so that later notifications do not reach this list.
        val finishes = mutableListOf<Any?>()
        val listener = Notifier.Listener { _, data -> finishes += data }
        Notifier.addListener(Notifier.TYPE.SECURE_LAUNCH_SETTINGS_FINISH, listener)

        val secure = Robolectric.buildActivity(SecureCamera::class.java, secureIntent).setup().windowFocusChanged(true)
        Notifier.removeListener(Notifier.TYPE.SECURE_LAUNCH_SETTINGS_FINISH, listener)
        assertTrue(secure.get().isFinishing)
        assertEquals(app.getString(R.string.dialog_device_not_supported), ShadowToast.getTextOfLatestToast())
        // There must be exactly one finish notification, and it must carry true.
        assertEquals(listOf<Any?>(true), finishes)
        assertTrue(shadowOf(secure.get()).showWhenLocked)
        assertTrue(CameraApp.sInstance.mSecure)
        val screenOff = Intent(Intent.ACTION_SCREEN_OFF)
        // The receiver is checked by membership among those matching ACTION_SCREEN_OFF, both
        // before and after destroy, which is expected to unregister it.
        assertTrue(secure.get().mSecureScreenOffReceiver in shadowOf(app).getReceiversForIntent(screenOff))
        secure.destroy()
        assertFalse(secure.get().mSecureScreenOffReceiver in shadowOf(app).getReceiversForIntent(screenOff))
    }
}
