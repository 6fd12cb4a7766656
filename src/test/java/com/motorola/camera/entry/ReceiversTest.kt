/*
 * Drives the app's manifest receivers by broadcasting system and camera intents to the Robolectric
 * application, then checks what they left behind: component enabled settings, scheduled jobs, an
 * upgraded database table, started activities, local broadcasts and dynamic shortcuts. Each test
 * follows the same order: any setup of preferences, features or system services, then one send,
 * then reads through state or the Robolectric shadows. A feature flag turned on for one test is
 * turned off in a finally block, so the next test sees the default feature set even if the
 * broadcast throws.
 */
package com.motorola.camera.entry

import android.app.job.JobScheduler
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
import android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DISABLED
import android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_ENABLED
import android.content.pm.ShortcutManager
import android.database.sqlite.SQLiteDatabase
import android.os.Looper
import android.provider.MediaStore
import android.telephony.TelephonyManager
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.motorola.camera.AppFeatures
import com.motorola.camera.Camera
import com.motorola.camera.CameraApp
import com.motorola.camera.CameraScan
import com.motorola.camera.MirrorCameraActivity
import com.motorola.camera.SecureCamera
import com.motorola.camera.SimStateReceiver
import com.motorola.camera.detector.SmartCamResultsDBHelper
import com.motorola.camera.service.QrScannerTileService
import com.motorola.camera.utility.ClearCacheService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The manifest's static receivers, reached through sendBroadcast. */
@RunWith(RobolectricTestRunner::class)
class ReceiversTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Broadcasts to receivers are delivered through the main looper, so idling it here is what
     * runs onReceive before the caller's assertions; anything that lands after that idle is not
     * waited for, which is why the SIM test polls.
     */
    private fun send(intent: Intent) {
        app.sendBroadcast(intent)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The package manager reports COMPONENT_ENABLED_STATE_DEFAULT for a component nobody has set,
     * so DEFAULT means left as declared in the manifest, while ENABLED or DISABLED means something
     * wrote the setting.
     */
    private fun state(cls: Class<*>) = app.packageManager.getComponentEnabledSetting(ComponentName(app, cls))

    @Test
    fun bootCompletedSetsComponentsFromFeatures() {
        // With no stored country and no features turned on, the boot receiver must disable the
        // scan, QR tile and mirror components and explicitly enable the SIM receiver.
        send(Intent(Intent.ACTION_BOOT_COMPLETED))

        assertEquals(COMPONENT_ENABLED_STATE_DISABLED, state(CameraScan::class.java))
        assertEquals(COMPONENT_ENABLED_STATE_DISABLED, state(QrScannerTileService::class.java))
        assertEquals(COMPONENT_ENABLED_STATE_DISABLED, state(MirrorCameraActivity::class.java))
        assertEquals(COMPONENT_ENABLED_STATE_ENABLED, state(SimStateReceiver::class.java))
    }

    @Test
    fun bootEnablesScanWhenSupportedAndLeavesSimReceiverOnceCountryKnown() {
        // commit writes the preference synchronously, so the stored country is in place before the
        // boot broadcast is handled.
        app.getSharedPreferences("com.motorola.camera_preferences", 0).edit()
            .putString("com.motorola.camera.country_iso", "us").commit()
        // The flag is global to the process, so it is reset in finally whether or not send throws.
        AppFeatures.set(AppFeatures.Feature.SCAN_DOCUMENT, true)
        try {
            send(Intent(Intent.ACTION_BOOT_COMPLETED))
        } finally {
            AppFeatures.set(AppFeatures.Feature.SCAN_DOCUMENT, false)
        }

        assertEquals(COMPONENT_ENABLED_STATE_ENABLED, state(CameraScan::class.java))
        // Here the country is already known, so the SIM receiver's setting is never written and
        // stays DEFAULT, unlike the ENABLED seen in the first test.
        assertEquals(COMPONENT_ENABLED_STATE_DEFAULT, state(SimStateReceiver::class.java))
    }

    @Test
    fun packageReplacedEnqueuesClearCache() {
        send(Intent(Intent.ACTION_MY_PACKAGE_REPLACED))

        // getPendingJob returns null when no job with that id is pending, so a missing job fails
        // at job.service with a NullPointerException rather than an assertion message.
        val job = shadowOf(app.getSystemService(JobScheduler::class.java)).getPendingJob(ClearCacheService.JOB_ID)
        assertEquals(ComponentName(app, ClearCacheService::class.java), job.service)
    }

    @Test
    fun packageReplacedUpgradesSmartCamResultsTable() {
        // A version 1 database, whose table has no frame_file column
        SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("smartcam.db").apply { parentFile!!.mkdirs() }, null).use {
            // The table is built without frame_file, and the user version of 1 is what
            // SQLiteOpenHelper compares with its own version when deciding whether to run
            // onUpgrade on open.
            it.execSQL("CREATE TABLE smartcam_results (_id INTEGER PRIMARY KEY AUTOINCREMENT, detection TEXT NOT NULL, type INTEGER NOT NULL, scan_time INTEGER NOT NULL)")
            it.version = 1
        }
        send(Intent(Intent.ACTION_MY_PACKAGE_REPLACED))

        // Column names come from the cursor even when the table has no rows, so the empty table is
        // enough to check the schema.
        SmartCamResultsDBHelper(app).readableDatabase.use { db ->
            db.rawQuery("SELECT * FROM smartcam_results", null).use { assertTrue("frame_file" in it.columnNames) }
        }
    }

    @Test
    fun cameraLaunchBroadcastStartsCameraWhenNothingRuns() {
        // Nothing is resumed here, so the broadcast must start Camera itself, with the
        // quick-launch category and the vibrate flag set.
        send(Intent("motorola.camera.intent.action.STILL_IMAGE_PREVIEW"))

        val started = shadowOf(app).nextStartedActivity
        assertEquals(Camera::class.java.name, started.component!!.className)
        assertTrue(started.hasCategory("motorola.intent.category.QUICK_LAUNCH"))
        assertTrue(started.getBooleanExtra("android.intent.extra.IS_VIBRATE_NEEDED", false))
    }

    @Test
    fun secureLaunchPicksSecureCameraAndResumedCameraGetsLocalStart() {
        send(Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE))
        // nextStartedActivity removes the intent it returns, so the assertNull below sees only
        // starts made after this line.
        assertEquals(SecureCamera::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        var starts = 0
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { starts++ }
        }, IntentFilter("motorola.camera.intent.action.START"))
        // A resume count of one makes the app count as having a camera screen in front; the same
        // preview broadcast must then go out as one local START broadcast and start no activity.
        CameraApp.sInstance.mResumeRefCount = 1
        send(Intent("motorola.camera.intent.action.STILL_IMAGE_PREVIEW"))

        assertEquals(1, starts)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun mediaControlStartsCameraAsMotoVoice() {
        // The media control action starts the same Camera activity as the preview broadcast,
        // tagged with the caller extra "moto-voice".
        send(Intent("motorola.camera.intent.action.TAKE_PICTURE"))

        val started = shadowOf(app).nextStartedActivity
        assertEquals(Camera::class.java.name, started.component!!.className)
        assertEquals("moto-voice", started.getStringExtra("motorola.intent.extra.CALLER"))
    }

    @Test
    fun simLoadedDisablesSimReceiverOnceCountryKnown() {
        // The country reported by TelephonyManager has to be known before the loaded-SIM broadcast
        // makes the receiver disable itself.
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setNetworkCountryIso("us")
        send(Intent("android.intent.action.SIM_STATE_CHANGED").putExtra("ss", "LOADED"))

        // The setting is polled every 10 ms for up to 5 s, since it may change after send has
        // returned; the assert after the loop reports the failure if the deadline passes.
        val end = System.currentTimeMillis() + 5000
        while (state(SimStateReceiver::class.java) != COMPONENT_ENABLED_STATE_DISABLED && System.currentTimeMillis() < end) {
            Thread.sleep(10)
        }
        assertEquals(COMPONENT_ENABLED_STATE_DISABLED, state(SimStateReceiver::class.java))
    }

    @Test
    fun packageChangeRefreshesQuickLaunchShortcuts() {
        // Without the package: data, which Robolectric's filters for manifest receivers leave out (actions only).
        send(Intent(Intent.ACTION_PACKAGE_CHANGED)
            .putExtra(Intent.EXTRA_CHANGED_COMPONENT_NAME_LIST, arrayOf("com.google.android.apps.photos")))

        // containsAll lets other shortcut ids be present as long as both quick-launch ids were
        // published.
        val ids = app.getSystemService(ShortcutManager::class.java)!!.dynamicShortcuts.map { it.id }
        assertTrue(ids.containsAll(listOf("Selfie", "Video")))
    }
}
