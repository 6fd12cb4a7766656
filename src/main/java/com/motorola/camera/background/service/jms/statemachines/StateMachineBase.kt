/*
 * Models the lifecycle of a background camera job as a Tinder state machine and turns each
 * transition's side effect into a call on the job manager scheduler. A job enters at Init and
 * either goes straight to a worker queue or passes through the co-processor, the destination
 * client and the source client before it is completed and removed. Each step attaches a Command to
 * the transition rather than acting inline. processSideEffects is the single place where a Command
 * becomes a jmsIntf call, so it must be handed the side effect that a transition produced.
 */
package com.motorola.camera.background.service.jms.statemachines

import android.util.Log
import com.motorola.camera.background.common.TaskId
import com.motorola.camera.background.common.msg.MsgParameters
import com.motorola.camera.background.common.msg.MsgType
import com.motorola.camera.background.service.jms.JobDatabase
import com.motorola.camera.background.service.jms.JobMgrScheduler.JobRequest
import com.motorola.camera.background.service.jms.JobMgrScheduler.JobResult
import com.tinder.StateMachine
import kotlinx.serialization.Serializable

/**
 * jmsIntf receives every side effect; the state types live in the companion so subclasses and
 * callers share one set of singleton objects.
 */
abstract class StateMachineBase(val jmsIntf: com.motorola.camera.background.service.jms.JobMgrScheduler, database: JobDatabase) {
    companion object {
        val TAG = StateMachineBase::class.simpleName

        // Maps each state object back to its name
        val reverseStateMap = mapOf(
            "Unknown" to State.Unknown,
            "Init" to State.Init,
            "InQueue" to State.InQueue,
            "JmsTxCoProcProcessJob" to State.JmsTxCoProcProcessJob,
            "JmsRxCoProcJobComplete" to State.JmsRxCoProcJobComplete,
            "JmsTxDstClientProcessJob" to State.JmsTxDstClientProcessJob,
            "JmsRxDstClientJobComplete" to State.JmsRxDstClientJobComplete,
            "JmsTxSrcClientJobComplete" to State.JmsTxSrcClientJobComplete,
            "CompleteJob" to State.CompleteJob,
            "RemoveJob" to State.RemoveJob,
            "CancelJob" to State.CancelJob
        ).entries.associate { it.value to it.key }

        /**
         * All states are objects, so identity equality makes them usable as keys in
         * reverseStateMap, which has an entry for each of the eleven.
         */
        @Serializable
        sealed class State {
            object Unknown : State()
            object Init : State()
            object InQueue : State()
            object JmsTxCoProcProcessJob : State()
            object JmsRxCoProcJobComplete : State()
            object JmsTxDstClientProcessJob : State()
            object JmsRxDstClientJobComplete : State()
            object JmsTxSrcClientJobComplete : State()
            object CompleteJob : State()
            object RemoveJob : State()
            object CancelJob : State()
        }

        /**
         * Commands are the side effects attached to transitions; each maps to one jmsIntf call in
         * processSideEffects, except ListOfCommands, which has no branch there.
         */
        sealed class Command {
            data class WorkerProcessJob(val jobRequest: JobRequest) : Command()
            data class WorkerProcessCtlMsg(val jobRequest: JobRequest) : Command()
            data class ListOfCommands(val commands: List<Command>): Command()
            data class ProcessJob(val calleeId: Int, val command: MsgParameters) : Command()
            data class AckClient(val calleeId: Int, val ackCommand: MsgParameters) : Command()
            data class RemoveJob(val key: Long, val taskId: TaskId) : Command()
        }

        /** Who holds a job now: the co-processor, the destination client or the JMS itself */
        sealed class ProcessOwner {
            object CoProc : ProcessOwner()
            object DstClient : ProcessOwner()
            object Jms : ProcessOwner()
        }

        /**
         * callerId names the sender of the event; handlers below usually forward it as the
         * calleeId of the resulting command.
         */
        sealed class Event {
            data class onProcessJob(val callerId: Int, val jobRequest: JobRequest) : Event()
            data class onProcessJobComplete(val callerId: Int, val jobResult: JobResult) : Event()
            data class onCancelJob(val callerId: Int, val jobRequest: JobRequest) : Event()
        }
    }

    var mProcessOwner: ProcessOwner = ProcessOwner.CoProc

