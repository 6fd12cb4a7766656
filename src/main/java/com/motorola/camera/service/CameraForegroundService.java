/*
 * Keeps the app's process in the foreground by showing a notification built once in onCreate; each
 * start command re-enters the foreground, and a start carrying the finish extra then removes the
 * notification and ends the service.
 */
package com.motorola.camera.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.motorola.camera.shared.NotificationHelper;

/**
 * Foreground service to prevent fg task from being killed to reclaim memory.
 */
public class CameraForegroundService extends Service {
    public Notification mForegroundNotification;

    @Override
    public final IBinder onBind(final Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        mForegroundNotification = NotificationHelper.buildCameraForegroundNotification(this)
                                                    .build();
    }

    @Override
    public final int onStartCommand(final Intent intent,
                                    final int flags,
                                    final int startId) {
        startForeground(3,
                        mForegroundNotification);
        if(intent.getBooleanExtra("com.motorola.camera3.EXTRA_FINISH", false)) {
            stopForeground(true);
            stopSelf();
        }
        // After the process is killed, the system does not recreate this service.
        return Service.START_NOT_STICKY;
    }
}
