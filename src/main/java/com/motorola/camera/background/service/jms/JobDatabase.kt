/*
 * Keeps jobs in a persistent transaction repository and in an in-memory map keyed by job id, where
 * each entry pairs a Transaction with its state machine. Most repository calls run inside
 * runBlocking, so callers wait until the database work is done. Recovery turns stored transactions
 * into JobRequests. Purging finds rows that are marked, expired or out of retries, sends a cancel
 * for CANCEL_JOB ones, then deletes rows, tag data and map entries. Coprocessor jobs are chosen
 * from the map by state-machine owner and sorted by priority, then by newest timestamp.
 */
package com.motorola.camera.background.service.jms

import android.content.Context
import android.util.Log
import com.motorola.camera.background.common.Priority
import com.motorola.camera.background.common.RegisteredProcDef
import com.motorola.camera.background.common.ReturnCode
import com.motorola.camera.background.common.TaskId
import com.motorola.camera.background.common.msg.MsgParameters
import com.motorola.camera.background.common.msg.MsgType
import com.motorola.camera.background.provider.FileDataContract
import com.motorola.camera.background.service.jms.JobMgrScheduler.JobRequest
import com.motorola.camera.background.service.jms.db.TransactionRepository
import com.motorola.camera.background.service.jms.statemachines.ImageStateMachine
import com.motorola.camera.background.service.jms.statemachines.StateMachineBase
import com.motorola.camera.background.service.jms.statemachines.StateMachineBase.Companion.Event
import com.motorola.camera.background.service.jms.statemachines.StateMachineBase.Companion.ProcessOwner
import com.motorola.camera.background.service.jms.statemachines.StateMachineBase.Companion.State
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.runBlocking