    init {
        // Builds the job state graph; the resulting machine is not kept
        StateMachine.create<State, Event, Command> {
            initialState(State.Init)

            state<State.Init> {
                on<Event.onProcessJob> { (caller, jobRequest) ->
                    val jobContract = jobRequest.jobContract
                    // Both a contract and the immediate flag are needed to skip the co-processor.
                    // For example, an immediate job with a null contract still goes to
                    // JmsTxCoProcProcessJob with ProcessJob(caller, command).
                    if (jobContract != null && jobRequest.flags.isImmediate) {
                        transitionTo(State.InQueue, Command.WorkerProcessJob(jobRequest))
                    } else {
                        transitionTo(State.JmsTxCoProcProcessJob, Command.ProcessJob(caller, jobRequest.command))
                    }
                }
            }

            state<State.InQueue> {
                // A cancel while queued keeps the state and emits no command; onProcessJobComplete
                // is not declared here, so the library treats it as an invalid transition.
                on<Event.onCancelJob> {
                    dontTransition()
                }
            }

            state<State.JmsTxCoProcProcessJob> {
                // The event's own callerId is ignored; the result's callerId picks the next
                // target.
                on<Event.onProcessJobComplete> { (_, result) ->
                    var nextCommand: MsgParameters? = result.paramsNext
                    // A result can carry a follow-up message: when paramsNext is set, that message
                    // is sent on as a new ProcessJob; otherwise the original command is
                    // acknowledged.
                    if (nextCommand != null) {
                        result.paramsNext = null //Reset so I don't propagate this!
                        transitionTo(State.JmsRxCoProcJobComplete, Command.ProcessJob(result.callerId, nextCommand))
                    } else {
                        transitionTo(State.JmsRxCoProcJobComplete, Command.AckClient(result.callerId, result.command))
                    }
                }

            }

            state<State.JmsRxCoProcJobComplete> {
                // After the co-processor finishes, a new request is forwarded to the destination
                // client, while a completion is acknowledged directly.
                on<Event.onProcessJob> {
                    transitionTo(State.JmsTxDstClientProcessJob, Command.ProcessJob(it.callerId, it.jobRequest.command))
                }
                on<Event.onProcessJobComplete> {
                    transitionTo(State.JmsRxDstClientJobComplete, Command.AckClient(it.callerId, it.jobResult.command))
                }
            }

            state<State.JmsTxDstClientProcessJob> {
                on<Event.onProcessJobComplete> {
                    // Same chaining as the co-processor step: a pending paramsNext is forwarded
                    // once and cleared, so the same result object takes the ack path next time.
                    var nextCommand: MsgParameters? = it.jobResult.paramsNext
                    if (nextCommand != null) {
                        it.jobResult.paramsNext = null //Reset so I don't propagate this!
                        transitionTo(State.JmsRxDstClientJobComplete, Command.ProcessJob(it.jobResult.callerId, nextCommand))
                    } else {
                        transitionTo(
                            State.JmsRxDstClientJobComplete,
                            Command.AckClient(it.jobResult.callerId, it.jobResult.command)
                        )
                    }
                }
            }

            state<State.JmsRxDstClientJobComplete> {
                on<Event.onProcessJob> {
                    dontTransition()
                }
                on<Event.onProcessJobComplete> {
                    // A completion here produces the acknowledgement back toward the source
                    // client.
                    transitionTo(State.JmsTxSrcClientJobComplete, Command.AckClient(it.callerId, it.jobResult.command))
                }
            }

            state<State.JmsTxSrcClientJobComplete> {
                on<Event.onProcessJobComplete> {
                    var nextCommand: MsgParameters? = it.jobResult.paramsNext
                    // A follow-up message redirects the job instead of ending it; here paramsNext
                    // is read without being cleared.
                    if (nextCommand != null) {
                        //redirect
                        transitionTo(State.CompleteJob, Command.ProcessJob(it.jobResult.callerId, nextCommand))
                    } else {
                        // The job is removed by its meta key and taskId; the !! throws if taskId
                        // is null.
                        transitionTo(State.CompleteJob, Command.RemoveJob(it.jobResult.meta.key, it.jobResult.meta.taskId!!))
                    }
                }
            }

            state<State.CompleteJob> {
                // A finished job only reacts to cancellation, which moves it to RemoveJob and
                // cleans it up using the request's key and taskId.
                on<Event.onCancelJob> {
                    transitionTo(State.RemoveJob, Command.RemoveJob(it.jobRequest.key, it.jobRequest.taskId!!))
                }
            }

            // No handlers are declared, so every event in this state is an invalid transition.
            state<State.CancelJob> {
            }

            state<State.RemoveJob> {
                // RemoveJob transitions back to itself, so each further completion issues another
                // cleanup for the result's key and taskId.
                on<Event.onProcessJobComplete> { (callerId, jobResult) ->
                    transitionTo(State.RemoveJob, Command.RemoveJob(jobResult.meta.key, jobResult.meta.taskId!!))
                }
            }

        }
    }

    /**
     * ProcessJob is delivered as a process message and AckClient as a control message; both take
     * the sender from the MsgParameters and the target from calleeId.
     */
    fun processSideEffects(effect: Command) {
        when (effect) {
            is Command.ProcessJob -> jmsIntf.callProcessMsg(effect.command.caller, effect.calleeId, effect.command)
            is Command.WorkerProcessJob -> jmsIntf.callWorker(effect.jobRequest, MsgType.PROCESS_MSG)
            is Command.WorkerProcessCtlMsg -> jmsIntf.callWorker(effect.jobRequest, MsgType.PROCESS_CTL_MSG)
            is Command.AckClient -> jmsIntf.callProcessCtlMsg(effect.ackCommand.caller, effect.calleeId, effect.ackCommand)
            is Command.RemoveJob -> jmsIntf.cleanupJob(effect.key, effect.taskId)
            else -> {
                // ListOfCommands has no branch above, so it is only logged here.
                Log.e(TAG, "unknown effect " + effect)
            }
        }
    }
}
