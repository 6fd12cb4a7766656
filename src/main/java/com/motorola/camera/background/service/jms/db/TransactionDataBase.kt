/*
 * Declares an abstract Room database exposing a zzky DAO accessor and a volatile, shared, nullable
 * INSTANCE slot.
 */
package com.motorola.camera.background.service.jms.db

import androidx.room.RoomDatabase
import com.google.android.gms.internal.mlkit_vision_common.zzky

abstract class TransactionDataBase : RoomDatabase() {
    abstract fun transactionDao(): zzky
    companion object {
        @Volatile
        var INSTANCE: TransactionDataBase? = null
    }
}
