package com.motorola.camera.background.service.jms

import android.content.Context
import android.net.Uri
import android.os.DeadObjectException
import android.util.Log
import androidx.annotation.IntDef

import com.motorola.camera.background.common.Utils
import com.motorola.camera.background.common.Priority
import com.motorola.camera.background.common.RegisteredProcDef
import com.motorola.camera.background.common.ReturnCode
import com.motorola.camera.background.common.TaskId
import com.motorola.camera.background.common.msg.MsgParameters
import com.motorola.camera.background.common.msg.MsgType
import com.motorola.camera.background.coprocessor.common.ICoProcServiceIntf
import com.motorola.camera.background.provider.FileDataContract
import com.motorola.camera.background.service.jms.coprocessor.CoProcServiceConnectionIntf
import com.motorola.camera.background.service.jms.statemachines.ImageStateMachine
import com.motorola.camera.background.service.jms.statemachines.StateMachineBase

import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.concurrent.TimeUnit

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.channels.actor

/**
 *This class manages scheduling of the jobs to the various coprocessors. Based on request from jm
 * service impl
 *
 * Definationa (parallel running ) threads
 *  1. Executor - Processes requests from calling clients. Accesses the job db and send msg to worker
 *  or executor
 *  2. worker  - process msgs from executor and send to coproc specific  threads
 *  3. coProc specific threads - Send the request to specific coproc using coproc service handle
 *
 */