class JobDatabase (val context: Context?,
                   val jmsIntf: JobMgrScheduler) {
    private val mTransactionRepository: TransactionRepository = TransactionRepository(context)
    /**
     * Iteration follows insertion order; DB_removeResources deletes entries, and the coprocessor
     * query, jobExists and transitionAndProcess read them.
     */
    internal val mJobMap = LinkedHashMap<Long?, Job>()

    /**
     * A live job: its stored transaction plus the state machine that drives it, which may be null.
     */
    internal class Job(val transaction: Transaction, val stateMachine: ImageStateMachine?)
    {
        var mCancelPending = false
    }

    companion object {
        val TAG = JobDatabase::class.simpleName
        const val DEFAULT_NUM_RETRIES = 3

        /**
         * Sorts by ascending priority and breaks ties with the newer timestamp first; for example,
         * equal priorities with timestamps 100 and 200 come out 200 then 100. The input list is
         * left as it was.
         */
        internal fun sortRequests(list: ArrayList<JobRequest>): List<JobRequest>
        {
            return list.sortedWith(compareBy<JobRequest> { it.priority }
                .thenByDescending { it.timeStamp })
        }
    }

    /**
     * Removes a job from the database and the job map.
     *
     * @param id key of the job
     * @param removeEntryOnly when true, the job's tag data is kept
     * @return true if the database entry was deleted
     */
    internal fun DB_removeResources(id: Long, removeEntryOnly: Boolean = false): Boolean {
        var rc = false
        runBlocking {
            var job = mTransactionRepository.selectById(id)
            if (job != null) {
                // The row is marked before deletion, so if the delete removes nothing the row
                // stays marked and the next DB_removeInvalidJobs pass picks it up again.
                DB_updateMarkForDelete(id)
                if (context != null && !removeEntryOnly) {
                    // Tag data is keyed by jobNum, not by the repository id.
                    FileDataContract.deleteTagData(context, job.jobNum)
                }
                val num = mTransactionRepository.deleteById(job.id)
                // A null delete count counts as zero, so rc is true only when at least one row
                // went.
                rc = (num ?: 0) > 0
            }
        }
        // The map entry is dropped even when the repository had no row for this id.
        if (jobExists(id)) {
            mJobMap.remove(id)
        }
        return rc
    }

    /**
     * Removes jobs that are marked for deletion, expired or out of retries.
     *
     * @param now current time used to check job expiration
     */
    internal fun DB_removeInvalidJobs(now: Long) {
        // Candidates are collected first so that the cancel messages are sent outside the blocking
        // database section.
        val purgeList = java.util.ArrayList<Transaction>()
        runBlocking {
            val list = mTransactionRepository.selectAll()
            if (list == null || list.isEmpty())
                return@runBlocking
            for (t in list) {
                // Job has no retries left
                val hasNoRetries = t.retryCount <= 0
                // Check if Job has expired
                val isExpired = t.timeExpiration < now
                // For example, with now = 1000, a row with timeExpiration 999 or retryCount 0 is
                // purged even if it is not marked.
                if (t.markForDelete || isExpired || hasNoRetries) {
                    DB_updateMarkForDelete(t.id)
                    purgeList.add(t)
                }
            }
        }
        // For each job to purge, send a cancel message
        for (t in purgeList) {
            val msgInitial = t.msgInitial
            val msgType = msgInitial.type
            // Only jobs whose initial message was CANCEL_JOB get a message; every other type is
            // just logged.
            when (msgType) {
                MsgType.CANCEL_JOB -> {
                    // Rebuilds the task identity from the stored columns so the target can match
                    // the cancel to its task.
                    val tid = TaskId(t.clientId, t.jobNum, t.taskNum,
                        t.sourceId, t.targetId, t.priority,
                        t.useFifo, t.comment)
                    val rc = ReturnCode.CANCELED
                    val params = MsgParameters(jmsIntf.identity.id, rc, tid, MsgType.CANCEL_JOB, "CANCEL")
                    jmsIntf.callProcessMsg(jmsIntf.identity.id, t.targetId, params)
                }
                else -> Log.d(JobMgrScheduler.TAG,"earlyJobTermination: message type not supported (" +
                        msgType + ")")
            }
        }
        // Rows are removed only after every cancel has been sent, and DB_removeResources also
        // deletes their tag data.
        for (t in purgeList) {
            val id = t.id
            DB_removeResources(id)
        }
    }

    internal fun DB_updateMarkForDelete(id: Long) {
        mTransactionRepository.updateMarkForDelete(id, true)
    }

    internal fun DB_updateMsgInfo(id: Long, taskId: Int, msgType: MsgType,
                                  procCode: String?, returnCode: ReturnCode) {
        mTransactionRepository.updateMsg(id, taskId, msgType.msgCode,
            procCode?: "", returnCode.returnCode)
    }

    internal fun DB_updateState(id: Long, state: State?) {
        // A state with no entry in reverseStateMap, or a null state, is stored as "Unknown".
        var str = StateMachineBase.reverseStateMap.get(state)
        if (str == null) str = "Unknown"
        mTransactionRepository.updateState(id, str)
    }

    // Internal methods (DB Interface)
    internal fun DB_GetUnfinishedJobs(jobList: MutableList<JobRequest>)
    {
        runBlocking {
            val list = mTransactionRepository.selectAll()
            if (list != null)
            {
                for (t in list) {
                    // Priority and FIFO are overwritten on the loaded objects before the request
                    // is built, and nothing here writes them back; marked rows are skipped and
                    // timing type 1 is used.
                    t.priority = 10
                    t.useFifo = true
                    if (!t.markForDelete) {
                        val req = generateJobRequest(t, 1)
                        jobList.add(req)
                    }
                }
            }
        }
    }

    internal fun DB_addNewJobtoDB(id: Long, job: Transaction) {
        runBlocking {
            val now = System.currentTimeMillis()
            // check for existing job with this key
            var t = mTransactionRepository.selectById(id)
            // An existing row with the same key is left untouched, and the caller is not told that
            // the insert was skipped.
            if (t == null) {
                mTransactionRepository.insert(job, id)
            }
            val end = System.currentTimeMillis()
        }
    }

    /**
     * Fills the ref in place; element is null when no row has this id.
     */
    internal fun DB_getJob(t: Ref.ObjectRef<Transaction?>, id: Long) {
        runBlocking {
            t.element = mTransactionRepository.selectById(id)
        }
    }

    /** The stored job with this key, or null when there is none. */
    internal fun DB_getJob(id: Long): Transaction? {
        val t = Ref.ObjectRef<Transaction?>()
        DB_getJob(t, id)
        return t.element
    }

    /** Writes the retry count of the stored job; false when no job has this key. */
    internal fun DB_updateJob(id: Long, retry: Int): Boolean {
        val status = Ref.BooleanRef()
        DB_updateJob(id, retry, status)
        return status.element
    }

    /** Rewrites the stored job under this key; false when no job has this key. */
    internal fun DB_updateJob(id: Long, job: Transaction): Boolean {
        val status = Ref.BooleanRef()
        DB_updateJob(id, job, status)
        return status.element
    }

    internal fun DB_pendingJobs(jobCount: Ref.IntRef) {
        runBlocking {
            // A null count is reported as zero pending jobs.
            val num = mTransactionRepository.count() ?: 0
            jobCount.element = num
        }
    }

    internal fun DB_updateJob(id: Long, retry: Int, status: Ref.BooleanRef) {
        runBlocking {
            val now = System.currentTimeMillis()
            var t = mTransactionRepository.selectById(id)
            if (t != null) {
                mTransactionRepository.updateRetryCount(id, retry)
                // A new BooleanRef starts false, so status stays false when no row has this id.
                status.element = true
            }
            val end = System.currentTimeMillis()
        }
    }

    internal fun DB_updateJob(id: Long, job: Transaction, status: Ref.BooleanRef) {
        runBlocking {
            val now = System.currentTimeMillis()
            var t = mTransactionRepository.selectById(id)
            if (t != null) {
                // Overwrites the caller's object id with the key, so the update targets that row.
                job.id = id
                mTransactionRepository.update(job)
                status.element = true
            }
            val end = System.currentTimeMillis()
        }
    }


    /**
     * Always returns a fresh list, even though the type allows null.
     */
    val unfinishedJobs: List<JobRequest>?
        get() {
            // Each job request includes information needed to generate a task message
            val jobList = java.util.ArrayList<JobRequest>()
            DB_GetUnfinishedJobs(jobList)
            return jobList
        }

    fun generateJobRequest(t: Transaction, timingType: Int): JobRequest {
        // Create a job request for the specified transaction
        val m = t.msgInitial
        val caller = m.caller
        val type = m.type
        val id = m.taskId
        var msg = m.msg
        if (msg == null) {
            msg = ""
        }
        val pVal = t.priority
        // A stored priority with no entry in Priority.map falls back to Priority.DEFAULT.
        val priority = Priority.map[pVal] ?: Priority.DEFAULT
        val clientTimeStamp = t.ts
        val coProcessorId: Int? = t.coProcId
        // Both coprocessor lookups give null when the scheduler has no parent; otherwise coProcId
        // must have an entry in RegisteredProcDef.map, or !! throws.
        val coProc = jmsIntf.parent?.let {
            it.getCoProcInterface(RegisteredProcDef.map[coProcessorId]!!)
        }
        val coProcConnection = jmsIntf.parent?.let {
            it.getCoProcConnection(
                RegisteredProcDef.map[coProcessorId]!!
            )
        }
        return JobRequest(
            caller,
            type,
            id,
            msg,
            priority,
            clientTimeStamp,
            coProcessorId,
            coProc,
            coProcConnection,
            timingType
        )
    }

    /**
     * Get unfinished coprocessor jobs.
     * */
    fun getUnfinishedCoProcJobs(coprocessorId: Int): List<JobRequest> {
        // Works in two passes: first it keeps map entries whose state machine is owned by CoProc,
        // then it keeps those that are unmarked and on the requested coprocessor.
        val coProcessorTasks = ArrayList<JobRequest>()
        var coProcList = LinkedHashMap<Long?, Job>()
        for ((key, value) in mJobMap) {
            if (value.stateMachine?.mProcessOwner == ProcessOwner.CoProc) {
                coProcList[key] = value
            }
        }
        // No CoProc-owned jobs means an empty list, without sorting.
        if (coProcList.isEmpty()) {
            return coProcessorTasks
        }
        for ((_, value) in coProcList) {
            val t = value.transaction
            // These writes change the Transaction objects held in mJobMap itself, so later readers
            // see priority 10 and FIFO.
            t.priority = 10
            t.useFifo = true
            if (t.markForDelete) continue
            if (coprocessorId == t.coProcId) {
                // Timing type 2 marks requests rebuilt from live coprocessor jobs, as against 1
                // for database recovery.
                val req = generateJobRequest(t, 2)
                coProcessorTasks.add(req)
            }
        }
        return sortRequests(coProcessorTasks)
    }

    fun jobExists(jobId: Long): Boolean {
        // Looks only at the in-memory map, so a job stored in the database but not loaded into the
        // map reports false.
        return mJobMap.containsKey(jobId)
    }

    fun transitionAndProcess(id: Long, event: Event) {
        // Does nothing when the id is unknown or the job has no state machine; otherwise it passes
        // the event to that machine's stateMachine member.
        mJobMap[id]?.stateMachine?.apply {
            stateMachine.transition(event)
        }
    }
}
