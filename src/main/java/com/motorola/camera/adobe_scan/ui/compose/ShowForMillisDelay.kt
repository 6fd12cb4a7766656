/*
 * Turns a shared visibility flag on for a fixed time, calling onShow after setting it and onHide
 * after clearing it.
 */
package com.motorola.camera.adobe_scan.ui.compose

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

class ShowForMillisDelay(
    private val onShow: () -> Unit,
    private val delayInMillis: Long,
    private val onHide: () -> Unit,
    private val visibleState: MutableState<Boolean>,
) {

    suspend fun run() {
        visibleState.value = true
        onShow()
        // If the calling coroutine is cancelled during this wait, the flag stays true and onHide
        // is not called.
        delay(delayInMillis)
        visibleState.value = false
        onHide()
    }
}
