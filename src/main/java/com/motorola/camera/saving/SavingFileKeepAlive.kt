/*
 * Tracks the sequence ids of captures still being saved and keeps CameraSavingService in the
 * foreground while any remain. The first added id registers this object as a save listener and a
 * background-job listener, and starts the service. A finished save, a save error or a failed
 * transfer removes an id. Emptying the set sends the stop request and unregisters both listeners.
 * Every change to the set runs as a coroutine on the main dispatcher, so changes happen one at a
 * time, in launch order.
 */
package com.motorola.camera.saving

import android.content.Intent
import android.util.Log
import com.motorola.camera.CameraApp
import com.motorola.camera.CameraData
import com.motorola.camera.jms.BgJobManager.BgJobManagerListener
import com.motorola.camera.jms.BgJobManager.LazyLoader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

object SavingFileKeepAlive : SaveListener, BgJobManagerListener {
    private const val TAG = "SavingFileKeepAlive"
    @JvmField
    val savingJobs = mutableSetOf<Int>()
    /**
     * SupervisorJob keeps one failed launch from cancelling the ones that follow.
     */
    private val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    override fun onQueueEmpty() {}

    /**
     * Only an untransferred job is dropped; a transferred job keeps its id until a save callback
     * removes it.
     */
    override fun onJobTransferred(seqId: Int, transferred: Boolean) {
        if (!transferred) {
            removeSavingJob(seqId)
        }
    }

    override fun onSaveComplete(data: CameraData) {
        // A missing sequence id passes null, which only logs a warning.
        removeSavingJob(data.sequenceId?.mSeqId)
    }

    override fun onSaveError(data: CameraData) {
        removeSavingJob(data.sequenceId?.mSeqId)
    }

    fun addSavingJob(seqId: Int) {
        coroutineScope.launch {
            // The emptiness check runs before the add, so setup happens only when the count goes
            // from zero to one. For example, adding 5 to an empty set registers and starts; adding
            // 6 afterwards only adds.
            if (savingJobs.isEmpty()) {
                SaveImageService.addSaveListener(this@SavingFileKeepAlive)
                LazyLoader.INSTANCE.mBjJobMgrListener.add(this@SavingFileKeepAlive)
                with(CameraApp.sInstance) {
                    startForegroundService(Intent(this, CameraSavingService::class.java))
                }
            }

            if (savingJobs.add(seqId)) {
                Log.i(TAG, "addSavingJob $savingJobs")
            }
        }
    }

    fun removeSavingJob(seqId: Int?) {
        coroutineScope.launch {
            if (null == seqId) {
                Log.w(TAG, "removeSavingJob with invalid seqId")
            } else {
                val wasRemoved = savingJobs.remove(seqId)
                // The check runs even when nothing was removed. Removing 9 from an empty set still
                // sends a stop and unregisters.
                if (savingJobs.isEmpty()) {
                    with(CameraApp.sInstance) {
                        // The stop goes out as a foreground start, so the service reaches the
                        // foreground before stopSelf runs.
                        startForegroundService(
                            Intent(this, CameraSavingService::class.java)
                                .putExtra(CameraSavingService.EXTRA_STOP_SERVICE, true)
                        )
                    }

                    LazyLoader.INSTANCE.mBjJobMgrListener.remove(this@SavingFileKeepAlive)
                    SaveImageService.removeSaveListener(this@SavingFileKeepAlive)
                }

                if (wasRemoved) {
                    Log.i(TAG, "removeSavingJob $savingJobs")
                }
            }
        }
    }

    /**
     * Only the service stops here. savingJobs and the listener registrations stay as they are.
     */
    fun onServiceTimeout() {
        Log.e(TAG, "Service timeout, stopping service to avoid ANR. Jobs on queue: $savingJobs")
        coroutineScope.launch {
            with(CameraApp.sInstance) {
                startForegroundService(
                    Intent(
                        this,
                        CameraSavingService::class.java
                    ).putExtra(CameraSavingService.EXTRA_STOP_SERVICE, true)
                )
            }
        }
    }
}
