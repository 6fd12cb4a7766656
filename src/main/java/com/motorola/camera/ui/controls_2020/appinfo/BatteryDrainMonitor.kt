/*
 * Polls the battery's instantaneous current on an IO coroutine about 30 times a second. It smooths
 * each sample and posts the result to the given LiveData, then posts 0.0 once the scope is
 * cancelled.
 */
package com.motorola.camera.ui.controls_2020.appinfo

import android.os.BatteryManager

import androidx.lifecycle.MutableLiveData

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

private const val POLL_RATE_HZ = 30

class BatteryDrainMonitor(
        val batteryManager: BatteryManager,
        val liveData: MutableLiveData<Double?>
) {
    var currentMa: Double = 0.0
    var coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.IO)

    fun start() {
        // A new scope is made on each start, because a coroutine launched in a cancelled scope
        // does not run; callers cancel through this field.
        coroutineScope = CoroutineScope(Dispatchers.IO)
        coroutineScope.launch {
            currentMa = batteryManager.currentNowMa()
            liveData.postValue(currentMa)
            while (isActive) {
                val start = System.currentTimeMillis()
                // Exponential smoothing of the sampled current
                currentMa = currentMa * 0.99 + batteryManager.currentNowMa() * 0.01
                // For example, 500 mA smoothed with a 600 mA sample gives 495 + 6 = 501 mA.
                liveData.postValue(currentMa)
                val end = System.currentTimeMillis()

                // Delta correction for (end - start)
                val millisNext =
                        (1000 / POLL_RATE_HZ).toLong() - (end - start)
                // 1000 / 30 is integer division, so the target period is 33 ms. A sample that
                // takes 5 ms waits 28 ms, and one that takes 33 ms or more does not wait.
                if (millisNext > 0) {
                    // A cancellation during delay is caught here, so the loop ends at its isActive
                    // check and the final 0.0 is still posted.
                    runCatching {
                        delay(millisNext)
                    }
                }
            }
            liveData.postValue(0.0)
        }
    }
}

// Instantaneous battery current, microamperes converted to milliamperes
private fun BatteryManager.currentNowMa(): Double =
        getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW) / 1000.0
