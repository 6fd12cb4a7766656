/*
 * Wraps a caller id and a request or result in the matching ExecutorMsg type and sends it to the
 * scheduler's channel. Any message sent before initialize() is dropped without notice.
 */
package com.motorola.camera.background.service.jms

suspend fun handleProcessCtlMsg(
    jobMgrServiceImpl: JobMgrServiceImpl,
    callerId: Int,
    request: JobMgrScheduler.JobRequest
) {
    // send() suspends the caller until the channel accepts the message.
    val schedulerMsgChannel = jobMgrServiceImpl.mSchedulerMsgChannel ?: return
    val msg = ExecutorMsg.ControlMsg(
        callerId,
        request
    )
    schedulerMsgChannel.send(msg)
}

suspend fun handleProcessJob(jobMgrServiceImpl: JobMgrServiceImpl, callerId: Int, jobRequest: JobMgrScheduler.JobRequest) {
    val schedulerMsgChannel = jobMgrServiceImpl.mSchedulerMsgChannel ?: return
    val msg = ExecutorMsg.RequestMsg(
        callerId,
        jobRequest
    )
    schedulerMsgChannel.send(msg)
}

suspend fun handleProcessJobComplete(
    jobMgrServiceImpl: JobMgrServiceImpl,
    callerId: Int,
    jobResult: JobMgrScheduler.JobResult
) {
    val schedulerMsgChannel = jobMgrServiceImpl.mSchedulerMsgChannel ?: return
    val msg = ExecutorMsg.ResultMsg(
        callerId,
        jobResult
    )
    schedulerMsgChannel.send(msg)
}
