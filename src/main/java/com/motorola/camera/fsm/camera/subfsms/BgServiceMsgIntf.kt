/*
 * Receives control and job messages through an IBgMsgIntf binder stub and routes each one by
 * classId. classId must match the owner's type, because the branches that use owner cast it to the
 * type they need. For the job manager (classId 1), a message must first pass a readiness check and
 * then a watchdog check. It then becomes a JobRequest or JobResult, which is processed
 * synchronously under runBlocking. For the save-image handler (classId 2), completion and cancel
 * messages become Bundles passed to SaveImageServiceHandler.processJob with a numeric code. Any
 * classId above 2 forwards job-complete messages to CameraForegroundProcessingService.
 */
package com.motorola.camera.fsm.camera.subfsms

import android.os.Bundle
import android.util.Log
import com.motorola.camera.background.common.Utils
import com.motorola.camera.background.service.jms.coprocessor.saveimageService.BgServiceCompanion
import com.motorola.camera.background.common.ClientType
import com.motorola.camera.background.common.ReturnCode
import com.motorola.camera.background.common.TaskId
import com.motorola.camera.background.common.msg.IBgMsgIntf
import com.motorola.camera.background.common.msg.`MsgCancelJobImage$Companion$Params`
import com.motorola.camera.background.common.msg.`MsgProcessJobCompleteImage$Companion$Params`
import com.motorola.camera.background.common.msg.`MsgProgressIndicator$Companion$Params`
import com.motorola.camera.background.common.msg.MsgType
import com.motorola.camera.background.service.jms.JobMgrScheduler.JobRequest
import com.motorola.camera.background.service.jms.JobMgrScheduler.JobResult
import com.motorola.camera.background.service.jms.JobMgrServiceImpl
import com.motorola.camera.background.service.jms.coprocessor.saveimageService.SaveImageServiceHandler
import com.motorola.camera.jms.BgJobTransferService
import com.motorola.camera.service.CameraForegroundProcessingService
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json

