/*
 * Polls this process's memory about once a second on the caller's coroutine scope and publishes
 * proportional and private-dirty totals, in megabytes, to the module's LiveData fields, then posts
 * null to both after cancellation ends the loop.
 */
package com.motorola.camera.ui.controls_2020.appinfo

import android.os.Debug
import android.system.Os
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

private const val POLLING_DELAY_MS = 1000L

internal suspend fun CoroutineScope.pollMemory(module: MemoryModule) {
    while (isActive) {
        val startTimeMs = System.currentTimeMillis()
        val memInfo = module.activityService.getProcessMemoryInfo(intArrayOf(Os.getpid()))[0]

        // Sums the kilobyte fields and divides by 1000f, e.g. 150000 kB total gives 150.0.
        val pss = (memInfo.dalvikPss + memInfo.nativePss + memInfo.otherPss) / 1000f
        val uss = (memInfo.dalvikPrivateDirty + memInfo.nativePrivateDirty + memInfo.otherPrivateDirty) / 1000f

        module.liveDatas.proportionalSetSizeMb.postValue(pss)
        module.liveDatas.uniqueSetSizeMb.postValue(uss)

        val elapsedTimeMs = System.currentTimeMillis() - startTimeMs
        // Subtracts this pass's own duration, e.g. 120 ms of work leaves an 880 ms wait; a pass
        // over 1000 ms skips the wait.
        val remainingTimeMs = POLLING_DELAY_MS - elapsedTimeMs
        if (remainingTimeMs > 0) {
            // A cancelled delay is swallowed; the loop then ends through isActive
            runCatching { delay(remainingTimeMs) }
        }
    }
    // Null tells observers there is no current reading.
    module.liveDatas.proportionalSetSizeMb.postValue(null)
    module.liveDatas.uniqueSetSizeMb.postValue(null)
}
