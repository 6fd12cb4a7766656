/*
 * Base Android Service whose lifecycle callbacks only delegate to the framework. The one exception
 * is onStartCommand, which returns a start mode that subclasses can change.
 */
package com.motorola.camera.background.common;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import kotlin.jvm.internal.Reflection;

public abstract class ServiceBase extends Service {

    public boolean mAllowRebind;
    public IBinder mBinding;
    /**
     * Resolved from ServiceBase itself, so the tag reads "ServiceBase" in every subclass unless it
     * is reassigned.
     */
    public String TAG = Reflection.getOrCreateKotlinClass(ServiceBase.class).getSimpleName();
    /**
     * The value 2 is Service.START_NOT_STICKY: if the process is killed, the system does not
     * recreate the service unless new start intents are pending.
     */
    public int mStartMode = 2;

    @Override // android.app.Service
    public void onCreate() {
        super.onCreate();
    }

    @Override // android.app.Service
    public void onDestroy() {
        super.onDestroy();
    }

    @Override // android.app.Service
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        return this.mStartMode;
    }

    @Override // android.app.Service
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }
}
