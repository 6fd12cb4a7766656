/*
 * A quick-settings tile that opens this app's QR scan screen and shows whether scanning is
 * available. onCreate registers actionReceiver for the enable and disable QR tile actions through
 * the local broadcast manager, and onDestroy unregisters it. Each time the tile starts listening,
 * its state is worked out from the lid state, desktop mode, activity visibility, photo mode and
 * camera facing. A click sends an explicit intent, wrapped in an immutable PendingIntent on API 34
 * and above, and collapses the panel.
 */
package com.motorola.camera.service

import android.app.PendingIntent
import android.content.Intent
import android.content.IntentFilter
import android.service.quicksettings.Tile
import android.service.quicksettings.TileService

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.motorola.camera.CameraApp
import com.motorola.camera.SharedBroadcastReceiver
import com.motorola.camera.Util
import com.motorola.camera.cli.util.LidStateHelper
import com.motorola.camera.settings.SettingsHelper
import com.motorola.camera.settings.SettingsManager

class QrScannerTileService : TileService() {

    /**
     * Registered in onCreate and unregistered in onDestroy, so it receives broadcasts only while
     * the service exists; the value 12 is passed through to SharedBroadcastReceiver as it stands.
     */
    @JvmField
    val actionReceiver: SharedBroadcastReceiver = SharedBroadcastReceiver(this, 12)

    override fun onClick() {
        super.onClick()
        val intent = Intent().apply {
            action = "motorola.camera.intent.action.QR_SCAN"
            // Restricting the intent to this package means only this app's activities can answer
            // the QR scan action.
            setPackage(packageName)
            // A service is not an activity context, so starting an activity from it needs
            // NEW_TASK.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }

        // From API 34 the Intent overload of startActivityAndCollapse is deprecated, so the intent
        // goes in an immutable PendingIntent instead.
        if (Util.isAtLeastBuildVersion(34)) {
            val pendingIntent = PendingIntent.getActivity(
                applicationContext,
                0,
                intent,
                PendingIntent.FLAG_IMMUTABLE
            )
            startActivityAndCollapse(pendingIntent)
        } else {
            @Suppress("DEPRECATION") startActivityAndCollapse(intent)
        }
    }

    override fun onCreate() {
        super.onCreate()
        LocalBroadcastManager.getInstance(this).registerReceiver(actionReceiver, IntentFilter().apply {
            addAction("com.motorola.camera3.ACTION_ENABLE_QR_SCAN_TILE")
            addAction("com.motorola.camera3.ACTION_DISABLE_QR_SCAN_TILE")
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(actionReceiver)
    }

    override fun onStartListening() {
        super.onStartListening()
        // When the system has no tile bound yet, nothing is updated.
        val tile: Tile = this.qsTile ?: return
        // Checks run in order: lid state 0 gives UNAVAILABLE whatever else holds, then desktop
        // mode gives UNAVAILABLE, otherwise the tile is ACTIVE only when the activity is visible,
        // in photo mode and back-facing. For example, a visible activity in photo mode on a front
        // camera gives INACTIVE.
        tile.state = if (LidStateHelper.getLidState(this) == 0) {
            Tile.STATE_UNAVAILABLE
        } else if (!CameraApp.sInstance.mDesktopMode) {
            if (CameraApp.sInstance.mIsActivityVisible && SettingsHelper.isPhotoMode() && SettingsManager.isCurrentBackFacing()) {
                Tile.STATE_ACTIVE
            } else {
                Tile.STATE_INACTIVE
            }
        } else {
            Tile.STATE_UNAVAILABLE
        }
        // The new state is not shown until updateTile is called.
        tile.updateTile()
    }

    override fun onStopListening() {
        super.onStopListening()
    }

}
