/*
 * Builds the notification shown while the camera runs as a foreground service.
 * buildCameraForegroundNotification registers a minimum-importance channel, loads the title and
 * description strings, and hands them to createBuilder, which applies the shared builder options.
 * The caller gets back an unbuilt Notification.Builder and can still adjust it before calling
 * build().
 */
package com.motorola.camera.shared

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import com.motorola.camera3.R

object NotificationHelper {
    @JvmStatic
    fun buildCameraForegroundNotification(
        context: Context,
    ): Notification.Builder {
        // Channel
        val channelName = context.getString(R.string.notification_channel_name_bg)
        // The channel is created on every call. Registering an id that already exists does not
        // reset an importance the user has changed, so repeated calls keep the user's settings.
        val notificationChannel =
            NotificationChannel(
                PROCESSING_NOTIFICATION_CHANNEL,
                channelName,
                NotificationManager.IMPORTANCE_MIN,
            )
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(notificationChannel)

        // Notification
        val contentTitle = context.getString(R.string.title_camera_fg_service_notification)
        val contentText = context.getString(R.string.desc_camera_fg_service_notification)

        val bigContentBuilder =
            Notification.BigTextStyle().bigText(
                context.getResources().getText(R.string.desc_camera_fg_service_notification),
            )
        // Setting ongoing to true and autoCancel to false keeps the notification from being swiped
        // away or cleared by a tap while the service runs.
        val builder =
            createBuilder(
                context,
                PROCESSING_NOTIFICATION_CHANNEL,
                contentTitle,
                contentText,
                true,
                false,
                bigContentBuilder,
                R.drawable.ic_camera_notification,
                "com.motorola.camera.notifi",
            )
        return builder
    }

    @JvmStatic
    fun createBuilder(
        context: Context,
        channelId: String,
        title: String,
        text: String,
        ongoing: Boolean,
        autoCancel: Boolean,
        bigTextStyle: Notification.BigTextStyle,
        notificationIcon: Int,
        groupKey: String?,
    ): Notification.Builder {
        val builder = Notification.Builder(context, channelId)
        builder.setSmallIcon(notificationIcon)
        builder.setContentTitle(title)
        builder.setContentText(text)
        builder.setAutoCancel(autoCancel)
        builder.setOngoing(ongoing)
        builder.setStyle(bigTextStyle)
        // This lets the system hold back the notification for a short time, so a service that
        // stops quickly may never show it.
        builder.setForegroundServiceBehavior(Notification.FOREGROUND_SERVICE_DEFERRED)

        // A null group key leaves the notification ungrouped.
        groupKey?.let { builder.setGroup(it) }
        return builder
    }

    private const val PROCESSING_NOTIFICATION_CHANNEL = "processing_channel_id"
}
