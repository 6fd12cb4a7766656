package com.motorola.camera.ui.controls_2020.appinfo

import android.app.ActivityManager
import android.content.Context
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Holds the memory-polling state: the activity service used for lookups, an IO scope for the poll
 * loop, and the LiveData it posts readings to.
 */
class MemoryModule(context: Context) {
    val activityService = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    var isRunning = false
    var coroutineScope = CoroutineScope(Dispatchers.IO)
    val liveDatas = LiveDatas()

    /** Starts the poll loop; a fresh scope each time, as stopping cancels the previous one. */
    fun startRunning() {
        coroutineScope = CoroutineScope(Dispatchers.IO)
        coroutineScope.launch { pollMemory(this@MemoryModule) }
        isRunning = true
    }

    /** Ends the poll loop, which then clears its readings. */
    fun stopCollecting() {
        coroutineScope.cancel()
        isRunning = false
    }

    class LiveDatas {
        // Null means no current reading; the poll loop posts null once it stops.
        val proportionalSetSizeMb = MutableLiveData<Float?>()
        val uniqueSetSizeMb = MutableLiveData<Float?>()

        val proportionalSetSizeFormat = labeled<Float>("PSS MB")
        val uniqueSetSizeFormat = labeled<Float>("USS MB")
    }
}
