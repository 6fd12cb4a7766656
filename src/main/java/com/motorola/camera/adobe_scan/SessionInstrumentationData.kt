/*
 * Bundles session-level counts and flags with a list of per-page instrumentation records.
 */
package com.motorola.camera.adobe_scan

import androidx.annotation.Keep

@Keep
data class SessionInstrumentationData(
    val retakeCount: Int,
    val downloadDialogAction: Int,
    val hasFullyScrolled: Boolean,
    val dataList: List<PageInstrumentationData>,
)
