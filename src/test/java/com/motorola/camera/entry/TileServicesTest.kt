/*
 * Drives the two quick-settings tile services under Robolectric and checks what each one does. A
 * click must hand a PendingIntent to the quick-settings service, and the test checks that intent's
 * action and the activity the package manager resolves it to. Local broadcasts must move each tile
 * between states. Each test builds its service fresh with create(). Tests that change settings or
 * features put them back in a finally block, so later tests start from the same values.
 */
package com.motorola.camera.entry

import android.app.PendingIntent
import android.content.Intent
import android.os.Looper
import android.service.quicksettings.IQSService
import android.service.quicksettings.Tile
import android.service.quicksettings.TileService
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.motorola.android.provider.MotorolaSettings
import com.motorola.camera.AppFeatures
import com.motorola.camera.Camera
import com.motorola.camera.cli.camera.CliCameraActivity
import com.motorola.camera.service.QrScannerTileService
import com.motorola.camera.service.SelfieCameraTileService
import com.motorola.camera.settings.SettingsManager
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

/** The quick-settings tiles: a click starts the camera intent, local broadcasts set the tile state. */
@RunWith(RobolectricTestRunner::class)
class TileServicesTest {
    private val app = RuntimeEnvironment.getApplication()

    /** Clicks the tile and returns the intent of the PendingIntent it hands to the quick-settings service. */
    private fun click(service: TileService): Intent {
        // Set by the proxy below; it stays null if onClick never reaches startActivity on the
        // quick-settings service.
        var launched: PendingIntent? = null
        // Replaces the service's binder with a dynamic proxy. Every IQSService call returns null,
        // and only startActivity is recorded, with its second argument taken as the PendingIntent.
        // The name mService must match TileService's own field, or setField fails.
        ReflectionHelpers.setField(service, "mService", Proxy.newProxyInstance(
            IQSService::class.java.classLoader, arrayOf(IQSService::class.java)
        ) { _, method, args -> if (method.name == "startActivity") launched = args[1] as PendingIntent; null })
        service.onClick()
        // The shadow's savedIntent is the intent the PendingIntent was made from, so its action
        // can be read without sending it.
        return shadowOf(launched).savedIntent
    }

    /**
     * Resolves the intent against the app's manifest and returns the matching activity's class
     * name; the !! fails the test when nothing matches.
     */
    private fun target(intent: Intent) = app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name

    @Test
    fun qrTileClickStartsQrScanInCamera() {
        val intent = click(Robolectric.buildService(QrScannerTileService::class.java).create().get())

        assertEquals("motorola.camera.intent.action.QR_SCAN", intent.action)
        assertEquals(Camera::class.java.name, target(intent))
    }

    @Test
    fun selfieTileClickStartsFrontCameraAndStoresFrontFacing() {
        // Read before the click so the finally block can restore it, since the click writes
        // CAMERA_FACING, which is asserted below as 0.
        val facing = SettingsManager.get(SettingsManager.CAMERA_FACING).mValue
        try {
            val intent = click(Robolectric.buildService(SelfieCameraTileService::class.java).create().get())

            assertEquals("motorola.camera.intent.action.FRONT_CAMERA", intent.action)
            assertEquals(Camera::class.java.name, target(intent))
            assertEquals(0, SettingsManager.get(SettingsManager.CAMERA_FACING).mValue)
        } finally {
            SettingsManager.set(SettingsManager.CAMERA_FACING, facing)
        }
    }

    @Test
    fun selfieTileWithLidClosedStartsCliCamera() {
        // CLI_DISPLAY and a lid_state of 0 are both set before the service is built. With them,
        // the assertions expect the click to start CliCameraActivity instead of Camera.
        AppFeatures.set(AppFeatures.Feature.CLI_DISPLAY, true)
        MotorolaSettings.Global.putInt(app.contentResolver, "lid_state", 0)
        try {
            val intent = click(Robolectric.buildService(SelfieCameraTileService::class.java).create().get())

            assertEquals("android.motorola.action.STILL_IMAGE_CAMERA_CLI", intent.action)
            assertEquals(CliCameraActivity::class.java.name, target(intent))
        } finally {
            // Turns the feature off and writes -1 to lid_state, so other tests don't inherit this
            // setup.
            AppFeatures.set(AppFeatures.Feature.CLI_DISPLAY, false)
            MotorolaSettings.Global.putInt(app.contentResolver, "lid_state", -1)
        }
    }

    @Test
    fun localTileBroadcastsSetTileState() {
        val qr = Robolectric.buildService(QrScannerTileService::class.java).create().get()
        val selfie = Robolectric.buildService(SelfieCameraTileService::class.java).create().get()
        val broadcasts = LocalBroadcastManager.getInstance(app)

        // Both services listen on the same LocalBroadcastManager; both enable broadcasts are sent
        // before the looper runs.
        broadcasts.sendBroadcast(Intent("com.motorola.camera3.ACTION_ENABLE_QR_SCAN_TILE"))
        broadcasts.sendBroadcast(Intent("com.motorola.camera3.ACTION_ENABLE_SELFIE_TILE"))
        // LocalBroadcastManager delivers sendBroadcast on the main looper, not inside the call, so
        // tile states only change once the looper is idled.
        shadowOf(Looper.getMainLooper()).idle()
        // Enabling leaves the QR tile INACTIVE but makes the selfie tile ACTIVE; disabling makes
        // both UNAVAILABLE.
        assertEquals(Tile.STATE_INACTIVE, qr.qsTile.state)
        assertEquals(Tile.STATE_ACTIVE, selfie.qsTile.state)

        broadcasts.sendBroadcast(Intent("com.motorola.camera3.ACTION_DISABLE_QR_SCAN_TILE"))
        broadcasts.sendBroadcast(Intent("com.motorola.camera3.ACTION_DISABLE_SELFIE_TILE"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Tile.STATE_UNAVAILABLE, qr.qsTile.state)
        assertEquals(Tile.STATE_UNAVAILABLE, selfie.qsTile.state)
    }
}
