/*
 * Implements the background job-manager binder service, which tracks registered clients, owns the
 * job scheduler, connects two co-processor services and keeps a keep-alive work job queued while
 * jobs are pending. initialize() must run first: it builds the scheduler, takes its executor
 * channel, sets mState to 1 and then registers the co-processors, which need that state.
 * Client-facing calls are @Synchronized and refuse to act unless mState is 1. Co-processor lookups
 * and cleanUp() are not synchronized and rely on the concurrent map instead. deinitialize() undoes
 * these steps in reverse and puts mState back to 2.
 */
package com.motorola.camera.background.service.jms

import android.content.Context
import android.os.Bundle
import android.os.RemoteException
import android.util.Log
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.multiprocess.RemoteWorkManager
import com.motorola.camera.background.common.ClientType
import com.motorola.camera.background.common.Priority
import com.motorola.camera.background.common.RegisteredProcDef
import com.motorola.camera.background.common.ReturnCode
import com.motorola.camera.background.common.SimpleWatchDog
import com.motorola.camera.background.common.msg.IBgMsgIntf
import com.motorola.camera.background.common.msg.MsgType
import com.motorola.camera.background.coprocessor.common.ICoProcServiceIntf
import com.motorola.camera.background.service.jms.coprocessor.CoProcServiceConnectionIntf
import com.motorola.camera.background.service.jms.coprocessor.postprocService.PostProcServiceConnection
import com.motorola.camera.background.service.jms.coprocessor.saveimageService.SaveImageServiceConnection
import com.motorola.camera.fsm.camera.subfsms.BgServiceMsgIntf
import com.motorola.camera.shared.ai.model.ContentAiProviderHelper
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.channels.SendChannel

