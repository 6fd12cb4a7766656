/*
 * Wraps a transaction DAO from the database helper so callers never touch it directly: reads run
 * as GlobalScope async tasks that the suspending caller awaits, while writes are launched on
 * GlobalScope and return at once. Writes are not awaited and no order between them is kept, so a
 * read made right after an insert or update may not see it yet.
 */
package com.motorola.camera.background.service.jms.db

import android.content.Context
import com.motorola.camera.background.service.jms.Transaction
import com.motorola.camera.background.service.jms.TransactionDao
import com.motorola.camera.background.service.jms.TransactionDataBase
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class TransactionRepository(context: Context?) {

    /**
     * Null when no context is given; every write then does nothing and every read returns null.
     */
    private val mDao: TransactionDao? =
            context?.let { TransactionDataBase.getTransactionUtilityDb(it).transactionDao() }

    suspend fun count(): Int? {
        return GlobalScope.async {
            mDao?.count()
        }.await()
    }

    /**
     * Sets the given id on the caller's object before storing it, so the passed transaction is
     * changed too.
     */
    fun insert(transaction: Transaction, id: Long) {
        GlobalScope.launch {
            transaction.id = id
            mDao?.insert(transaction)
        }
    }

    fun update(file: Transaction) {
        GlobalScope.launch {
            mDao?.update(file)
        }
    }

    suspend fun selectAll(): List<Transaction>? {
        return GlobalScope.async {
            mDao?.selectAll()
        }.await()
    }

    suspend fun selectById(id: Long): Transaction? {
        return GlobalScope.async {
            mDao?.selectById(id)
        }.await()
    }

    /**
     * Returns the DAO's result as is, or null when there is no DAO.
     */
    suspend fun deleteById(id: Long): Int? {
        return GlobalScope.async {
            mDao?.deleteById(id)
        }.await()
    }

    fun updateMarkForDelete(key: Long, markForDelete: Boolean) {
        GlobalScope.launch {
            mDao?.updateMarkForDelete(key, markForDelete)
        }
    }

    fun updateState(key: Long, state: String?) {
        GlobalScope.launch {
            mDao?.update(key, state ?: "unknown")
        }
    }

    fun updateRetryCount(key: Long, count: Int) {
        GlobalScope.launch {
            mDao?.updateRetryCount(key, count)
        }
    }

    fun updateMsg(key: Long, callerId: Int,
                  msgType: Int, msg: String?, returnCode: Int) {
        GlobalScope.launch {
            mDao?.updateMsg(key, callerId, msgType, msg, returnCode)
        }
    }
}
