package com.motorola.camera.adobe_scan

import androidx.annotation.Keep

/**
 * Kept from shrinking so field names survive for reflective serialization; counters start at zero.
 */
@Keep
data class PageInstrumentationData(
    var toolbarCrop: Int = 0,
    var toolbarRotate: Int = 0,
    var toolbarFilter: Int = 0,
    var toolbarMarkup: Int = 0,
    var toolbarCleanup: Int = 0,
    var isAutoCapture: Int = 0,
)

/** Whether the page was captured automatically (1) or by hand (0), see [PageInstrumentationData.isAutoCapture]. */
var PageInstrumentationData.autoCapture: Int
    get() = isAutoCapture
    set(value) {
        isAutoCapture = value
    }