class JobMgrServiceImpl(
    private val context: Context,
    val serviceHandle: JobMgrService
) : IJobMgrService.Stub() {

    /**
     * Entry in mCoProcMap, keyed by the same id it holds.
     */
    data class CoProc(
        val id: RegisteredProcDef,
        val procIntf: ICoProcServiceIntf?,
        val connection: CoProcServiceConnectionIntf?,
        val priority: Priority = Priority.DEFAULT,
    )

    /**
     * Registered client stored in mClientMap under its own id; priority is the only field changed
     * after registration, by setPriority().
     */
    data class Client(
        val procIntf: IBgMsgIntf,
        val type: ClientType,
        val id: Int,
        val name: String,
        @JvmField
        var priority: Priority = Priority.DEFAULT
    )

    companion object {
        @JvmField
        val TAG = JobMgrServiceImpl::class.simpleName
        val identity = RegisteredProcDef.PROCESS_MANAGER_SERVICE
    }

    /**
     * Set true only at the end of initialize(), after co-processors and startup jobs are handled,
     * and cleared first thing in deinitialize().
     */
    val messageProcessingAllowed = AtomicBoolean(false)

    // 1 = initialized, 2 = not initialized
    @JvmField var mState: Int = 2
    private var mProduct: String? = null
    private var mStaticConfig: ByteArray? = null
    /**
     * Stays null until initialize() runs, and the message-handler functions drop their messages
     * while it is null.
     */
    var mSchedulerMsgChannel: SendChannel<ExecutorMsg>? = null
    @JvmField
    val mClientMap: MutableMap<Int, Client> = mutableMapOf()

    /**
     * A concurrent map because findValidCoProc(), cleanUp() and the getters read it without
     * holding the instance lock.
     */
    val mCoProcMap: ConcurrentHashMap<RegisteredProcDef, CoProc> = ConcurrentHashMap()
    private val mScheduler: JobMgrScheduler = JobMgrScheduler(this, identity, context)

    private var actvityWatchdog = SimpleWatchDog(
        "JMS Watchdog",
        30_000
    ) {    // 30 seconds
        checkWatchDog()
    }


    /**
     * Replaces the watchdog when its timer was cancelled, since reset() on that instance would not
     * re-arm it, then resets it and pushes the keep-alive job back. Called from initialize() when
     * jobs are pending, and as the watchdog's own callback.
     */
    fun checkWatchDog() {
        val timerCancelled = synchronized(actvityWatchdog) { actvityWatchdog.isTimerCancelled }
        if (timerCancelled) { // If the timer is canceled, then allow the handler to blindly reset
            actvityWatchdog = SimpleWatchDog(
                "JMS Watchdog",
                30_000
            ) {    // 30 seconds
                checkWatchDog()
            }
        }
        actvityWatchdog.reset()
        scheduleKeepAliveJob()
    }

    /**
     * Returns the first co-processor that supports the given message type, or null if none does.
     */
    fun findValidCoProc(type: MsgType): RegisteredProcDef? {
        // Only COPROC-type entries are searched, and entries whose connection is null are skipped.
        // Map iteration order decides which match counts as first. For example, if both services
        // support a type, either id may be returned.
        val coProcs = mCoProcMap.filter { it.value.id.type == ClientType.COPROC }
        if (coProcs.isNotEmpty()) {
            for ((_, coProc) in coProcs) {
                val connection = coProc.connection ?: continue
                if (connection.isMsgTypeSupported(type)) {
                    return coProc.id
                }
                Log.d(TAG, "findValidCoProc: id=$coProc.id does not support $type")
            }
        }
        return null
    }

    @Throws(RemoteException::class)
    override fun getPid(): Int {

        return android.os.Process.myPid()
    }

    /**
     * Return  Callback interface for sending messages to this service
     */
    @Throws(RemoteException::class)
    override fun msgIntf(): IBgMsgIntf {

        // Builds a new wrapper on every call; registerCoProc() calls it once per connection it
        // creates.
        return BgServiceMsgIntf(this, 1)
    }

    /**
     * Get the current number of pending jobs.
     */
    @Throws(RemoteException::class)
    override fun numPendingJobs(): Int {

        // Returns 0 while the scheduler's job database or its map does not exist yet.
        return mScheduler.mJobDatabase?.mJobMap?.size ?: 0
    }

    /**
     * Registers a client with the service.
     * @param procIntf  Callback interface for communicating with the client over message interface.
     * @param type   Identifies the client's client type.
     * @param id   Identifies the client within the type.
     * @param name   Name of the client.
     * @ return >= 0 Returns unique callerId.  < 0 returns failed to register callerId
     */
    @Synchronized
    @Throws(RemoteException::class)
    override fun registerClient(procIntf: IBgMsgIntf, type: ClientType, id: Int, name: String): Int {

        if (mState != 1) {
            Log.e(TAG, "registerClient: service not initialized")
            return -1
        }

        // Duplicates are detected by callback object only. The same id with a different callback
        // overwrites the earlier entry, and the returned value is the caller's own id, not a
        // generated one.
        for ((_, value) in mClientMap) {
            if (value.procIntf == procIntf) {
                return -1
            }
        }
        val tmp = Client(procIntf, type, id, name)
        mClientMap[id] = tmp

        return id
    }

    /**
     * Unregister with the service.
     *
     * @param callerId numeric identifier for recipient's callback
     */
    @Synchronized
    @Throws(RemoteException::class)
    override fun unregisterClient(callerId: Int) {

        if (mState != 1) {
            Log.e(TAG, "unregisterClient: service not initialized")
            return
        }

        if (mClientMap.containsKey(callerId)) {
            mClientMap.remove(callerId)
        } else {
            Log.e(TAG, "unregisterClient: unknown id=$callerId")
        }
    }

    /**
     * Initialize the service
     *
     * @param product      Product type
     * @param staticConfig Software configuration file.
     */
    @Synchronized
    @Throws(RemoteException::class)
    override fun initialize(product: String, staticConfig: ByteArray): ReturnCode {
        // Runs only once per init cycle. A second call returns FAILED_TRANSACTION until
        // deinitialize() resets mState.
        if (mState != 1) {
            mProduct = product
            mStaticConfig = staticConfig
            // Queued before anything else and cancelled again below if startup finds no pending
            // jobs.
            scheduleKeepAliveJob()

            mScheduler.initialize()
            mSchedulerMsgChannel = mScheduler.mExecutorActor
            // Must be set before the registerCoProc() calls, which return early unless mState is
            // 1.
            mState = 1

            // connect to the needed co-procs
            val product = mProduct ?: throw UninitializedPropertyAccessException("mProduct")
            val staticConfig = mStaticConfig ?: throw UninitializedPropertyAccessException("mStaticConfig")
            val mlModels = ContentAiProviderHelper.getBgServiceMlModels()

            // Only the post-process connection receives product, config and ML models; the
            // save-image connection takes none of them.
            registerCoProc(RegisteredProcDef.POST_PROCESS_SERVICE, product, staticConfig, mlModels)
            registerCoProc(RegisteredProcDef.SAVE_IMAGE_SERVICE, product, staticConfig, mlModels)

            // For example, a return of 3 keeps the keep-alive job, arms the watchdog and yields
            // PENDING_JOBS, while 0 or less cancels the job and yields OK.
            val bgJobNum = mScheduler.onStartUp()
            var rc = ReturnCode.OK
            if (bgJobNum <= 0) {
                // Kill the alive job if we have no pending jobs.
                cancelKeepAliveJob()
            } else {
                checkWatchDog()
            }
            messageProcessingAllowed.set(true)
            if (bgJobNum > 0) {
                rc = ReturnCode.PENDING_JOBS
            }
            return rc
        } else {
            Log.e(TAG, "initialize: service already initialized")
            return ReturnCode.FAILED_TRANSACTION
        }
    }

    /**
     * Cleans up all co-processor connections
     */
    @Throws(RemoteException::class)
    override fun cleanUp(): Boolean {
        // Iterates the live concurrent map view, so entries added or removed during the loop may
        // or may not be visited; the result is always true.
        val incomingSet = mCoProcMap.entries

        for ((_, value) in incomingSet) {
            value.connection?.cleanUp()
        }

        return true
    }

    @Synchronized
    @Throws(RemoteException::class)
    override fun deinitialize() {

        if (mState == 2) {
            Log.e(TAG, "deinitialize: service already deinitialized")
            return
        }
        // Message processing is stopped before the scheduler and co-processors are torn down.
        messageProcessingAllowed.set(false)
        actvityWatchdog.cancel()
        // Leaves this instance cancelled, so a later checkWatchDog() builds a fresh watchdog
        // instead of resetting this one.
        actvityWatchdog.timerCancel() // Disable the timer in the current instance
        val currentPendingJobs = mScheduler.mJobDatabase?.mJobMap?.size ?: 0
        // The keep-alive job stays queued when jobs remain in the database.
        if (currentPendingJobs <= 0) {
            // Kill the alive job if we have no pending jobs.
            cancelKeepAliveJob()
        }
        mScheduler.deinitialize()
        deinitializeCoProcs()

        mState = 2
    }

    /**
     * Uses the same unique work name as scheduleKeepAliveJob(), so it cancels whatever instance is
     * queued.
     */
    private fun cancelKeepAliveJob() {
        val remoteWorkManager: RemoteWorkManager = RemoteWorkManager.getInstance(context)
        remoteWorkManager.cancelUniqueWork("JobMgrKeepAliveJob")
    }

    /**
     * REPLACE restarts the 60-second delay on each call. For example, calls at 0 s and 30 s leave
     * one job due at 90 s.
     */
    private fun scheduleKeepAliveJob() {
        val work = OneTimeWorkRequest.Builder(JobMgrKeepAliveJob::class.java).setInitialDelay(60_000L, TimeUnit.MILLISECONDS).build()
        RemoteWorkManager.getInstance(context).enqueueUniqueWork("JobMgrKeepAliveJob", ExistingWorkPolicy.REPLACE, work)
    }

    /**
     * Stops every connection, logs if fewer were stopped than the map held at the start, and then
     * empties the map so a later initialize() registers fresh connections.
     */
    private fun deinitializeCoProcs() {
        val expectedNumDeinits = mCoProcMap.size
        var numDeinitedCoProcs = 0
        for ((key, _) in mCoProcMap.entries) {
            // Rechecks the key because entries may be removed by other threads while the loop
            // runs.
            if (mCoProcMap.containsKey(key)) {
                val coproc = mCoProcMap[key]
                coproc?.connection?.stop()
                numDeinitedCoProcs++
            }
        }
        if (numDeinitedCoProcs != expectedNumDeinits) {
            Log.e(TAG, "deinitializeCoProcs, deinit count=$numDeinitedCoProcs out of $expectedNumDeinits")
        }

        mCoProcMap.clear()
    }

    /**
     * Does nothing if the service is not initialized or the id is already registered. Only the
     * save-image and post-process ids are accepted.
     */
    private fun registerCoProc(id: RegisteredProcDef, product: String, staticConfig: ByteArray?, mlModels: Bundle?) {
        if (mState != 1) {
            Log.e(TAG, "registerCoProc: service not initialized")
            return
        }

        for ((_, value) in mCoProcMap) {
            if (value.id == id) {
                // Already registered the CoProc
                return
            }
        }

        val connection: CoProcServiceConnectionIntf
        when (id) {
            RegisteredProcDef.SAVE_IMAGE_SERVICE -> {
                connection = SaveImageServiceConnection(
                    context,
                    id,
                    identity,
                    msgIntf(),
                    this
                )
            }
            RegisteredProcDef.POST_PROCESS_SERVICE -> {

                connection = PostProcServiceConnection(
                    this,
                    context,
                    id,
                    identity,
                    msgIntf(),
                    product,
                    staticConfig,
                    mlModels
                )
            }
            else -> {
                Log.e(TAG, "registerCoproc: Invalid coproc $id")
                return
            }
        }

        // Stores the entry before start() runs, so the connection is already in the map while it
        // starts.
        mCoProcMap[id] = CoProc(id, getCoProcInterface(id), connection)
        connection.start()
    }

    /**
     * Sets the priority of the client.
     *
     * @param callerId   numeric identifier for recipient's callback
     * @param priority   new priority of the client
     */
    @Synchronized
    @Throws(RemoteException::class)
    override fun setPriority(callerId: Int, priority: Priority) {

        if (mState != 1) {
            Log.e(TAG, "setPriority: service not initialized")
            return
        }

        if (mClientMap.containsKey(callerId)) {
            // Changes the stored Client in place; the map entry itself is not replaced.
            val tmp = mClientMap[callerId]!!
            tmp.priority = priority
        } else {
            Log.e(TAG, "setPriority: unknown id=$callerId")
        }
    }

    fun getCoProcConnection(id: RegisteredProcDef): CoProcServiceConnectionIntf? {
        return mCoProcMap[id]?.connection
    }

    fun getCoProcInterface(id: RegisteredProcDef): ICoProcServiceIntf? {
        // Reads the interface from the current connection rather than from the procIntf saved in
        // CoProc.
        return mCoProcMap[id]?.connection?.serviceIntf
    }

    /**
     * Forwards only the percentage; the two leading arguments are always 0.
     */
    fun updateProgress(percentComplete: Int) {
        serviceHandle.updateProgress(
            0,
            0,
            percentComplete
        )
    }
}
