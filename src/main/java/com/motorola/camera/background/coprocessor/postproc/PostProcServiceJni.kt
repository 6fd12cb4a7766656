/*
 * Bridges Kotlin messaging to the native post-processing library. MsgHandler receives messages and
 * turns start or cancel requests into native processJob or processJobCancel calls. Each started
 * job is recorded in mJobsList under its TaskId. processJobComplete looks up that record, encodes
 * a JSON completion message with the job's app context, sends it to every registered client, and
 * then drops the record. addClient and deleteClient manage the list of recipients.
 */
package com.motorola.camera.background.coprocessor.postproc

import android.content.Context
import android.os.RemoteException
import android.util.Log
import androidx.annotation.Keep
import com.motorola.camera.background.common.msg.MsgProcessJobImage
import com.motorola.camera.background.common.JobId
import com.motorola.camera.background.common.RegisteredProcDef
import com.motorola.camera.background.common.ReturnCode
import com.motorola.camera.background.common.TaskId
import com.motorola.camera.background.common.msg.IBgMsgIntf
import com.motorola.camera.background.common.msg.MsgProcessJobCompleteImage
import com.motorola.camera.background.common.msg.`MsgProcessJobCompleteImage$Companion$Params`
import com.motorola.camera.background.common.msg.`MsgProcessJobCompleteImage$Companion$Params$$serializer`
import com.motorola.camera.background.common.msg.MsgType
import com.motorola.camera.shared.PostProcTransferData
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/** @suppress */
@Keep
internal class PostProcServiceJni(c: Context?) {

    /**
     * The library loads when the companion is first initialized. mNativeContext lives in the
     * companion, so all instances share one value, and each construction resets it to 0.
     */
    companion object {
        val TAG = PostProcServiceJni::class.simpleName
        val identity = RegisteredProcDef.POST_PROCESS_SERVICE
        init {
            System.loadLibrary("bg-postproc-jni")
        }
        private var mNativeContext: Long = 0
    }

    val context: Context?
    private val clients = mutableListOf<IBgMsgIntf?>()
    /**
     * An entry stays only while its job is in progress. It is removed when the job completes, when
     * processJob returns anything other than OK, or when cleanUp runs.
     */
    val mJobsList = mutableMapOf<TaskId, JobRequest>()

    init {
        context = c
        mNativeContext = 0
    }

    /** @suppress */
    external fun initialize(product: String, staticConfig: ByteArray): Int

    /** @suppress */
    external fun setFilesDir(filesDir: String)

    /** @suppress */
    external fun setCacheDir(cacheDir: String)

    /** @suppress */
    external fun setMlModelsList(mlModelsJson: String)

    /** @suppress */
    external fun processJob(jobid: JobId, jobDescription: String, transferData: PostProcTransferData?): Int

    /** @suppress */
    external fun processJobCancel(jobid: JobId): Int

    /** @suppress */
    fun cleanUp() {
        mJobsList.clear()
    }

    /** @suppress */
    external fun deinitialize(): Int

    /** @suppress */
    external fun setDebugDumpFlags(mask0: Int, mask1: Int, mask2: Int, mask3: Int): Int

    /** @suppress */
    external fun setLogADFlag(logAD: String?): Int

    /** @suppress */
    external fun setLogDDFlag(logdDD: Int): Int

    fun processJobComplete(jobId: JobId, returnCode: ReturnCode, resultDescription: String) {
        // With no context, the completion is dropped and the job's entry stays in mJobsList.
        if (context == null) {
            return
        }
        val id = jobId.toTaskId()
        // Ids that were never registered, that failed to start, or that already completed are
        // ignored, so a repeated completion sends nothing.
        if (mJobsList.contains(id)) {
            val request = mJobsList[id]
            clients.forEach { client: IBgMsgIntf? ->
                try {
                    val contextId = extractAppContext(request)
                    val params = `MsgProcessJobCompleteImage$Companion$Params`(contextId, resultDescription, returnCode)
                    val response = Json.encodeToString(`MsgProcessJobCompleteImage$Companion$Params$$serializer`.INSTANCE, params)
                    // Null clients are skipped by the safe call. A RemoteException is only logged,
                    // so one unreachable client does not stop delivery to the rest, and the entry
                    // is still removed afterwards.
                    client?.processMsg(
                        identity.id, ReturnCode.OK, jobId.toTaskId(),
                        MsgProcessJobCompleteImage().type, response
                    )
                } catch (e: RemoteException) {
                    Log.e(TAG, "${identity.givenName} processJobComplete() exception: $e")
                    Log.e(TAG, "Client is not available to send message to")
                }
            }
            mJobsList.remove(id)
        }
    }

