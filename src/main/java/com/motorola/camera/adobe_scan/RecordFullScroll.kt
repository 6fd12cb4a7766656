/*
 * Given a scroll state, it records in AdobeInstrumentation once the content can scroll no further
 * forward.
 */
package com.motorola.camera.adobe_scan

import androidx.compose.foundation.ScrollState

public fun recordFullScroll(scrollState: ScrollState) {
    // Once the end is reached the flag is set to true; this function never sets it back to false.
    if (!scrollState.canScrollForward) {
        AdobeInstrumentation.hasFullyScrolled = true
    }
}
