/*
 * Wraps a Room DAO for file-data records and runs each read, update and delete on the IO
 * dispatcher. When no context is given there is no DAO, so those calls return 0 or null instead of
 * touching a database. The constructor opens one shared database or reuses it, so all repositories
 * work on the same instance. Inserts first stamp the caller's id onto the record.
 */
package com.motorola.camera.background.provider.filedatacontract

import android.content.Context
import androidx.room.Room
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

class FileDataRepository(context: Context?) {
    @JvmField
    val mDao: FileDataDao?
    suspend fun deleteById(id: Long) = withContext(Dispatchers.IO) { mDao?.deleteById(id) ?: 0 }

    suspend fun selectAllCursors() = withContext(Dispatchers.IO) { mDao?.selectAllCursors() }

    suspend fun selectByIdCursor(id: Long) = withContext(Dispatchers.IO) { mDao?.selectByIdCursor(id) }

    suspend fun deleteAll() = withContext(Dispatchers.IO) { mDao?.deleteAll() ?: 0 }

    suspend fun update(file: FileData) = withContext(Dispatchers.IO) { mDao?.update(file) ?: 0 }

    suspend fun insert(file: FileData, tid: Long, blocking: Boolean): Long {
        file.id = tid

        // Non-blocking mode returns tid at once; blocking mode waits for the DAO's row id and
        // falls back to tid only when the DAO is null.
        return if (!blocking) {
            // Insert in the background without waiting for the result
            GlobalScope.async { mDao?.insert(file) }

            tid
        } else {
            GlobalScope.async { mDao?.insert(file) }.await() ?: tid
        }
    }

    init {
        mDao = if (context != null) {
            // Double-checked locking: the second INSTANCE check inside the lock stops two threads
            // from each building a database.
            val db = FileDataDatabase.INSTANCE ?: synchronized(FileDataDatabase) {
                FileDataDatabase.INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    FileDataDatabase::class.java,
                    "fileData_table.db"
                )
                    .fallbackToDestructiveMigration()
                    .build()
                    .also { FileDataDatabase.INSTANCE = it }
            }
            db.fileDataDao()
        } else {
            null
        }
    }
}
