/*
 * Lazily builds one process-wide holder for a wake lock, created from the application context. The
 * lock combines the full-wake and acquire-causes-wakeup flags with a framework CLI wakeup flag,
 * and it is null when PowerManager is unavailable. getInstance uses double-checked locking on the
 * volatile instance and drops the creator once it has been used.
 */
package com.motorola.camera.cli.util

import android.content.Context
import android.os.PowerManager
import com.motorola.camera.reflect.PowerManagerFW

/**
 * Convenience wrapper for [PowerManager.WakeLock].
 */
class WakeLockHelper private constructor (context: Context) {

    @JvmField
    val mMainWakeLock: PowerManager.WakeLock? =
        context.getSystemService(PowerManager::class.java)?.newWakeLock(
            PowerManager.FULL_WAKE_LOCK or PowerManager.ACQUIRE_CAUSES_WAKEUP
                    or PowerManagerFW.ACQUIRE_CAUSES_CLI_WAKEUP,
            WAKE_LOCK_TAG
        )

    init {
        // Without reference counting, a single release undoes any number of acquire calls.
        mMainWakeLock?.setReferenceCounted(false)
    }

    companion object {
        private const val WAKE_LOCK_TAG = "motcamera:cameracli:main"

        // Standard singleton-with-initializer
        private var creator: ((Context) -> WakeLockHelper)? = ::WakeLockHelper
        @Volatile private var instance: WakeLockHelper? = null
        fun getInstance(arg: Context): WakeLockHelper = arg.applicationContext.let { context ->
            instance ?: synchronized(this) {
                instance ?: creator!!(context).also { instance = it; creator = null }
            }
        }

    }

}
