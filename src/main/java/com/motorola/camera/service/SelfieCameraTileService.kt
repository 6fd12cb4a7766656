/*
 * A quick-settings tile that opens the camera on the selfie path and records a facing value.
 * onCreate and onDestroy register and unregister actionReceiver for the enable and disable selfie
 * tile actions on the local broadcast manager. On a click, the lid state picks which action to
 * send. The intent goes through the same API 34 PendingIntent split as the QR tile, and afterwards
 * CAMERA_FACING is written. While listening, the tile's state follows whether the camera activity
 * is visible.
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
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera3.R

class SelfieCameraTileService : TileService() {

    /**
     * Lives between onCreate and onDestroy; 13 is handed to SharedBroadcastReceiver unchanged.
     */
    @JvmField
    val actionReceiver: SharedBroadcastReceiver = SharedBroadcastReceiver(this, 13)

    override fun onClick() {
        super.onClick()
        val intent = Intent().apply {
            // A lid state of 0 selects the CLI still-image action; any other value selects the
            // front camera action.
            action = if (LidStateHelper.getLidState(this@SelfieCameraTileService) == 0) {
                "android.motorola.action.STILL_IMAGE_CAMERA_CLI"
            } else {
                "motorola.camera.intent.action.FRONT_CAMERA"
            }
            setPackage(packageName)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }

        // API 34 and above require the PendingIntent overload; below that the deprecated Intent
        // overload is used.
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
        // Runs after the launch request on both branches, so CAMERA_FACING is set to 0 only once
        // the activity start has been asked for.
        SettingsManager.set(SettingsManager.CAMERA_FACING, 0)
    }

    override fun onCreate() {
        super.onCreate()
        LocalBroadcastManager.getInstance(this).registerReceiver(actionReceiver, IntentFilter().apply {
            addAction("com.motorola.camera3.ACTION_ENABLE_SELFIE_TILE")
            addAction("com.motorola.camera3.ACTION_DISABLE_SELFIE_TILE")
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(actionReceiver)
    }

    override fun onStartListening() {
        super.onStartListening()
        val tile: Tile = this.qsTile ?: return
        // Never INACTIVE: UNAVAILABLE while the camera activity is visible, ACTIVE otherwise.
        tile.state =
            if (CameraApp.sInstance.mIsActivityVisible) Tile.STATE_UNAVAILABLE else Tile.STATE_ACTIVE
        // The label is set again from the string resource each time listening starts.
        tile.label = this.getString(R.string.quick_settings_selfie_camera)
        tile.updateTile()
    }


    override fun onStopListening() {
        super.onStopListening()
    }

}
