package com.motorola.camera.background.service.jms

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import androidx.room.Transaction as RoomTransaction

@Dao
interface TransactionDao {

    /**
     * With IGNORE, a conflicting row is skipped and -1 is returned instead of an exception;
     * otherwise the new row id is returned.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(transaction: Transaction) : Long

    @RoomTransaction
    @Query("DELETE FROM transaction_table WHERE id = :id")
    fun deleteById(id: Long) : Int

    @RoomTransaction
    @Query("SELECT * FROM transaction_table WHERE id = :id")
    fun selectById(id: Long): Transaction?

    @RoomTransaction
    @Query("SELECT * FROM transaction_table")
    fun selectAll(): List<Transaction>

    /**
     * Matches on the primary key and rewrites every column from the given object.
     */
    @RoomTransaction
    @Update
    fun update(transaction: Transaction): Int

    @RoomTransaction
    @Query("UPDATE transaction_table SET state = :state WHERE id = :id")
    fun update(id: Long, state: String?): Int

    @RoomTransaction
    @Query("UPDATE transaction_table SET mark_for_delete = :markForDelete WHERE id = :id")
    fun updateMarkForDelete(id: Long, markForDelete: Boolean): Int

    /**
     * Rewrites only the current message columns; the i_ columns keep the values that getMsgInitial
     * reads.
     */
    @RoomTransaction
    @Query("UPDATE transaction_table SET caller_id = :callerId,  msg_type = :msgType, msg_payload = :msg, return_code = :returnCode WHERE id = :id")
    fun updateMsg(id:Long, callerId: Int, msgType: Int, msg: String?, returnCode: Int): Int

    @RoomTransaction
    @Query("UPDATE transaction_table SET retry_count = :retryCount WHERE id = :id")
    fun updateRetryCount(id: Long, retryCount: Int): Int

    @RoomTransaction
    @Query("SELECT COUNT(*) FROM transaction_table")
    fun count(): Int
}
