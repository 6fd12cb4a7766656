/*
 * Holds one process-wide flag in a singleton; @Volatile makes a write from any thread visible to
 * readers on other threads, and only setAutoCaptureEnable can write it.
 */
package com.motorola.camera.ui.controls_2020.scan

/**
 * Whether the slide scan takes its picture by itself. It is not kept in settings: every launch
 * starts with it off, and the scan controls turn it on and off.
 */
object ScanAutoCapture {

    @Volatile
    @JvmStatic
    var isAutoCaptureEnabled = false
        private set

    @JvmStatic
    fun setAutoCaptureEnable(enable: Boolean) {
        isAutoCaptureEnabled = enable
    }
}
