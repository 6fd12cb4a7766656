/*
 * Both callbacks write the shared connection state only while holding mBgLock. onServiceConnected
 * also counts down mCoproReady, which a later disconnect leaves untouched.
 */
package com.motorola.camera.background.service.jms.coprocessor.postprocService

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import android.util.Log
import com.motorola.camera.background.common.ReturnCode
import com.motorola.camera.background.coprocessor.common.ICoProcServiceIntf

/**
 * The connection PostProcServiceConnection binds PostProcService with (the same instance for
 * bindService and unbindService). On connect it initializes the service with the product, static
 * config and ML models, registers the JMS as its client, marks the connection bound and releases
 * the wait in start().
 */
class PostProcServiceBinding(private val outer: PostProcServiceConnection) : ServiceConnection {

    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        // asInterface gives null for a null binder, leaving the connection unbound.
        val procIntf = ICoProcServiceIntf.Stub.asInterface(service)
        // Becomes true only when initialize returns OK and registerClient does not throw.
        var bound = false
        if (procIntf != null) {
            try {
                // The service refuses clients until it is initialized, so initialize goes first.
                val rc = procIntf.initialize(outer.product, outer.staticConfig, outer.mlModels)
                // A failed initialize skips registration, and the service is then not kept.
                if (rc != ReturnCode.OK) {
                    Log.e(PostProcServiceConnection.TAG, "PostProcService initialize() failed: $rc")
                } else {
                    outer.mServiceClientId = procIntf.registerClient(
                        outer.mClientIntf, outer.clientIdentity.id, outer.clientIdentity.givenName
                    )
                    bound = true
                }
            } catch (e: Exception) {
                // Any exception, remote or local, leaves bound false and falls through to the same
                // state update.
                Log.e(PostProcServiceConnection.TAG, "PostProcService connect exception: $e", e)
            }
        }
        // The three fields change together under the lock, before the latch is released, so
        // start() reads the final outcome. mBindingPending is cleared whether or not the bind
        // worked.
        synchronized(outer.mBgLock) {
            outer.mService = if (bound) procIntf else null
            outer.mServiceBound = bound
            outer.mBindingPending = false
        }
        // start() waits on this latch, then reads mServiceBound.
        outer.mCoproReady?.countDown()
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        Log.w(PostProcServiceConnection.TAG, "PostProcService disconnected")
        synchronized(outer.mBgLock) {
            // The Android binding stays registered, so the system may call onServiceConnected
            // again. mBindingPending and the latch are left as they are.
            outer.mService = null
            outer.mServiceBound = false
            outer.mServiceClientId = -1
        }
    }
}