// Message interface shared by several owners; classId selects which owner's handling applies.
class BgServiceMsgIntf(
    val owner: Any,
    val classId: Int,
) : IBgMsgIntf.Stub() {

    /**
     * Submits a bundle with code 200. It is used by the classId 2 branch when background
     * processing did not return OK, and for cancelled jobs. The cast throws unless owner is a
     * SaveImageServiceHandler.
     */
    fun processNormalProcessCapture(taskId: TaskId?, context: String?, jobContext: String?) {
        val saveImage =
            owner as SaveImageServiceHandler

        // Uses the same keys as the success path in processMsg, so both paths give processJob
        // DB_URI, task_id and JOB_CONTEXT; only the code differs (200 here, 100 there).
        val bundle = Bundle()
        bundle.putString("DB_URI", context)
        bundle.putParcelable("task_id", taskId)
        bundle.putString("JOB_CONTEXT", jobContext)
        saveImage.processJob(
            taskId,
            200, bundle
        )
    }

    /**
     * Every branch returns a ReturnCode; classIds other than 0 and 1 answer OK without doing any
     * work.
     */
    override fun processCtlMsg(
        callerId: Int,
        status: ReturnCode?,
        taskId: TaskId?,
        msgType: MsgType?,
        msg: String?
    ): ReturnCode {
        when (classId) {
            0 -> {
                // Only PROCESS_JOB_ACK is acted on. The task's job number is reported as succeeded
                // when status is OK and as failed for any other or null status; a null taskId
                // throws at !!.
                if (msgType == MsgType.PROCESS_JOB_ACK) {
                    BgJobTransferService.notifyTransferJobStatus(taskId!!.jobNum, status == ReturnCode.OK, null)
                } else {
                    Log.w("BgServiceHandler", "Unhandled msg type: $msgType")
                }
                // Unhandled types also answer OK, so the caller cannot tell them apart from a
                // handled ack.
                return ReturnCode.OK
            }
            1 -> {
                var returnCode = ReturnCode.OK
                val jobMgrSvc = owner as JobMgrServiceImpl
                // While the job manager is not ready or is shutting down, every message gets
                // NO_INIT before the watchdog is checked or anything is dispatched.
                if (!jobMgrSvc.messageProcessingAllowed.get()) {
                    Log.e(JobMgrServiceImpl.TAG, "processCtlMsg: message processing not allowed. Either not initialized or shutting down.")
                    return ReturnCode.NO_INIT
                }
                jobMgrSvc.checkWatchDog()
                // Dispatch on the message type's ordinal
                when (msgType!!.ordinal) {
                    // These ordinals need a coprocessor that accepts the message type. Because
                    // msgType is forced non-null just above, a null type throws instead of
                    // reaching the else branch.
                    3, 12 -> {
                        //Get a coprocessor that this msg can be routed to
                        val jobCp = jobMgrSvc.findValidCoProc(msgType)
                        // If no coprocessor is found, the call returns BAD_VALUE. If one is found,
                        // its map entry and priority must exist, or the !! calls throw.
                        if (jobCp != null) {
                            val ci = jobMgrSvc.getCoProcInterface(jobCp)
                            val cpd = jobMgrSvc.mCoProcMap[jobCp]

                            with(cpd!!) {
                                // Inside this nested with, this refers to the coprocessor's
                                // priority, so the request carries that priority rather than a
                                // client priority as in processMsg.
                                with(priority!!) {
                                    val request = JobRequest(
                                        callerId, msgType, taskId!!, msg!!,
                                        this, Utils.getCurrentTime(), jobCp.id, ci,
                                        jobMgrSvc.getCoProcConnection(jobCp)
                                    )
                                    // runBlocking holds the binder call open until processJob
                                    // finishes, so the return code is sent only after the request
                                    // has been handled.
                                    runBlocking {
                                        request.processJob(jobMgrSvc, callerId)
                                    }
                                }
                            }

                        } else {
                            Log.e(JobMgrServiceImpl.TAG, "processJob: Coprocessor not registered")
                            returnCode = ReturnCode.BAD_VALUE
                        }
                    }
                    4 -> {
                        val processJobProgress =
                            Json.decodeFromString<`MsgProgressIndicator$Companion$Params`>(msg!!)
                    }

                    else -> Log.e(JobMgrServiceImpl.TAG, "processCtlMsg: unknown type: $msgType")
                }
                return returnCode
            }
            2 -> {
                return ReturnCode.OK
            }
        }
        // Reached only for classIds above 2.
        return ReturnCode.OK
    }

    override fun processMsg(
        callerId: Int,
        status: ReturnCode?,
        taskId: TaskId?,
        msgType: MsgType?,
        msg: String?
    ): ReturnCode {
        when (classId) {
            // The classId 0 owner takes no job messages; they are answered OK and dropped.
            0 -> {
                return ReturnCode.OK
            }

            1 -> {
                var returnCode = ReturnCode.OK
                val jobMgrSvc = owner as JobMgrServiceImpl
                // This is the same guard as in processCtlMsg: NO_INIT comes before the watchdog
                // check or any dispatch.
                if (!jobMgrSvc.messageProcessingAllowed.get()) {
                    Log.e(JobMgrServiceImpl.TAG, "processMsg: message processing not allowed. Either not initialized or shutting down.")
                    return ReturnCode.NO_INIT
                }
                jobMgrSvc.checkWatchDog()
                // Dispatch on the message type's ordinal
                when (msgType!!.ordinal) {
                    // A job is scheduled only when three things hold. The source client must be
                    // CLIENT_SOURCE or CLIENT_BOTH, the target must be CLIENT_SINK or CLIENT_BOTH,
                    // and a coprocessor must accept the type. For example, a target registered
                    // only as CLIENT_SOURCE leaves dstValid false, and the call returns
                    // OBJECT_MISSING.
                    1, 10 -> {

                        //Check that the source and destination clients are registered
                        var srcValid = false
                        var dstValid = false

                        val clientMap = jobMgrSvc.mClientMap

                        // A null taskId throws here. An unregistered client id just leaves its
                        // flag false.
                        if (clientMap.containsKey(taskId!!.clientId)) {
                            val cd = clientMap[taskId.clientId]

                            srcValid =
                                cd?.type == ClientType.CLIENT_SOURCE || cd?.type == ClientType.CLIENT_BOTH
                        }

                        val destId = taskId.targetId
                        if (clientMap.containsKey(destId)) {
                            val cd = clientMap[destId]

                            dstValid =
                                cd?.type == ClientType.CLIENT_SINK || cd?.type == ClientType.CLIENT_BOTH
                        }

                        //Get a coprocessor that this msg can be routed to
                        val jobCp = jobMgrSvc.findValidCoProc(msgType)

                        if (jobCp != null && srcValid && dstValid) {
                            val cd = clientMap[taskId.clientId]
                            // The priority comes from the source client's record, which exists
                            // because srcValid was true; the !! throws if that record has no
                            // priority.
                            val priority = cd?.priority!!
                            val ci = jobMgrSvc.getCoProcInterface(jobCp)

                            Log.i(
                                JobMgrServiceImpl.TAG,
                                "processJob: callerId=$callerId taskId=$taskId coProc=$jobCp c=" + jobMgrSvc.mCoProcMap[jobCp]
                            )

                            // The foreground service is started before the job is submitted, so it
                            // is already running while processJob works.
                            jobMgrSvc.serviceHandle.startForegroundService()

                            val request = JobRequest(
                                callerId, msgType, taskId, msg!!,
                                priority, Utils.getCurrentTime(), jobCp.id, ci, jobMgrSvc.getCoProcConnection(jobCp)
                            )
                            runBlocking {
                                request.processJob(jobMgrSvc, callerId)
                            }
                        } else {
                            Log.e(
                                JobMgrServiceImpl.TAG,
                                "processJob: clients and/or coprocessor not registered" +
                                        " clientSrc=" + taskId.clientId +
                                        " clientDst=" + destId + ", coProc=" + jobCp
                            )
                            // Any of the three checks failing gives this code, and the log above
                            // shows the ids that were checked.
                            returnCode = ReturnCode.OBJECT_MISSING
                        }
                    }

                    2, 11 -> {

                        // taskId, status and msg must all be non-null, or !! throws before
                        // processJobComplete runs. The call blocks until the result has been
                        // processed.
                        with(JobResult(callerId, msgType, taskId!!, status!!, msg!!)) {
                            runBlocking {
                                this@with.processJobComplete(jobMgrSvc, callerId)
                            }
                        }

                    }

                    // These types are answered OK without any work.
                    7, 8, 9 -> {
                        // No action for these types
                    }

                    else -> Log.e(JobMgrServiceImpl.TAG, "processMsg: unknown type: $msgType")
                }
                return returnCode
            }
            // Each handled ordinal turns the message into a Bundle for
            // SaveImageServiceHandler.processJob with its own code. Ordinals without a branch fall
            // through to OK.
            2 -> {
                // Dispatch on the message type's ordinal
                when (msgType!!.ordinal) {
                    11 -> {
                        if (msgType != MsgType.PROCESS_JOB_COMPLETE_IMAGE) {
                            Log.e(
                                "SaveImageServiceHandler",
                                "processBgProcessCapture: Invalid message type (\$type)"
                            )
                        }
                        val jobCompleteMsg: `MsgProcessJobCompleteImage$Companion$Params` = BgServiceCompanion.parseMsg(msg!!)
                        // The parsed status decides the path: OK submits the background result
                        // with code 100, and any other status falls back to code 200 with the same
                        // appContext and jobContext.
                        if (jobCompleteMsg.status == ReturnCode.OK) {
                            val saveImage =
                                owner as SaveImageServiceHandler

                            val bundle = Bundle()
                            bundle.putString(
                                "DB_URI",
                                jobCompleteMsg.appContext
                            )
                            bundle.putParcelable("task_id", taskId)
                            bundle.putString(
                                "JOB_CONTEXT",
                                jobCompleteMsg.jobContext
                            )
                            saveImage.processJob(
                                taskId,
                                100, bundle
                            )
                        } else {
                            Log.w(
                                "SaveImageServiceHandler",
                                "processBgProcessCapture failed: Defaulting to normal process, jobId = " + taskId + " ReturnCode = " + jobCompleteMsg.status
                            )
                            processNormalProcessCapture(
                                taskId,
                                jobCompleteMsg.appContext,
                                jobCompleteMsg.jobContext
                            )
                        }
                    }
                    // Only task_id is bundled here, so processJob gets code 300 with no DB_URI or
                    // JOB_CONTEXT.
                    3 -> {
                        val saveImage =
                            owner as SaveImageServiceHandler

                        val bundle = Bundle()
                        bundle.putParcelable("task_id", taskId)
                        saveImage.processJob(
                            taskId,
                            300, bundle
                        )
                    }
                    12 -> {
                        // A null msg throws at !!, and decodeFromString throws on JSON that does
                        // not match the cancel params.
                        val cancelJobMsg =
                            Json.decodeFromString<`MsgCancelJobImage$Companion$Params`>(msg!!)
                        val jobContext = `MsgCancelJobImage$Companion$Params`(cancelJobMsg.jobContext)

                        // The cancel job context goes into the DB_URI slot and JOB_CONTEXT is set
                        // to an empty string. The task then follows the code 200 path.
                        processNormalProcessCapture(
                            taskId,
                            jobContext.jobContext, ""
                        )
                    }
                }
                // Every classId 2 message answers OK, including ordinals that have no branch.
                return ReturnCode.OK
            }
            else -> {
                when (msgType) {
                    MsgType.PROCESS_BGPROC_JOB_COMPLETE,
                    MsgType.PROCESS_JOB_COMPLETE ->
                        with(CameraForegroundProcessingService) {
                            // handleJobComplete is called on the nullable taskId without a null
                            // check, and its ReturnCode is returned directly. The cast throws
                            // unless owner is a CameraForegroundProcessingService.
                            return taskId.handleJobComplete(
                                msg,
                                this@BgServiceMsgIntf.owner as CameraForegroundProcessingService
                            )
                        }
                    else -> Log.w(
                        "CameraForegroundProcessingService",
                        "processMsg, Unknown message $msgType for $taskId"
                    )
                }
            }
        }
        // Reached only from the last branch, when the type is not a job-complete type, after the
        // warning has been logged.
        return ReturnCode.UNKNOWN_ERROR
    }
}
