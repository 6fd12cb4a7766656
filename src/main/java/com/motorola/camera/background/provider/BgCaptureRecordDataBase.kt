/*
 * Abstract Room database exposing one DAO, plus a volatile companion slot for a shared instance.
 */
package com.motorola.camera.background.provider

import androidx.room.RoomDatabase

abstract class BgCaptureRecordDataBase: RoomDatabase() {
    abstract fun captureRecordDao(): BgCaptureRecordDao

    companion object {
        @JvmField
        @Volatile
        var INSTANCE: BgCaptureRecordDataBase? = null
    }
}
