package com.motorola.camera.background.service.jms

import android.content.Context
import androidx.room.Database
import androidx.room.Room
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

        /**
         * The one database of the process, built on first use; a second check under the lock
         * stops two threads from both building it.
         */
        fun getTransactionUtilityDb(context: Context): TransactionDataBase {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    TransactionDataBase::class.java,
                    "transaction_table.db"
                )
                    .fallbackToDestructiveMigration()
                    .build()
                    .also { INSTANCE = it }
            }
        }
    }
}
