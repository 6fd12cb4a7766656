/*
 * Runs the post-processing work as an Android bound service at background thread priority.
 * onCreate builds a PostProcServiceImpl, keeps it as the binder that onBind returns, and wraps the
 * same binder as an ICoProcServiceIntf. onUnbind uses that wrapper to deinitialize. onCreate must
 * run before onBind or onUnbind, because both read the lateinit and base-class fields set there.
 */
package com.motorola.camera.background.coprocessor.postproc

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.os.Process
import com.motorola.camera.background.common.ServiceBase
import com.motorola.camera.background.coprocessor.common.ICoProcServiceIntf

class PostProcService: ServiceBase() {

    lateinit var mImplIntf: ICoProcServiceIntf

    /**
     * START_NOT_STICKY means the system does not recreate the service after killing it. A false
     * mAllowRebind makes onUnbind return false, so onRebind is never requested.
     */
    init {
        TAG = PostProcService::class.simpleName
        mStartMode = Service.START_NOT_STICKY
        mAllowRebind = false
    }

    override fun onBind(intent: Intent): IBinder {
        return mBinding
    }

    /** @suppress */
    override fun onCreate() {
        super.onCreate()
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND)
        mBinding = PostProcServiceImpl(baseContext)
        mImplIntf = ICoProcServiceIntf.Stub.asInterface(mBinding)
    }

    /** @suppress */
    override fun onDestroy() {
        super.onDestroy()
    }

    /** @suppress */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        return mStartMode
    }

    /** @suppress */
    override fun onUnbind(intent: Intent): Boolean {
        // Deinitializes the implementation as soon as the last client unbinds.
        mImplIntf.deinitialize()
        return mAllowRebind
    }
}
