/*
 * Room entity for one persisted transaction row. Each row carries the task identity columns
 * (client, job, task, source, target, priority, FIFO flag and comment) and a current message in
 * caller, type, payload and return-code columns. It also keeps a second message in the i_ prefixed
 * columns, plus state, progress, timeout, scheduling and retry fields. The companion turns the i_
 * columns back into a MsgParameters and builds its TaskId from the identity columns, so callers
 * never read those columns directly.
 */
package com.motorola.camera.background.service.jms

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.motorola.camera.background.common.ReturnCode
import com.motorola.camera.background.common.TaskId
import com.motorola.camera.background.common.msg.MsgParameters
import com.motorola.camera.background.common.msg.MsgType
import java.util.concurrent.TimeUnit

@Entity(tableName = "transaction_table")
data class Transaction(
    @PrimaryKey(autoGenerate = true)
    @JvmField
    var id: Long,
    @ColumnInfo(name = "mark_for_delete")
    @JvmField
    var markForDelete: Boolean,
    @ColumnInfo(name = "ts")
    @JvmField
    var ts: Long,
    @ColumnInfo(name = "client_id")
    @JvmField
    var clientId: Int,
    @ColumnInfo(name = "source_id")
    @JvmField
    var sourceId: Int,
    @ColumnInfo(name = "target_id")
    @JvmField
    var targetId: Int,
    @ColumnInfo(name = "job_num")
    @JvmField
    var jobNum: Long,
    @ColumnInfo(name = "first_task_num")
    @JvmField
    var taskNum: Long,
    @ColumnInfo(name = "priority")
    @JvmField
    var priority: Int,
    @ColumnInfo(name = "fifo")
    @JvmField
    var useFifo: Boolean,
    @ColumnInfo(name = "comment")
    @JvmField
    var comment: String?,
    @ColumnInfo(name = "coproc")
    @JvmField
    var coProcId: Int,
    @ColumnInfo(name = "caller_id")
    @JvmField
    var callerId: Int,
    @ColumnInfo(name = "msg_type")
    @JvmField
    var msgType: Int,
    @ColumnInfo(name = "msg_payload")
    @JvmField
    var msg: String?,
    @ColumnInfo(name = "return_code")
    @JvmField
    var returnCode: Int,
    @ColumnInfo(name = "i_caller_id")
    @JvmField
    var iCallerId: Int,
    @ColumnInfo(name = "i_msg_type")
    @JvmField
    var iMsgType: Int,
    @ColumnInfo(name = "i_msg_payload")
    @JvmField
    var iMsg: String?,
    @ColumnInfo(name = "i_return_code")
    @JvmField
    var iReturnCode: Int,
    @ColumnInfo(name = "state")
    @JvmField
    var state: String?,
    @ColumnInfo(name = "progress_indicator")
    @JvmField
    var progressInd: Int,
    @ColumnInfo(name = "timeout_expiration")
    @JvmField
    var timeExpiration: Long,
    @ColumnInfo(name = "scheduled_status")
    @JvmField
    var scheduled: Boolean,
    @ColumnInfo(name = "retry_count")
    @JvmField
    var retryCount: Int
) {
    /** The message the transaction was created with, see getMsgInitial. */
    val msgInitial: MsgParameters
        get() = getMsgInitial(this)

    companion object {
        // Thirty minutes, which TimeUnit converts to 1,800,000 ms.
        @JvmField
        val DEFAULT_TIMEOUT_MS = TimeUnit.MINUTES.toMillis(30)

        fun getMsgInitial(transaction: Transaction) : MsgParameters {
            // Only the i_ columns are read here; the current msg_* columns are ignored. Codes are
            // looked up by integer, and an unmapped value falls back instead of failing: an
            // iReturnCode missing from ReturnCode.map becomes BAD_VALUE, and an unmapped iMsgType
            // becomes UNKNOWN.
            return MsgParameters(transaction.iCallerId,
                ReturnCode.map[transaction.iReturnCode] ?: ReturnCode.BAD_VALUE,
                getTaskId(transaction),
                MsgType.map[transaction.iMsgType] ?: MsgType.UNKNOWN,
                transaction.iMsg
            )
        }

        fun getTaskId(transaction: Transaction) : TaskId {
            // The arguments are positional, in the order client, job number, task number, source,
            // target, priority, FIFO flag and comment. Reordering the columns here would silently
            // swap same-typed values, such as source and target.
            return TaskId(transaction.clientId,
                transaction.jobNum,
                transaction.taskNum,
                transaction.sourceId,
                transaction.targetId,
                transaction.priority,
                transaction.useFifo,
                transaction.comment)
        }
    }
}
