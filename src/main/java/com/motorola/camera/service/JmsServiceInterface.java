/*
 * Starts and binds the background job service and keeps its binder and bound state.
 * startAndBindJMS begins a bind under lock and arms jmsReady. The connection callbacks run on a
 * single-thread executor, where they register or unregister this client and update the flags under
 * lock. startAndBindJMSSync waits on jmsReady for the connection to finish.
 */
package com.motorola.camera.service;

import com.motorola.camera.fsm.camera.subfsms.BgServiceHandler;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.motorola.camera.CameraApp;
import com.motorola.camera.background.common.RegisteredProcDef;
import com.motorola.camera.background.service.jms.IJobMgrService;
import com.motorola.camera.background.service.jms.JobMgrService;
import com.motorola.camera.settings.SettingsHelper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public final class JmsServiceInterface {
    public static final String TAG = "JmsServiceInterface";

    public static final RegisteredProcDef mIdentity = RegisteredProcDef.CAMERA_APP;
    /**
     * Client id taken from the app's registered identity and passed to both registerClient and
     * unregisterClient.
     */
    public final int mBgServiceClientId = mIdentity.id;
    public IJobMgrService mBgService;
    /**
     * Set when a bind starts, and cleared under lock when the connection completes or drops.
     */
    public boolean mBgBindPending = false;
    public final Object lock = new Object();
    //the flag to indicate whether JMS is bounded
    public boolean mBgServiceBound = false;
    /**
     * Starts at zero so that an await before any bind attempt returns at once; startAndBindJMS
     * replaces it with a count of one for each new bind.
     */
    public CountDownLatch jmsReady = new CountDownLatch(0);

    public ExecutorService mExecutor;

    /**
     * Synchronized on this object, not on lock. It replaces the executor when it is missing or
     * shut down, so callers always get a running single thread that runs connection work and
     * submitted tasks one at a time, in submission order.
     */
    public synchronized ExecutorService getExecutor() {
        ExecutorService executor = mExecutor;
        if(executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor(
                new ThreadFactoryBuilder()
                    .setNameFormat("JmsInterface")
                    .build());
            mExecutor = executor;
        }
        return executor;
    }

    public final ServiceConnection mBgServiceConnection = new JmsServiceInterfaceListener(this) {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            getExecutor().submit(() -> {
                // Replaced on every connection, and assigned outside lock, unlike the flags below.
                mBgService = IJobMgrService.Stub.asInterface(service);
                try {
                    mBgService.registerClient(new BgServiceHandler().bgServiceMsgIntf, mIdentity.type, mBgServiceClientId, "CameraAppClient");
                    // The flags change only after registerClient returns; if it throws,
                    // mBgBindPending stays true and mBgServiceBound stays false.
                    synchronized (lock) {
                        mBgBindPending = false;
                        mBgServiceBound = true;
                    }
                    Log.d(TAG, "Registered background service for process: "
                        + mIdentity + " " + mBgServiceClientId);
                } catch(final Exception e) {
                    e.printStackTrace();
                }
                // The latch is released after registerClient, so a waiter wakes to the bound state.
                jmsReady.countDown();
            });
        }

        @Override
        public void onServiceDisconnected(final ComponentName name) {
            // The unregister and unbind run first; the state is cleared afterwards even if either
            // of them throws.
            getExecutor().submit(() -> {
                try {
                    mBgService.unregisterClient(mBgServiceClientId);
                    CameraApp.sInstance.unbindService(mBgServiceConnection);
                    Log.d(TAG, "mBgServiceConnection, onServiceDisconnected:");
                } catch(final Exception e) {
                    e.printStackTrace();
                }
                synchronized (lock) {
                    mBgService = null;
                    mBgBindPending = false;
                    mBgServiceBound = false;
                }
            });
        }

        @Override
        public void onNullBinding(final ComponentName name) {
        }
    };

    /**
     * Call this function to know if mBgService is bounded.
     * @return true if mBgService is bounded successfully, and false otherwise.
     */
    public boolean isServiceBounded() {
        synchronized (lock) {
            return mBgServiceBound;
        }
    }

    /**
     * Starts and binds the jms service
     *
     * @return True if successful, False otherwise.
     */
    public boolean startAndBindJMS() {
        // Runs under lock, so the connection callbacks cannot change the flags while they are
        // being checked and set.
        synchronized(lock) {
            final Context context = CameraApp.sInstance.getApplicationContext();
            boolean status = false;
            if(context != null) {
                boolean enabled = SettingsHelper.isBgServiceProcessingEnable();
                // When the service is already bound this returns false without binding, so false
                // from here does not always mean a failure.
                if(enabled && !mBgServiceBound) {
                    mBgBindPending = true;
                    jmsReady = new CountDownLatch(1);
                    final Context appCtx = CameraApp.sInstance
                        .getApplicationContext();
                    final ActivityManager am = (ActivityManager) appCtx
                        .getSystemService(Context.ACTIVITY_SERVICE);
                    boolean jmsRunning = false;
                    final String jmsServiceClassName =
                        JobMgrService.class.getName();

                    // Scans the running services for the job service's class name; startService is
                    // skipped when the service is already running, and only bindService is needed.
                    for(ActivityManager.RunningServiceInfo runningService :
                            am.getRunningServices(Integer.MAX_VALUE)) {
                        final String serviceClassName =
                            runningService.service.getClassName();

                        if(jmsServiceClassName.equals(serviceClassName)) {
                            jmsRunning = true;
                            break;
                        }
                    }
                    if(!jmsRunning) {
                        // startService reports success by returning a non-null component name.
                        status = context.startService(
                            new Intent(context, JobMgrService.class)) != null;
                    } else {
                        status = true;
                    }
                    if(status) {
                        // Flags of 0 mean no BIND_AUTO_CREATE, so the bind relies on the service
                        // having been started above.
                        status = context
                            .bindService(new Intent(context, JobMgrService.class),
                                         mBgServiceConnection, 0);
                    }
                } else {
                    Log.d(TAG, "startAndBindJMS ignored" + ", enabled = " + enabled
                        + " bounded = " + mBgServiceBound);
                }
            }
            return status;
        }
    }

    /**
     * Starts and binds the jms service. This function will wait the CountDownLatch
     * jmsReady if it's not bounded already. jmsReady gets dropped when onServiceConnected
     * function runs.
     */
    public void startAndBindJMSSync() {
        // Returns early when no bind was started, including the case where the service is already
        // bound.
        if(!startAndBindJMS()) {
            isServiceBounded();
            return;
        }

        if(!isServiceBounded()) {
            try {
                // Waits at most five seconds. On timeout the method returns with the bind possibly
                // still pending, and the connection may complete later.
                jmsReady.await(5000, TimeUnit.MILLISECONDS);
            } catch(InterruptedException ie) {
                Log.e(TAG, "Unable to bind to JMS.");
            }
        }
        isServiceBounded();
    }
}
