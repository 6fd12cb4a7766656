/*
 * Moves one image job through its processing states with a Tinder state machine. Each event
 * handler builds the commands for that step, writes the job's state and message details to the job
 * database, sets mProcessOwner and names the next state. The onTransition listener then passes
 * those commands to processSideEffects, so the database writes are made before any command runs.
 * The normal path is InQueue, JmsTxCoProcProcessJob, JmsTxDstClientProcessJob, CompleteJob. A
 * cancel either enters JmsTxCoProcProcessJob straight from InQueue or detours through
 * JmsRxDstClientJobComplete on its way to JmsTxDstClientProcessJob.
 */
package com.motorola.camera.background.service.jms.statemachines

import com.motorola.camera.background.common.ReturnCode
import com.motorola.camera.background.common.msg.MsgParameters
import com.motorola.camera.background.common.msg.`MsgProcessJobAck$Companion$Params`
import com.motorola.camera.background.common.msg.MsgType
import com.motorola.camera.background.service.jms.JobDatabase
import com.motorola.camera.background.service.jms.JobMgrScheduler
import com.motorola.camera.background.service.jms.JobMgrServiceImpl
import com.motorola.camera.background.service.jms.statemachines.StateMachineBase.Companion.Command
import com.motorola.camera.background.service.jms.statemachines.StateMachineBase.Companion.Event
import com.motorola.camera.background.service.jms.statemachines.StateMachineBase.Companion.ProcessOwner
import com.motorola.camera.background.service.jms.statemachines.StateMachineBase.Companion.State
import com.tinder.StateMachine

