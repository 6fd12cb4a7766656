/*
 * A Room database with the single FileData entity at schema version 1, exposing FileDataDao, plus
 * a @Volatile INSTANCE slot.
 */
package com.motorola.camera.background.provider.filedatacontract

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(entities = [FileData::class], version = 1)
abstract class FileDataDatabase: RoomDatabase() {

    abstract fun fileDataDao(): FileDataDao

    companion object {
        @Volatile
        var INSTANCE: FileDataDatabase? = null
    }
}
