/*
 * Runs a background post-processing service that accepts image-processing jobs from registered
 * clients over a binder interface and passes them to a native layer. Job requests and cancels
 * arrive through the message handler and go into bounded coroutine channels. An executor coroutine
 * forwards them to one worker coroutine, which calls into native code. Completion and progress
 * messages from the native side are routed back to the owning client by the client id inside the
 * task id. initialize must succeed before clients can register or submit jobs, and deinitialize
 * stops the coroutines before native teardown.
 */
package com.motorola.camera.background.coprocessor.postproc

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import com.motorola.camera.background.service.jms.coprocessor.saveimageService.BgServiceCompanion
import com.motorola.camera.background.common.Priority
import com.motorola.camera.background.common.RegisteredProcDef
import com.motorola.camera.background.common.ReturnCode
import com.motorola.camera.background.common.TaskId
import com.motorola.camera.background.common.msg.IBgMsgIntf
import com.motorola.camera.background.common.msg.MsgType
import com.motorola.camera.background.coprocessor.common.ICoProcServiceIntf
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.selects.select

/**
 * Acts both as the binder stub and as the coroutine scope. Every launch in this class is a child
 * of mCoroutineJob, so cancelling that job stops the executor and worker together.
 */
class PostProcServiceImpl(private val mContext : Context) :
    ICoProcServiceIntf.Stub(), CoroutineScope {

    companion object {
        /**
         * Evaluates to the class's simple name, since the class is not anonymous.
         */
        @JvmField val TAG: String = PostProcServiceImpl::class.simpleName.toString()
        /**
         * Its id is passed as the sender in every message this service sends to clients and to the
         * native layer.
         */
        private val identity = RegisteredProcDef.POST_PROCESS_SERVICE
    }

    // [START] All generic definitions for BgProcService-derived implementation classes
    override fun msgIntf(): IBgMsgIntf {
        // provides an interface for the sublayers to send messages to the app
        // on behalf of the implementation class
        return MsgHandler()
    }

    /**
     * The context holds only the Job and no dispatcher, so launched coroutines run on
     * Dispatchers.Default. The getter reads the field each time, so a replaced job takes effect
     * for later launches.
     */
    override val coroutineContext: CoroutineContext
        get() = mCoroutineJob

    /**
     * Gates every public entry point and every job handler. It only becomes STATE_INITIALIZED
     * after native initialization succeeds.
     */
    @JvmField var mState = State.STATE_DEINITIALIZED

    @JvmField val mClientMap = LinkedHashMap<Int, Client>()

    private val mJni : PostProcServiceJni

    init {
        mJni = PostProcServiceJni(mContext)
    }

    /**
     * Returns -1 if the service is not initialized or the same client interface is already
     * registered, compared with ==. Otherwise it returns the clientId it was given.
     */
    @Synchronized
    override fun registerClient(client: IBgMsgIntf?, clientId: Int, name: String): Int {
        if (mState != State.STATE_INITIALIZED) {
            Log.e(TAG, "registerClient: service not initialized")
            return -1
        }

        synchronized(mClientMap) {
            for (entry in mClientMap) {
                if (entry.value.client == client) {
                    // sorry, can't register the same client more than once
                    return -1
                }
            }

            // Registering a different client under an id already in the map replaces the earlier
            // entry and its job list.
            mClientMap[clientId] = Client(
                client = client,
                id = clientId,
                name = name,
                jobs = ArrayList<JobRequest>()
            )
        }

        return clientId
    }

    /**
     * Jobs still listed for the client are only logged. They are not cancelled before the entry is
     * removed.
     */
    @Synchronized
    override fun unregisterClient(clientId: Int) {
        Log.d(TAG, "unregisterClient($clientId)")

        if (mState != State.STATE_INITIALIZED) {
            Log.e(TAG, "unregisterClient: service not initialized")
            return
        }

        synchronized(mClientMap) {
            if (!mClientMap.containsKey(clientId)) {
                Log.e(TAG, "unregisterClient: unknown clientId=$clientId")
                return
            }

            val client = mClientMap[clientId]!!

            // warn about each job the client still has pending
            for (j in client.jobs) {
                Log.w(TAG, "WARNING: unregister client with stale job: ${j.id}")
            }

            mClientMap.remove(clientId)
        }
    }

    /**
     * Fails if the service is already initialized or the native initialize does not return OK. In
     * either case no listener, coroutine or state change has happened yet.
     */
    @Synchronized
    override fun initialize(
        product: String,
        staticConfig : ByteArray,
        models: Bundle
    ): ReturnCode {
        if (mState == State.STATE_INITIALIZED){
            Log.e(TAG, "initialize: service already initialized")
            return ReturnCode.FAILED_TRANSACTION
        }

        // Converts the native int result to a ReturnCode by ordinal, so the native codes must
        // match the enum's declaration order. For example, 0 maps to the first constant.
        if (ReturnCode.values()[mJni.initialize(product, staticConfig)] != ReturnCode.OK) {
            return ReturnCode.FAILED_TRANSACTION
        }

        // register to be informed about any changes to the debug
        // config preferences
        val sharedPref = mContext.getSharedPreferences("com.motorola.camera_preferences",
            Context.MODE_PRIVATE or Context.MODE_MULTI_PROCESS)
        sharedPref.registerOnSharedPreferenceChangeListener(mSharedPreferencesListener)

        // register this object's messaging interface with
        // our JNI instance
        mJni.addClient(msgIntf())

        // define the state machine and its implementation coroutines
        // (the 'executor' and 'worker coroutine tasks) that carry out
        // its functions
        if (!mCoroutineJob.isActive) {
            // After deinitialize the old job is cancelled, and coroutines launched in it would
            // start already cancelled. A fresh Job is needed for the new executor and worker.
            mCoroutineJob = Job()
        }
        initializeCoroutines()

        // Set before updateDebugMasks, because that method does nothing unless the state is
        // STATE_INITIALIZED.
        mState = State.STATE_INITIALIZED

        updateDebugMasks(sharedPref)

        // The model list, cache directory and files directory are handed to native code only after
        // initialization has succeeded.
        val mlResources = BgServiceCompanion.createModelResourcesList(models)
        mJni.setMlModelsList(mlResources)
        mJni.setCacheDir(mContext.cacheDir.absolutePath)
        mJni.setFilesDir(mContext.filesDir.absolutePath)

        return ReturnCode.OK
    }

    /**
     * Order matters. Coroutines are stopped first, then the messaging interface is detached, then
     * native cleanup and deinitialize run, and the clients and preference listener are dropped
     * last.
     */
    @Synchronized
    override fun deinitialize() {
        if (mState != State.STATE_INITIALIZED) {
            Log.e(TAG, "deinitialize: service already deinitialized")
            return
        }

        // Coroutines are cancelled, and a worker still inside a native call is waited for,
        // before native teardown.
        mCoroutineJob.cancelChildren()
        runBlocking {
            mCoroutineJob.children.toList().forEach { it.join() }
        }
        // A later initialize replaces the cancelled parent job with a fresh one.
        mCoroutineJob.cancel()

        // Detaches from native callbacks before the native objects are destroyed below.
        mJni.deleteClient(msgIntf())

        mJni.cleanUp()

        // must be the last as it delets the native c++ objects
        val deinitResult = ReturnCode.values()[mJni.deinitialize()]

        // Clients are dropped without notification. Any jobs they still had listed are discarded
        // with them.
        synchronized(mClientMap) { mClientMap.clear() }

        // unregister from  changes to the debug
        // config preferences
        val sharedPref =
            mContext.getSharedPreferences("com.motorola.camera_preferences", Context.MODE_PRIVATE or Context.MODE_MULTI_PROCESS)
        sharedPref.unregisterOnSharedPreferenceChangeListener(mSharedPreferencesListener)

        mState = State.STATE_DEINITIALIZED
    }
    // [END] All generic definitions for BgProcService-derived implementation classes

    // [START] custom definitions
    enum class State() {
        STATE_DEINITIALIZED,
        STATE_INITIALIZED
    }

    /**
     * Carries one job or cancel through the channels. Cancel requests built in handleJobCancel
     * keep the default rules "{}" and the DEFAULT priority.
     */
    data class JobRequest(
        val id: TaskId,
        val msgType: MsgType,
        val rules: String = "{}",
        val priority: Priority = Priority.DEFAULT,
    )

    data class JobResult(
        val job: JobRequest,
        val result: ReturnCode
    )

    /**
     * jobs tracks the requests submitted by this client that are not yet completed. Entries are
     * added in handleProcessJob and removed in handleJobComplete.
     */
    data class Client(
        val client: IBgMsgIntf?,
        val id: Int = -1,
        val name: String = "",
        val jobs: MutableList<JobRequest>,
        @JvmField
        var priority: Priority = Priority.DEFAULT,
    )

    /**
     * A sender id found in mClientMap is treated as a client, and any other id is treated as the
     * native side reporting back.
     */
    private inner class MsgHandler : IBgMsgIntf.Stub() {
        // messages from registered clients carry job requests and cancels,
        // all other messages report job progress and completion

        override fun processMsg(
            from: Int,
            returnCode: ReturnCode?,
            taskId: TaskId?,
            msgType: MsgType?,
            msgArg: String?
        ): ReturnCode {
            // A request from a registered client becomes a job. Otherwise the message is a
            // completion, and taskId.clientId selects which client receives it.
            val m = synchronized(mClientMap) { mClientMap[from] }

            return if (null == m) {
                handleJobComplete(msgType, taskId!!, msgArg, returnCode)
            } else {
                handleProcessJob(from, msgType!!, taskId!!, msgArg!!)
            }
        }

        override fun processCtlMsg(
            from: Int,
            returnCode: ReturnCode?,
            taskId: TaskId?,
            msgType: MsgType?,
            msgArg: String?
        ): ReturnCode {
            // For a registered client, a null taskId cancels everything, while a given taskId
            // cancels just that job. Unregistered senders deliver progress instead.
            val m = synchronized(mClientMap) { mClientMap[from] }

            return if (null == m) {
                handleJobProgress(msgType, taskId!!, msgArg, returnCode)
            } else if (taskId == null) {
                handleJobAllCancel(from)
            } else {
                handleJobCancel(from, taskId)
            }
        }
    }

    /**
     * The log masks are pushed to native code one key at a time. A change to any of the three dump
     * masks re-sends all the values through updateDebugMasks.
     */
    private val mSharedPreferencesListener =
        SharedPreferences.OnSharedPreferenceChangeListener { sharedPref: SharedPreferences, key: String? ->
            if (key == "com.motorola.camera.mcf_debug_logdd_mask") {
                mJni.setLogDDFlag(sharedPref.getInt(key, 0))
            } else if (key == "com.motorola.camera.mcf_debug_logad_mask") {
                mJni.setLogADFlag(sharedPref.getString(key, "0")!!)
            } else if (key == "com.motorola.camera.mcf_debug_mask0" || key == "com.motorola.camera.mcf_debug_mask1" || key ==
                "com.motorola.camera.mcf_debug_mask2"
            ) {
                updateDebugMasks(sharedPref)
            }
        }

    /**
     * Reads all five debug preferences, using 0 or "0" as defaults, and pushes them to native
     * code. It is skipped while the service is deinitialized.
     */
    private fun updateDebugMasks(sharedPref: SharedPreferences) {
        if (mState == State.STATE_INITIALIZED) {
            val logDDFlag = sharedPref.getInt("com.motorola.camera.mcf_debug_logdd_mask", 0)
            val logADFlag = sharedPref.getString("com.motorola.camera.mcf_debug_logad_mask", "0")
            val debugDumpMask0 = sharedPref.getInt("com.motorola.camera.mcf_debug_mask0", 0)
            val debugDumpMask1 = sharedPref.getInt("com.motorola.camera.mcf_debug_mask1", 0)
            val debugDumpMask2 = sharedPref.getInt("com.motorola.camera.mcf_debug_mask2", 0)
            mJni.setLogDDFlag(logDDFlag)
            if (logADFlag != null) {
                mJni.setLogADFlag(logADFlag)
            }
            // The fourth dump mask is always passed as 0.
            mJni.setDebugDumpFlags(
                debugDumpMask0,
                debugDumpMask1,
                debugDumpMask2,
                0
            )
        }
    }

    /**
     * Parent of the executor and worker coroutines. It is replaced in initialize once it has been
     * cancelled.
     */
    private var mCoroutineJob = Job()

    // worker pool FIFOs
    private val mJobRequestsFifo    = Channel<JobRequest>(50)
    /**
     * The channels are fields that are never closed, so buffered requests survive a restart of the
     * coroutines and are picked up by the new executor.
     */
    private val mJobCancelsFifo    = Channel<JobRequest>(50)
    /**
     * Capacity 1 with one worker. While the worker is busy in native code, one job waits here, the
     * executor holds one more while suspended in send, and 50 more fill mJobRequestsFifo. The 54th
     * request then blocks the caller.
     */
    private val mWorkerRequestsFifo = Channel<JobRequest>(1)
    private val mWorkerCancelsFifo = Channel<JobRequest>(1)
    /**
     * Drained by the executor, so the worker never blocks here for long after finishing a native
     * call.
     */
    private val mJobResultsFifo     = Channel<JobResult>(50)

    // number of worker tasks
    private val mNumJobWorkers = 1

    /**
     * Cancels every running executor and worker coroutine, then launches a fresh set under the
     * same parent job.
     */
    private fun handleJobAllCancel(clientId: Int): ReturnCode {
        if (mState != State.STATE_INITIALIZED) {
            Log.e(TAG, "processJobCancel: service not initialized")
            return ReturnCode.NO_INIT
        }

        if (!synchronized(mClientMap) { mClientMap.containsKey(clientId) }) {
            Log.e(TAG, "processJobCancel: clientId=$clientId is unknown")
            return ReturnCode.OBJECT_MISSING
        }

        // drop all running coroutines and start a fresh set
        mCoroutineJob.cancelChildren()
        // Without relaunching, nothing would read the channels and later requests would block once
        // the buffers filled.
        initializeCoroutines()
        return ReturnCode.OK
    }

    /**
     * The cancel goes through its own channel, so it can pass job requests still queued in
     * mJobRequestsFifo.
     */
    private fun handleJobCancel(clientId: Int, id: TaskId): ReturnCode {
        if (mState != State.STATE_INITIALIZED) {
            Log.e(TAG, "processJobCancel: service not initialized")
            return ReturnCode.NO_INIT
        }

        if (!synchronized(mClientMap) { mClientMap.containsKey(clientId) }) {
            Log.e(TAG, "processJobCancel: clientId=$clientId is unknown")
            return ReturnCode.OBJECT_MISSING
        }

        // Blocks the binder thread only while mJobCancelsFifo is full at 50 entries.
        runBlocking(mCoroutineJob) {
            mJobCancelsFifo.send(
                JobRequest(id = id, msgType = MsgType.CANCEL_JOB)
            )
        }
        return ReturnCode.OK
    }

    /**
     * Forwards the message to the owning client, if it is still registered, and then stops
     * tracking the task in that client's job list.
     */
    private fun handleJobComplete(
        msgType: MsgType?,
        taskId: TaskId,
        msgArg: String?,
        returnCode: ReturnCode?
    ): ReturnCode {
        val c = synchronized(mClientMap) { mClientMap[taskId.clientId] }
        c?.client?.processMsg(identity.id, returnCode, taskId, msgType, msgArg)
        // the job is finished, so it is no longer tracked for its client
        synchronized(mClientMap) { mClientMap[taskId.clientId]?.jobs?.removeIf { it.id == taskId } }
        return ReturnCode.OK
    }

    /**
     * Unlike completion, progress leaves the client's job list unchanged.
     */
    private fun handleJobProgress(
        msgType: MsgType?,
        taskId: TaskId,
        msgArg: String?,
        returnCode: ReturnCode?
    ): ReturnCode {
        val c = synchronized(mClientMap) { mClientMap[taskId.clientId] }
        c?.client?.processMsg(identity.id, returnCode, taskId, msgType, msgArg)
        return ReturnCode.OK
    }

    /**
     * Records the job for its client and queues it. The call returns OK once the job is queued,
     * not when processing finishes.
     */
    private fun handleProcessJob(
        clientId: Int,
        msgType: MsgType,
        taskId: TaskId,
        msgArg: String
    ): ReturnCode {
        if (mState != State.STATE_INITIALIZED) {
            Log.e(TAG, "processJob: service not initialized")
            return ReturnCode.NO_INIT
        }

        if (!synchronized(mClientMap) { mClientMap.containsKey(clientId) }) {
            Log.e(TAG, "processJob: clientId=$clientId is unknown")
            return ReturnCode.OBJECT_MISSING
        }

        val job = JobRequest(id = taskId, msgType = msgType, rules = msgArg)
        // Added to the list before queueing, so a fast completion from native code can always find
        // and remove it.
        synchronized(mClientMap) { mClientMap[clientId]?.jobs?.add(job) }
        runBlocking(mCoroutineJob) {
            mJobRequestsFifo.send(job)
        }
        return ReturnCode.OK
    }

    /**
     * Launches mNumJobWorkers worker coroutines and one executor in the current scope. It must be
     * called only after mCoroutineJob is active.
     */
    private fun initializeCoroutines() {
        // local and long-lived (ie., exists for duration of service)
        // refs to coroutine channels
        val servants = mWorkerRequestsFifo
        val servantCancels = mWorkerCancelsFifo
        val jobDispatch = mJobRequestsFifo
        val jobDispatchCancels = mJobCancelsFifo
        val jobResults = mJobResultsFifo

        // install the worker tasks
        for (i in 0 until mNumJobWorkers) {

            // worker task
            launch {
                val workerName = "${this@PostProcServiceImpl::
                class.simpleName}.worker"
                do {
                    // When both channels have an item, select takes the first clause, so pending
                    // requests are handled before pending cancels.
                    select<Unit> {
                        servants.onReceive { job ->
                            var modelResult =
                                mJni.msgIntf()?.processMsg(identity.id, ReturnCode.OK, job.id,job.msgType,
                                    job.rules)

                            // A null native messaging interface is reported as UNKNOWN_ERROR
                            // rather than dropping the result.
                            jobResults.send(JobResult(job, modelResult ?: ReturnCode.UNKNOWN_ERROR ))
                        }

                        servantCancels.onReceive { job ->
                            var modelResult =
                                mJni.msgIntf()?.processCtlMsg(identity.id, ReturnCode.OK, job.id,job.msgType,
                                    job.rules)

                            jobResults.send(JobResult(job, modelResult ?: ReturnCode.UNKNOWN_ERROR ))
                        }
                    }
                } while (true)
            }
        }

        // Moves requests and cancels from the large buffers to the single-slot worker channels,
        // and consumes worker results.
        launch {
            val executorName = "${this@PostProcServiceImpl::
            class.simpleName}.executor"

            do {
                select<Unit> {
                    jobDispatch.onReceive { job ->
                        servants.send(job)
                    }

                    jobDispatchCancels.onReceive { job ->
                        servantCancels.send(job)
                    }

                    // Results are discarded because clients receive the outcome through native
                    // completion messages handled in handleJobComplete.
                    jobResults.onReceive { jobResult ->
                         //DONT relay to user
                    }
                }
            } while (true)
        }
    }
    // [END] custom definitions
}
