package com.motorola.camera.background.provider

import androidx.room.RoomDatabase
import com.google.android.material.datepicker.CalendarStyle

abstract class BgCaptureRecordDataBase: RoomDatabase() {
    abstract fun captureRecordDao(): CalendarStyle

    companion object {
        @JvmField
        @Volatile
        var INSTANCE: BgCaptureRecordDataBase? = null
    }
}