import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class ImageStateMachine(jmsIntf: JobMgrScheduler, dbIntf: JobDatabase): StateMachineBase(jmsIntf, dbIntf) {

    /**
     * Each instance starts in InQueue. An event that the current state has no handler for gives an
     * invalid transition, which leaves the state unchanged.
     */
    val stateMachine = StateMachine.create<State, Event, Command> {

        initialState(State.InQueue)

        state<State.InQueue> {
            on<Event.onProcessJob> {
                val commands = mutableListOf<Command>()
                val jobRequest = it.jobRequest
                val taskId = jobRequest.id
                val jobId = taskId.taskNum
                val msgType = jobRequest.msgType
                val mtParams = jobRequest.rules
                val rc = ReturnCode.OK

                // The worker command goes into the list before the acknowledgement, and
                // onTransition runs the list in this order. With retrySource 0 the list holds two
                // commands; with any other value it holds only WorkerProcessJob.
                commands.add(Command.WorkerProcessJob(jobRequest))
                // Only a request that is not a retry is acknowledged to the client
                if (jobRequest.retrySource == 0)
                    commands.add(Command.AckClient(taskId.clientId,
                        MsgParameters(JobMgrServiceImpl.identity.id, rc, taskId,
                            MsgType.PROCESS_JOB_ACK,
                            Json.encodeToString(`MsgProcessJobAck$Companion$Params`())))
                    )
                dbIntf.DB_updateState(jobId, State.InQueue)
                dbIntf.DB_updateMsgInfo(jobId, it.callerId, msgType, mtParams, rc)
                // The owner is set before transitionTo, so it is already updated by the time the
                // side effects run.
                mProcessOwner = ProcessOwner.CoProc
                transitionTo(State.JmsTxCoProcProcessJob, Command.ListOfCommands(commands))
            }

            on<Event.onCancelJob> {
                val commands = mutableListOf<Command>()
                val jobRequest = it.jobRequest
                val taskId = jobRequest.id
                val rc = ReturnCode.CANCELED
                // The cancel is acknowledged to the requesting client with CANCELED. The same
                // CANCELED code is then forwarded to targetId, so both sides learn of the cancel
                // in one transition.
                commands.add(Command.AckClient(taskId.clientId,
                    MsgParameters(JobMgrServiceImpl.identity.id, rc, taskId,
                        MsgType.PROCESS_JOB_ACK,
                        Json.encodeToString(`MsgProcessJobAck$Companion$Params`())))
                )
                val msgType = jobRequest.msgType
                val mtParams = jobRequest.rules
                commands.add(Command.ProcessJob(taskId.targetId,
                    MsgParameters(JobMgrServiceImpl.identity.id, rc, taskId, msgType, mtParams)
                ))
                // The stored state is CancelJob, while the machine itself moves on to
                // JmsTxCoProcProcessJob.
                dbIntf.DB_updateState(taskId.taskNum, State.CancelJob)
                dbIntf.DB_updateMarkForDelete(taskId.taskNum)
                mProcessOwner = ProcessOwner.CoProc
                transitionTo(State.JmsTxCoProcProcessJob, Command.ListOfCommands(commands))
            }
        }

        state<State.JmsTxCoProcProcessJob> {
            on<Event.onProcessJobComplete> {
                val jobRequest = it.jobResult
                val taskId = jobRequest.taskId
                val mtParams = jobRequest.resultDescription
                val msgType = jobRequest.msgType
                val txId = taskId.taskNum
                // Any result other than OK is reported as canceled
                val rc = when (jobRequest.result) {
                    ReturnCode.OK -> ReturnCode.OK
                    else -> ReturnCode.CANCELED
                }
                // The mapped code goes both to targetId and to the database record. For example, a
                // FAILED-style result is stored and forwarded as CANCELED.
                val command = Command.ProcessJob(taskId.targetId,
                    MsgParameters(
                        JobMgrServiceImpl.identity.id,
                        rc, taskId, msgType, mtParams))
                dbIntf.DB_updateState(txId, State.JmsTxCoProcProcessJob)
                dbIntf.DB_updateMsgInfo(txId, it.callerId, msgType, mtParams, rc)
                mProcessOwner = ProcessOwner.DstClient
                transitionTo(State.JmsTxDstClientProcessJob, command)
            }

            on<Event.onCancelJob> {
                val jobRequest = it.jobRequest
                val txId = jobRequest.id.taskNum
                // A cancel that arrives while the co-processor holds the job is handed to the
                // worker as a control message. The worker's later completion is then handled by
                // JmsRxDstClientJobComplete.
                val command = Command.WorkerProcessCtlMsg(jobRequest)
                dbIntf.DB_updateState(txId,
                    State.CancelJob)
                dbIntf.DB_updateMarkForDelete(txId)
                mProcessOwner = ProcessOwner.DstClient
                transitionTo(State.JmsRxDstClientJobComplete, command)
            }
        }

        state<State.JmsRxDstClientJobComplete> {
            on<Event.onProcessJobComplete> {
                val jobRequest = it.jobResult
                val taskId = jobRequest.taskId
                val txId = taskId.taskNum
                // ReturnCode.CANCELED is forwarded whatever jobRequest.result holds, because the
                // job was already cancelled.
                val command = Command.ProcessJob(taskId.targetId,
                    MsgParameters(JobMgrServiceImpl.identity.id,
                        ReturnCode.CANCELED, taskId, jobRequest.msgType, jobRequest.resultDescription))
                dbIntf.DB_updateState(txId,
                    State.CancelJob)
                dbIntf.DB_updateMarkForDelete(taskId.taskNum)
                mProcessOwner = ProcessOwner.DstClient
                transitionTo(State.JmsTxDstClientProcessJob, command)
            }
        }

        state<State.JmsTxDstClientProcessJob> {
            on<Event.onProcessJobComplete> {
                val jobRequest = it.jobResult
                val taskId = jobRequest.taskId
                val txId = taskId.taskNum
                val msgType = jobRequest.msgType
                // The destination client's completion is recorded as OK without reading
                // jobRequest.result.
                val rc = ReturnCode.OK
                val mtParams = jobRequest.resultDescription
                // RemoveJob takes the task number and the full task id.
                val command = Command.RemoveJob(txId, taskId)
                dbIntf.DB_updateState(txId,
                    State.JmsTxDstClientProcessJob)
                dbIntf.DB_updateMsgInfo(txId, it.callerId, msgType, mtParams, rc)
                mProcessOwner = ProcessOwner.Jms
                transitionTo(State.CompleteJob, command)
            }
        }

        state<State.CompleteJob> {
            mProcessOwner = ProcessOwner.Jms
        }

        state<State.CancelJob> {
        }

        onTransition {
            // The safe cast makes invalid transitions, meaning events with no handler in the
            // current state, produce no side effects.
            val validTransition = it as? StateMachine.Transition.Valid
            validTransition?.let { transition ->
                if (transition.sideEffect is Command.ListOfCommands) {
                    val listOfCommands = transition.sideEffect as Command.ListOfCommands
                    listOfCommands.commands.forEach { command ->
                        processSideEffects(command)
                    }
                }
                else {
                    transition.sideEffect?.let { cmd ->
                        processSideEffects(cmd)
                    }
                }
            }
        }
    }

    companion object {
        /**
         * simpleName returns a nullable String, so TAG has type String?.
         */
        val TAG = ImageStateMachine::class.simpleName
    }

}
