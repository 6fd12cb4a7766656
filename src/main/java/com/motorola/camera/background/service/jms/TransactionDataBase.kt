package com.motorola.camera.background.service.jms

import androidx.room.Database
import androidx.room.RoomDatabase

/**
 * Room database holding the persisted transactions.
 */
@Database(entities = [Transaction::class], version = 1)
abstract class TransactionDataBase : RoomDatabase() {
    /**
     * Single DAO through which all transaction_table access goes.
     */
    abstract fun transactionDao(): TransactionDao

    companion object {
        @JvmField
        @Volatile
        var INSTANCE: TransactionDataBase? = null
    }
}
