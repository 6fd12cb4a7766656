package com.motorola.camera.background.service.jms.coprocessor.postprocService

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.RemoteException
import android.util.Log
import com.motorola.camera.background.common.Utils
import com.motorola.camera.background.common.RegisteredProcDef
import com.motorola.camera.background.common.msg.MsgType
import com.motorola.camera.background.coprocessor.common.ICoProcServiceIntf
import com.motorola.camera.background.coprocessor.postproc.PostProcService
import com.motorola.camera.background.service.jms.JobMgrServiceImpl
import com.motorola.camera.background.service.jms.coprocessor.CoProcServiceConnectionBase
import com.motorola.camera.background.service.jms.coprocessor.CoProcServiceConnectionIntf
import com.motorola.camera.background.common.msg.IBgMsgIntf
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock

/**
 * Binds to PostProcService on first start() and tears the binding down when the last stop()
 * balances it; mBgLock serialises the two.
 */
class PostProcServiceConnection(
    val parent: JobMgrServiceImpl,
    context: Context?,
    val identity: RegisteredProcDef?,
    val clientIdentity: RegisteredProcDef,
    coproHandler: IBgMsgIntf?,
    val product: String?,
    val staticConfig: ByteArray?,
    val mlModels: Bundle?
) : CoProcServiceConnectionBase(identity, clientIdentity, coproHandler), CoProcServiceConnectionIntf {

    companion object {
        val TAG: String = PostProcServiceConnection::class.java.simpleName
    }

    val context = context

    var mService: ICoProcServiceIntf? = null
    /**
     * Starts at -1 and stop() passes -1 when null, so unregisterClient always receives an int.
     */
    var mServiceClientId: Int? = -1
    var mBindingPending: Boolean = false
    var mServiceBound = false
    // reference count for how many times this object's "start" has been used
    var mStartRefCount: Int = 0

    /**
     * Milliseconds start() waits for the connection callback before reporting mServiceBound as it
     * stands.
     */
    val START_COPROC_TIMEOUT = 5000L

    // to protect the critical section of code used in start() and stop()
    val mBgLock = ReentrantLock()

    /**
     * Callback object passed to bindService and unbindService; the same instance must be used for
     * both.
     */
    val mServiceConnection = PostProcServiceBinding(this)

    override fun isReady(): Boolean {
        return mServiceBound
    }

    /**
     * unbindService throws IllegalArgumentException when not bound, so a repeat cleanUp only logs
     * a warning.
     */
    override fun cleanUp() {
        try {
            context?.unbindService(mServiceConnection)
        } catch (e: IllegalArgumentException) {
            Log.w(TAG, "Exception cleaning up connection", e)
        }
    }

    // supported message types, compared by ordinal
    override fun isMsgTypeSupported(msgType: MsgType): Boolean {
        val ordinal = msgType.ordinal
        // These ordinals follow the declaration order of MsgType, so reordering that enum changes
        // which types are accepted.
        return (ordinal == 1
                || ordinal == 2
                || ordinal == 3
                || ordinal == 10
                || ordinal == 12)
    }

    override fun getServiceIntf(): ICoProcServiceIntf? {
        return mService
    }

    override fun start(): Boolean {
        var bindResult = true

        synchronized(mBgLock) {
            // On the very first request to start, then bind to the coprocessor service
            if (mStartRefCount == 0) {
                // Only the first caller binds; later callers keep true and skip straight to the
                // wait on the existing latch.
                bindResult = false
                if (!mServiceBound) {
                    mBindingPending = true
                    mCoproReady = CountDownLatch(1)
                    val intent = Intent(context, PostProcService::class.java)
                    // binding operation is asynchronous - returns immediately
                    bindResult = context?.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE) ?: false
                    // The count rises only when a bind was attempted, so starts made while bound
                    // or after the first leave it unchanged.
                    mStartRefCount++
                }
            }
        }

        // wait until the service connection callback signals the latch.
        // If the state is changed within mBgLock by stop() before the
        // countdown latch initiated above, didn't timeout, and received
        // the countdown signal from the async callback, then
        // mServiceBound should be false. In this case, outside of mBgLock,
        // we return with mServiceBound effectively set to false as well.
        if (bindResult) {
            val timeout = START_COPROC_TIMEOUT
            // Already bound means the latch was counted down earlier; awaiting it again is
            // skipped.
            if (!mServiceBound) {
                // Timeout and signal both fall back to reading mServiceBound, which stop() may
                // have cleared meanwhile.
                if (!mCoproReady.await(timeout, TimeUnit.MILLISECONDS)) {
                    // return timeout error
                    bindResult = mServiceBound
                } else {
                    bindResult = mServiceBound
                }
            } else {
                bindResult = mServiceBound
            }
        }

        return bindResult
    }

    override fun stop() {
        synchronized(mBgLock) {
            mBindingPending = false
            // check if there are still other clients that are using the coprocessor
            mStartRefCount--
            if (mStartRefCount <= 0) {
                mStartRefCount = 0

                // Unbind from the coprocessor service since there are no longer
                // any clients using it.
                if (mServiceBound) {
                    // Each remote call is wrapped separately so one RemoteException does not skip
                    // unbinding and process teardown.
                    try {
                        mService?.unregisterClient(mServiceClientId ?: -1)
                    } catch (e: RemoteException) {
                        Log.e(TAG, "PostProcService unregisterClient() exception: ${e}")
                    }
                    try {
                        mService?.deinitialize()
                    } catch (e: RemoteException) {
                        Log.e(TAG, "BgService Message deinitialize() exception: ${e}")
                    }
                    try {
                        context?.unbindService(mServiceConnection)
                    } catch (e: IllegalArgumentException) {
                        Log.e(TAG, "unbindService exception: ${e}", e)
                    }
                    // Cleared before stopService so a concurrent start() sees the service as
                    // unbound.
                    mServiceBound = false
                    val intent = Intent(context, PostProcService::class.java)
                    // Attempt to make sure this gets shut down by asking the coprocessor service
                    context?.stopService(intent)
                    // Also kill the coprocessor process
                    val am = context!!.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                    // Runs after stopService so the coprocessor process is gone even if it ignored
                    // the stop request.
                    Utils.killProcess(am)
                }
            }
        }
    }
}
