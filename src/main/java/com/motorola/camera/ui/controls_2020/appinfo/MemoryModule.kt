package com.motorola.camera.ui.controls_2020.appinfo

import android.app.ActivityManager
import android.content.Context
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

/**
 * Holds the memory-polling state: the activity service used for lookups, an IO scope for the poll
 * loop, and the LiveData it posts readings to.
 */
class MemoryModule(context: Context) {
    val activityService = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    var isRunning = false
    var coroutineScope = CoroutineScope(Dispatchers.IO)
    val liveDatas = LiveDatas()

    class LiveDatas {
        // Null means no current reading; the poll loop posts null once it stops.
        val proportionalSetSizeMb = MutableLiveData<Float?>()
        val uniqueSetSizeMb = MutableLiveData<Float?>()
    }
}