    /**
     * A null request gives "". A PROCESS_JOB_IMAGE request parses its stored message and returns
     * appContext. Any other type returns the stored message unchanged.
     */
    private fun extractAppContext(request: JobRequest?): String {
        if (request == null) return ""
        return if (request.msgType == MsgType.PROCESS_JOB_IMAGE)
            MsgProcessJobImage.parseMsg(request.rules).appContext
        else request.rules
    }

    /** @suppress */
    fun msgIntf(): IBgMsgIntf = MsgHandler()

    inner class MsgHandler : IBgMsgIntf.Stub() {
        /** @suppress */
        @Synchronized override fun processMsg(msgId: Int, code: ReturnCode, id: TaskId, msgType: MsgType, msg: String): ReturnCode = processMsgJni(code, id, msgType, msg)

        /** @suppress */
        @Synchronized override fun processCtlMsg(msgId: Int, code: ReturnCode, id: TaskId, msgType: MsgType, msg: String): ReturnCode = processCtlMsgJni(code, id, msgType, msg)

        private fun processCtlMsgJni(taskCode: ReturnCode, id: TaskId, msgType: MsgType, msg: String): ReturnCode {
            lateinit var code: ReturnCode
            when (msgType) {
                MsgType.CANCEL_JOB, MsgType.CANCEL_JOB_IMAGE -> {
                    // The TaskId is copied field by field into a JobId. The native int is mapped
                    // through ReturnCode.map, and any value not in the map becomes UNKNOWN_ERROR.
                    // Cancelling does not remove the job from mJobsList.
                    code = ReturnCode.map[processJobCancel(
                        JobId(
                            id.clientId, id.jobNum, id.taskNum,
                            id.sourceId, id.targetId, id.priority,
                            id.useFifo, id.comment
                        )
                    )] ?: ReturnCode.UNKNOWN_ERROR
                }
                else -> {
                    // Unsupported types never reach native code.
                    Log.e(TAG, "processCtlMsg: unknown type: $msgType")
                    code = ReturnCode.BAD_VALUE
                }
            }
            return code
        }

        private fun processMsgJni(taskCode: ReturnCode, id: TaskId, msgType: MsgType, msg: String): ReturnCode {
            lateinit var code: ReturnCode
                when (msgType) {
                    MsgType.PROCESS_JOB, MsgType.PROCESS_JOB_IMAGE -> {
                        val request = JobRequest(id, msgType, msg)
                        // The request is stored before the native call, so it already exists when
                        // processJobComplete looks it up. It is removed again if the call fails.
                        mJobsList[id] = request
                        // Both PROCESS_JOB and PROCESS_JOB_IMAGE messages are parsed as
                        // MsgProcessJobImage. Only algContext is passed on as the job description.
                        val params = MsgProcessJobImage.parseMsg(msg)
                        // Transfer data is fetched by jobNum and may be null, which processJob
                        // accepts.
                        val data = PostProcTransferData.retrievePostProcTransferDataForForegroundProcessing(id.jobNum)
                        code = ReturnCode.map[processJob(
                            JobId(
                                id.clientId, id.jobNum, id.taskNum,
                                id.sourceId, id.targetId, id.priority,
                                id.useFifo, id.comment
                            ),
                            params.algContext, data
                        )] ?: ReturnCode.UNKNOWN_ERROR
                        if (code != ReturnCode.OK) mJobsList.remove(id)
                    }
                    else -> {
                        Log.e(TAG, "processMsg: unknown type: $msgType")
                        code = ReturnCode.BAD_VALUE
                    }
                }
            return code
        }
    }

    /** @suppress */
    fun addClient(client: IBgMsgIntf?) {
        // Duplicates are allowed, so a client added twice receives each completion twice.
        clients.add(client)
        return
    }

    /** @suppress */
    fun deleteClient(client: IBgMsgIntf?) {
        // Matches by identity and removes every matching entry, including duplicates.
        clients.removeIf { other: IBgMsgIntf? -> client === other }
        return
    }

    /** @suppress */
    data class JobRequest(val id: TaskId, val msgType: MsgType, val rules: String)

}
