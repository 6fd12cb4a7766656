/*
 * Keeps the app running in the foreground while captures are being saved. Each start request
 * creates a minimum-importance channel, builds a notification and calls startForeground. A request
 * that carries the stop extra then stops the service. Binding is refused. When the platform
 * reports a timeout, it tells SavingFileKeepAlive, which sends that stop request.
 */
package com.motorola.camera.saving

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.motorola.camera.shared.NotificationHelper
import com.motorola.camera3.R

class CameraSavingService : Service() {
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    /**
     * Every start, a stop request included, reaches startForeground first, because a service
     * launched with startForegroundService must call it or the platform ends the app.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val channelName = getString(R.string.notification_channel_name_bg)
        // Creating a channel whose id already exists updates it and adds no second channel, so
        // running this on each start is harmless.
        val channel = NotificationChannel(
            "processing_channel_id",
            channelName,
            NotificationManager.IMPORTANCE_MIN
        )
        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(channel)

        val title = getString(R.string.title_camera_saving_service_notification)
        val desc = getString(R.string.desc_camera_saving_service_notification)
        val bigText = Notification.BigTextStyle().bigText(
            resources.getText(
                R.string.desc_camera_saving_service_notification
            )
        )

        val notification = NotificationHelper.createBuilder(
            this,
            "processing_channel_id",
            title,
            desc,
            true,
            false,
            bigText,
            R.drawable.ic_camera_notification,
            "com.motorola.camera.notifi"
        ).build()

        // Notification id 1 is fixed, so repeated starts replace the same notification instead of
        // stacking new ones.
        startForeground(1, notification)

        // A start request carrying the stop extra ends the service once it is in the foreground
        if (intent != null && intent.getBooleanExtra(EXTRA_STOP_SERVICE, false)) {
            stopSelf(startId)
        }

        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * The platform calls this when the foreground service runs past its allowed time.
     */
    override fun onTimeout(startId: Int) {
        super.onTimeout(startId)
        SavingFileKeepAlive.onServiceTimeout()
    }

    companion object {
        const val EXTRA_STOP_SERVICE = "CameraSavingService_EXTRA_STOP_SERVICE"
    }
}