class JobMgrScheduler(val parent :JobMgrServiceImpl?, val identity :
RegisteredProcDef, private val context :
Context?)
    : CoroutineScope {

    var mJobDatabase :JobDatabase? =null
    lateinit var mExecutorActor  :SendChannel<ExecutorMsg>
    lateinit var mWorkerActor :SendChannel<WorkerMsg>

    private val mCoprcMaxThreads = 3

    private var mCoProcThreadIndexCount = 1
    /*
        mCoprocRoutineMap - Associates a coproc id with the index of the coproc actor that serves
    it. Indexes are handed out round robin, index 0 is left for control msgs.
    */
    private val mCoprocRoutineMap : LinkedHashMap<Int, Int> = LinkedHashMap()

    companion object {
        val TAG = JobMgrScheduler::class.java.simpleName

        /**
         * Retry source of a request resent from the job map after its co-processor died
         * (JobDatabase.generateJobRequest timing type 2); 0 is a new request, 1 one rebuilt from
         * the database.
         */
        const val RETRYSOURCE_FROM_COMMON_DEATH_INTERNAL = 2
    }

    /**
     * Where a JobRequest comes from: 0 new, 1 rebuilt from the database,
     * RETRYSOURCE_FROM_COMMON_DEATH_INTERNAL resent after a co-processor death.
     */
    @Retention(AnnotationRetention.SOURCE)
    @IntDef(0, 1, RETRYSOURCE_FROM_COMMON_DEATH_INTERNAL)
    annotation class RetrySource

    data class JobResult(val callerId: Int, val msgType : MsgType, val taskId : TaskId,
                         val result :ReturnCode, val resultDescription : String?) {
        /** Follow-up command that redirects the job to its next processor; null ends the relay */
        var paramsNext: MsgParameters? = null

        /** The result as the message that acks it to the client */
        val command: MsgParameters
            get() = MsgParameters(callerId, result, taskId, msgType, resultDescription)

        /** The job this result belongs to: its database key and task id */
        val meta: JobMeta
            get() = JobMeta(taskId.taskNum, taskId)

        /** Hands the result to the service's scheduler, which passes it to the job's state machine */
        suspend fun processJobComplete(service: JobMgrServiceImpl, callerId: Int) {
            service.mSchedulerMsgChannel?.send(ExecutorMsg.ResultMsg(callerId, this))
        }
    }

    /** A job's database key (the task number) and its task id */
    data class JobMeta(val key: Long, val taskId: TaskId?)

    data class JobRequest(val callerID : Int, val msgType: MsgType, val id : TaskId, val rules
    :String,
                          val priority: Priority, val timeStamp :Long, val coProcId :Int?,
                          val procIntf : ICoProcServiceIntf?,
                          val connection :CoProcServiceConnectionIntf?,
                          @RetrySource val retrySource :  Int = 0) {
        /** The request as the message sent to the processor that does the job */
        val command: MsgParameters
            get() = MsgParameters(callerID, ReturnCode.OK, id, msgType, rules)

        /** Database key of the job: its task number */
        val key: Long
            get() = id.taskNum

        val taskId: TaskId?
            get() = id

        /** The co-processor connection the job is bound to, if any */
        val jobContract: CoProcServiceConnectionIntf?
            get() = connection

        val flags: JobFlags
            get() = JobFlags(retrySource == 0)

        /**
         * Hands the request to the service's scheduler: control and cached messages go in as
         * control msgs, every other type as a request. Suspends while the executor's channel is full.
         */
        suspend fun processJob(service: JobMgrServiceImpl, callerId: Int) {
            when (msgType) {
                MsgType.PROCESS_CTL_MSG,
                MsgType.PROCESS_CACHED_MSG ->
                    service.mSchedulerMsgChannel?.send(ExecutorMsg.ControlMsg(callerId, this))
                else ->
                    service.mSchedulerMsgChannel?.send(ExecutorMsg.RequestMsg(callerId, this))
            }
        }
    }

    /** isImmediate: a new request, not one rebuilt from the database or resent after a death */
    data class JobFlags(val isImmediate: Boolean)


    fun onStartUp() :Int {
        val ctx = context
        if(ctx != null) {
            // Remove expired entries together with their files
            val currentTime = Utils.getCurrentTime()
            val contentResolver = ctx.contentResolver
            val projection = arrayOf("time_out", "id", "uri")
            contentResolver.query(
                if (FileDataContract.isForegroundProcessingEnabled)
                    FileDataContract.IN_MEMORY_CONTENT_URI
                else FileDataContract.CONTENT_URI,
                projection, null, null, null
            ).use { cursor ->
                if (cursor != null && cursor.count != 0) {
                    while (cursor.moveToNext()) {
                        // A missing time_out reads as 0, so a row with no timeout is treated as
                        // expired and removed.
                        if (FileDataContract.cursorReaderHelperLong(cursor, "time_out", 0L) < currentTime) {
                            val contentUri = FileDataContract.getContentUri(
                                FileDataContract.cursorReaderHelperLong(cursor, "id", 0L))
                            val fileUri = Uri.parse(FileDataContract.cursorReaderHelperStr(cursor, "uri"))
                            contentResolver.delete(fileUri, null, null)
                            // The file is deleted before its row, using the stored uri. A row
                            // whose id maps to no content uri throws here.
                            contentResolver.delete(contentUri!!, null, null)
                        }
                    }
                }
            }
        }

        /**
         * Schedule requests that have not been processed.
         */
        return scheduleUnfinishedJobRequest(2000 /*TODO: MAGIC NUMBER*/ , null)
    }

    fun initialize() {

        if(context != null)
            mJobDatabase = JobDatabase(context,this)

        // mCoroutineJob, mJobChannelCapacity and coProcActors are declared at the bottom of the
        // class, but property initializers run before any method call, so they are set by the time
        // initialize() runs. initialize() must run before any send, because the lateinit actors
        // are read by callWorker and scheduleUnfinishedJobRequest.
        mExecutorActor = this.actor<ExecutorMsg>(mCoroutineJob, capacity = mJobChannelCapacity)  {
            for(msg in channel) {
                /*
                    Msg on the executor actor happen
                    1. If a new request was received
                    2. A request is processing and callback received from worker or coproc.
                     */
                when(msg) {
                    is ExecutorMsg.RequestMsg -> {
                        val result = processRequestMsg(msg.callerId, msg.job)
                        if (!result) {
                            Log.e(TAG, "executorActor: Request msg invalid: " + msg)
                        }
                    }
                    is ExecutorMsg.ControlMsg -> {
                        val result = processControlMsg(msg.callerId, msg.job)
                        if (!result) {
                            Log.d(TAG, "executorActor: Invalid msg: " + msg)
                        }
                    }
                    is ExecutorMsg.ResultMsg -> {
                        val msgType = msg.results.taskId.taskNum
                        // Results for a task no longer in the job map are logged and dropped, so
                        // late results for removed jobs never reach a state machine.
                        val databaseValid = mJobDatabase?.jobExists(msgType) ?:false

                        if(databaseValid)
                            processResultMsg(msg.callerId, msg.results, msgType)
                        else
                            Log.e(TAG,"executorActor: Results message unknown result task " +
                                    "id="+msg.results.taskId )
                    }
                    // Not expected, consume.
                    is ExecutorMsg.ControlMsgAck -> Unit
                    is ExecutorMsg.RequestMsgAck -> Unit
                }
            }
        }

        mWorkerActor = this.actor<WorkerMsg>(mCoroutineJob, capacity = mJobChannelCapacity)  {

            for(msg in channel) {
                when(msg) {
                    is WorkerMsg.Done -> {
                        // Two level msg, to free up the sender
                        val ackList =
                            (1..coProcActors.size).map { CompletableDeferred<Boolean>() }

                        for(i in ackList.withIndex())
                            coProcActors[i.index].send(WorkerMsg.Done(i.value))

                        // The awaited values are not used. The await only serves as a barrier
                        // before the original sender's ack is completed.
                        ackList.map { it.await() } //throw away - this is to wait for done
                        msg.ack.complete(true)
                    }
                    is WorkerMsg.ControlMsg -> {
                        val msgType = msg.job.coProcId

                        // control msg always goes to the first coproc actor
                        coProcActors[0].send(msg)
                    }
                    is WorkerMsg.RequestMsg -> {
                        val coProcId =getCoProcCoroutineIndex(msg.job.coProcId)
                        // A request with no coProcId gets no actor and is dropped without a log or
                        // a result.
                        if (coProcId != null) {
                            coProcActors[coProcId].send(msg)
                        }
                    }
                    else -> Log.e(TAG, "unknown action ${msg}")
                }
            }
        }

        // coproc actor handles its individual coproc.
        for (count in 1..mCoprcMaxThreads) {
            // Rendezvous channel (capacity 0): the worker actor's send suspends until this coproc
            // actor takes the message. A slow binder call therefore holds up the worker for every
            // other coproc.
            coProcActors.add(
                this.actor<WorkerMsg>(mCoroutineJob, capacity = 0, start = CoroutineStart.DEFAULT)
                {
                    for(msg in channel) {

                        when(msg) {
                            is WorkerMsg.Done -> {
                                Log.d(TAG, object {}.javaClass.enclosingMethod?.name + ": Calling ackDone")
                                msg.ack.complete(true)
                            }
                            is WorkerMsg.ControlMsg -> {
                                val coProcID = msg.job.coProcId
                                val name = RegisteredProcDef.map[coProcID]?.name
                                val result = workerProcessControlMsg(msg.job)
                                msg.resultChannel?.send(ExecutorMsg.ControlMsgAck(result))
                            }
                            is WorkerMsg.RequestMsg -> {
                                val coProcID = msg.job.coProcId
                                val name = RegisteredProcDef.map[coProcID]?.name
                                val result = workerProcessRequest(msg.job)
                                msg.resultChannel?.send(ExecutorMsg.RequestMsgAck(result))
                            }
                            else -> {
                                Log.e(TAG, "unknown action ${msg}")
                            }
                        }
                    }
                }
            )
        }

    }

    fun deinitialize() {
        // The children are cancelled before the channels are closed, so the actor loops stop
        // instead of draining their queues.
        mCoroutineJob.cancelChildren()
        mCoroutineJob.cancel()

        coProcActors.map { it.close() }
        mWorkerActor.close()
        mExecutorActor.close()
    }

    /**
     * Handles a control msg received by the executor.
     *
     * @param callerId identity of caller
     * @param job  the request ojb
     *
     */
    fun processControlMsg(callerId: Int, job: JobRequest): Boolean {
        val taskId = job.id
        var isInvalid = false

        val msgType = taskId.taskNum


        when(job.msgType) {
            MsgType.PROCESS_CACHED_MSG,
            MsgType.PROCESS_CTL_MSG -> {
            }
            else -> {
                Log.e(TAG, "executorActor: Invalid msg: " + job)
                isInvalid = true
            }
        }


        /* On cancel, mark the job as cancel pending and let its state machine handle it */
        if (!isInvalid && job.coProcId != null)
        {
            mJobDatabase?.let {
                // Mark it in memory first
                it.mJobMap[msgType]?.mCancelPending = true

                it.transitionAndProcess(
                    msgType,
                    StateMachineBase.Companion.Event.onCancelJob(
                        callerId,
                        job)
                )
            }
        }

        return !isInvalid
    }

    /**
     * Common method to handle  a job request. Note that this contains DB lock.
     *
     * @param callerId identity of caller
     * @param rqst  the request object
     *
     */
    fun processRequestMsg(callerId: Int, rqst: JobRequest): Boolean {
        var addRequestToDB = false

        mJobDatabase?.let {
            synchronized(it) {
                val stateMachine = ImageStateMachine(it.jmsIntf, it)

                val msgType = rqst.id.taskNum
                // A current time of 0 or below gives a deadline of Long.MAX_VALUE, so the job
                // never expires. Otherwise the deadline is now plus DEFAULT_TIMEOUT_MS converted
                // to nanoseconds, for example 1000 ms becomes 1,000,000,000 added to the time.
                val deadline = Utils.getCurrentTime().let {
                    if (it > 0) {
                        TimeUnit.MILLISECONDS.toNanos(Transaction.DEFAULT_TIMEOUT_MS) + it
                    } else {
                        Long.MAX_VALUE
                    }
                }
                val timeStamp = rqst.timeStamp


                val state = stateMachine.stateMachine.state.toString()
                var retryCount = JobDatabase.DEFAULT_NUM_RETRIES
                var clientIdObj: Transaction? = it.DB_getJob(msgType)
                var primaryKey = -1L

                if (clientIdObj != null) {
                    // A known job resent from outside the common death path uses up one retry, and
                    // the count is written back to the db. If that update fails, clientIdObj is
                    // cleared so a fresh row is added further down. A common death retry instead
                    // keeps its primary key, and the row is rewritten in place.
                    if (rqst.retrySource != RETRYSOURCE_FROM_COMMON_DEATH_INTERNAL) {
                        // Known job, count this request as a retry
                        retryCount = clientIdObj.retryCount - 1
                        clientIdObj.retryCount = retryCount
                        //propagate to db
                        addRequestToDB = it.DB_updateJob(msgType, retryCount)
                        if (!addRequestToDB)
                            clientIdObj = null
                    } else {
                        primaryKey = clientIdObj.id
                    }
                }

                // A new Transaction is built either when no row is usable (fresh insert) or when a
                // common death retry has a key (overwrite). A plain retry whose update succeeded
                // keeps its existing Transaction.
                if (clientIdObj == null || primaryKey >= 0) {
                    val clientID = rqst.id

                    val novalIn = rqst.coProcId?: -1
                    val jobCategory = ReturnCode.OK
                    val req = Transaction(
                        msgType, false,
                        timeStamp,
                        clientID.clientId,
                        clientID.sourceId,
                        clientID.targetId,
                        clientID.jobNum,
                        clientID.taskNum,
                        clientID.priority,
                        clientID.useFifo,
                        clientID.comment,
                        novalIn, callerId,
                        rqst.msgType.msgCode, rqst.rules, jobCategory.returnCode,
                        callerId, rqst.msgType.msgCode, rqst.rules, jobCategory.returnCode,
                        state, 0, deadline, true,
                        retryCount = retryCount
                    )
                    clientIdObj = req

                    if (primaryKey >= 0) {
                        addRequestToDB = it.DB_updateJob(primaryKey, req)
                    } else {
                        it.DB_addNewJobtoDB(msgType, req)
                        addRequestToDB = true
                    }
                }

                // The in-memory map gets a new state machine only if the db write succeeded, so
                // the map and the db stay matched.
                if (addRequestToDB) {
                    it.mJobMap[msgType] = JobDatabase.Job(clientIdObj,stateMachine)
                }
            }
        }
        // The state machine is driven outside the synchronized block, so the db lock is not held
        // during transitionAndProcess.
        if(addRequestToDB) {
            mJobDatabase?.transitionAndProcess(
                rqst.id.taskNum,
                StateMachineBase.Companion.Event.onProcessJob(
                    callerId,
                    rqst)
            )
            parent?.updateProgress(mJobDatabase?.mJobMap?.size?:0)
        }

        return addRequestToDB
    }

    /**
     * Common method to handle  a job results. Passes them to the job's state machine if the
     * caller is registered.
     *
     * @param callerId identity of caller
     * @param rslt  the results  object
     *
     */
    fun processResultMsg(callerId: Int, rslt: JobResult, msgType: Long) {
        val isRegisted = RegisteredProcDef.map[callerId] != null


        if(isRegisted) {
            mJobDatabase?.transitionAndProcess(
                msgType,
                StateMachineBase.Companion.Event.onProcessJobComplete(
                    callerId,
                    rslt
                )
            )

        } else {
            Log.e(TAG,"Invalid caller: not registered "+callerId)
        }
    }

    private fun getCoProcCoroutineIndex(coProcId: Int?): Int? {
        var coProcCoroutineId :Int? = null

        if(coProcId != null) {
            // A coproc keeps the actor it was first given, so all requests for one coproc are
            // handled in order by that single actor.
            if (mCoprocRoutineMap.containsKey(coProcId)) {
                coProcCoroutineId = mCoprocRoutineMap[coProcId]
            } else {
                // The counter only grows. Once it reaches mCoprcMaxThreads, new coprocs share an
                // actor that already serves another coproc, which is why this path logs an error.
                val threadIndex = mCoProcThreadIndexCount++
                val localIndex: Int =
                    threadIndex.rem(mCoprcMaxThreads)
                // Index 0 is kept for control messages, so a remainder of 0 is mapped to actor 1.
                // With 3 actors, ids handed out 1, 2, 3, 4 land on actors 1, 2, 1, 1, so actor 2
                // is used only once and later coprocs crowd onto actor 1.
                coProcCoroutineId = if (localIndex == 0) 1 else localIndex

                if(threadIndex >= mCoprcMaxThreads)
                    Log.e(TAG,"getCoProcCoroutineIndex: Using more than expected number of " +
                        "coroutines ")
                mCoprocRoutineMap[coProcId] = coProcCoroutineId

            }
        }
        return coProcCoroutineId
    }

    // Remove invalid (expired) jobs from the gel job database.
    /**
     * Schedule any job requests that where persisted into gel job database
     *
     * @return number of requests
     */
    fun scheduleUnfinishedJobRequest(
        delayMs: Long,
        procId :Int?
    ): Int {

        mJobDatabase?.DB_removeInvalidJobs(Utils.getCurrentTime())

        val result = mJobDatabase?.let {
            synchronized(it) {
                if (procId != null) {
                    // Get only jobs for the given procId that have not completed
                    it.getUnfinishedCoProcJobs(procId)
                } else {
                    // Get all jobs that have not completed and sort them as
                    // required
                    val requests = arrayListOf<JobRequest>()
                    it.DB_GetUnfinishedJobs(requests)
                    JobDatabase.sortRequests(requests)
                }
            }
        }

        // wait couple of seconds prior initiating actual work
        val delayJob = this.async(start = CoroutineStart.LAZY) {
            // A negative delay falls back to 2000 ms. The delay gives the system time to settle
            // before unfinished jobs are resent.
            val corroutineDelay = if (delayMs < 0 ) 2000L else delayMs
            delay(corroutineDelay)

            result?.let {

                for(req in it) {
                    if (req == null) continue

                    /**
                     * Skip the request if the db already has it, unless it is a common death
                     * retry*/
                    val msgType = req.id.taskNum
                    val isRecordInDb = mJobDatabase?.jobExists(msgType)?:false


                    // Jobs already in the in-memory map are skipped so they are not scheduled
                    // twice; a common death retry is let through so it can replace its old entry.
                    if(isRecordInDb && req.retrySource != RETRYSOURCE_FROM_COMMON_DEATH_INTERNAL) {
                        continue
                    }


                    // Ignore request in to be deleted
                    val toBeDeleted = mJobDatabase?.let {
                        it.DB_getJob(msgType)
                    }?.markForDelete ?: false

                    if (!toBeDeleted) {
                        // Blocks this coroutine's thread while the executor channel is full
                        // (capacity 100).
                        runBlocking {
                            mExecutorActor.send(
                                ExecutorMsg.RequestMsg(req.callerID, req)
                            )
                        }
                    }
                }
            }
        }

        val localCount = result?.size?:0

        // The lazy job is started only when there is work, so an empty result never starts a
        // delayed coroutine. The count returned is the number fetched before any skipping.
        if(localCount > 0) {
            delayJob.start()
        }

        return localCount
    }

    /*
Helper method to process requests- carries out the actual job.
 */
    fun workerProcessRequest(job: JobRequest) :JobResult {
        val taskId =  job.id

        var returnCode = ReturnCode.OK
        val msgType = taskId.taskNum

        if (mJobDatabase?.jobExists(msgType)?:false)
        {
            val connection = job.connection

            // start() may not make the connection ready at once; readiness is checked again below,
            // and a connection that is still not ready gives BAD_VALUE.
            if (connection != null && !connection.isReady) {
                connection.start()

            }

            if(connection != null && connection.isReady) {
                val coProc = connection.serviceIntf


                // The shared TaskId object is changed in place, so the clientId seen by the
                // caller's job becomes this scheduler's id.
                taskId.clientId = identity.id

                /* Checked if its canceled, if so no point in continuing */
                val canceled = mJobDatabase?.let {
                    it.jobExists(msgType) && it.mJobMap[msgType]?.mCancelPending == true
                } ?: true

                if (!canceled) {
                    try {
                        coProc?.msgIntf()?.processMsg(
                            identity.id, returnCode, taskId, job
                                .msgType, job.rules
                        )
                    } catch (e: DeadObjectException) {
                        Log.e(TAG, "Binder for coproc is dead, maybe process died?", e)
                    }
                } else {
                    returnCode = ReturnCode.BAD_VALUE
                }
            } else {
                returnCode = ReturnCode.BAD_VALUE
            }
        } else {
            returnCode = ReturnCode.BAD_VALUE
        }

        return JobResult(job.callerID, MsgType.PROCESS_JOB, taskId, returnCode, null)
    }

    /**
     * Sends a msg to the proc interface of the given client, if that client is known.
     *
     * @param callerId id passed on as the sender of the msg
     * @param clientId id of the client to send to
     * @param parameters the msg
     */
    fun callProcessMsg(callerId: Int, clientId: Int, parameters: MsgParameters) {
        val procIntf = parent?.let { it.mClientMap[clientId]?.procIntf }

        if (procIntf != null) {
            try {
                procIntf.processMsg(callerId, parameters.retCode, parameters.taskId,
                    parameters.type, parameters.msg)
            } catch (e: DeadObjectException) {
                Log.e(TAG, "callProcessMsg, dead object for remote " + clientId, e)
            }
        }
    }

    /**
     * Sends a control msg (an ack) to the proc interface of the given client, if that client is
     * known.
     *
     * @param callerId id passed on as the sender of the msg
     * @param clientId id of the client to send to
     * @param parameters the msg
     */
    fun callProcessCtlMsg(callerId: Int, clientId: Int, parameters: MsgParameters) {
        val procIntf = parent?.let { it.mClientMap[clientId]?.procIntf }

        if (procIntf != null) {
            try {
                procIntf.processCtlMsg(callerId, parameters.retCode, parameters.taskId,
                    parameters.type, parameters.msg)
            } catch (e: DeadObjectException) {
                Log.e(TAG, "callProcessCtlMsg, dead object for remote " + clientId, e)
            }
        }
    }

    /**
     * A job that reached its end: its entry and resources are removed.
     *
     * @param key key of the job in the job map and the database
     * @param taskId the task of the job
     */
    fun cleanupJob(key: Long, taskId: TaskId) {
        val removed = mJobDatabase?.DB_removeResources(key) ?: false
        if (!removed) {
            Log.w(TAG, "cleanupJob: no db entry for job " + key + " (" + taskId + ")")
        }
    }

    fun callWorker(job :JobRequest, genericMsgType :MsgType) {
        runBlocking {
            if (genericMsgType == MsgType.PROCESS_CTL_MSG) {
                mWorkerActor.send(WorkerMsg.ControlMsg(job, mExecutorActor))
            } else {
                mWorkerActor.send(WorkerMsg.RequestMsg(job, mExecutorActor))
            }
        }
    }

    /*
    helper method to process control msgs- carries out the actual job.
     */
    fun workerProcessControlMsg(job: JobRequest) :JobResult {
        val taskId =  job.id

        var returnCode = ReturnCode.OK
        val msgType = taskId.taskNum

        val isValid= when(job.msgType) {
            MsgType.PROCESS_CACHED_MSG,
            MsgType.PROCESS_CTL_MSG -> true
            else -> {
                Log
                    .e(
                        TAG,
                        "workerProcessControlMsg: Unknown msg code: " + job.msgType.msgCode
                    )
                false
            }
        }

        if(isValid) {
            if (mJobDatabase?.jobExists(msgType) ?: false) {
                val connection = job.connection

                if (connection != null && !connection.isReady) {
                    connection.start()
                }

                if (connection != null && connection.isReady) {
                    val coProc = connection.serviceIntf
                    taskId.clientId = identity.id
                    try {
                        coProc?.msgIntf()?.processCtlMsg(
                            identity.id, returnCode, taskId, job
                                .msgType, job.rules
                        )
                    } catch (e: DeadObjectException) {
                        Log.e(TAG, "Binder for coproc is dead, maybe process died?", e)
                    }
                } else {
                    returnCode = ReturnCode.BAD_VALUE
                }
            } else {
                returnCode = ReturnCode.BAD_VALUE
            }
        } else {
            returnCode = ReturnCode.BAD_VALUE
        }

        return JobResult(job.callerID, job.msgType, taskId, returnCode, null)
    }

    private val mJobChannelCapacity = 100

    private val mCoroutineJob: CompletableJob = Job()
    override val coroutineContext: CoroutineContext
        get() = mCoroutineJob

    private val coProcActors :ArrayList<SendChannel<WorkerMsg>> = arrayListOf<SendChannel<WorkerMsg>>()
}
