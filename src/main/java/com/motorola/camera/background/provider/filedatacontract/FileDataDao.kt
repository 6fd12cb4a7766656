/*
 * Declares the Room operations on fileData_table: insert returns the new row id, the selects
 * return raw Cursors (all rows or one by id), and update and the deletes return the number of rows
 * affected.
 */
package com.motorola.camera.background.provider.filedatacontract

import android.database.Cursor
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

@Dao
interface FileDataDao {
    @Insert
    fun insert(fileData: FileData): Long

    @Query("SELECT * FROM fileData_table")
    fun selectAllCursors(): Cursor

    @Query("SELECT * FROM fileData_table WHERE id=:id")
    fun selectByIdCursor(id: Long): Cursor

    @Update
    fun update(fileData: FileData): Int

    @Query("DELETE FROM fileData_table")
    fun deleteAll(): Int

    @Query("DELETE FROM fileData_table WHERE id=:id")
    fun deleteById(id: Long): Int
}
