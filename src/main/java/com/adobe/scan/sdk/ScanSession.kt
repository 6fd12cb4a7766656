package com.adobe.scan.sdk

import android.graphics.PointF

sealed interface ScanSession {
    interface BoundaryDetector {
        enum class State {
            NotStarted, Started, AutoCaptureEnabled, AutoCaptureDidTrigger, Stopped
        }
        /**
         * Each callback defaults to a no-op, so callers pass only the handlers they need.
         */
        data class Callbacks(
            val onBoundaryDetected: (Array<PointF>) -> Unit = {},
            val onBoundaryStateChange: (State) -> Unit = {},
            val onReadyForCapture: () -> Unit = {}
        )
    }

    interface Page

    interface ResumableState {
        /**
         * Neither callback has a default, so both must be supplied.
         */
        data class Callbacks(
            val onSessionResumed: () -> Unit,
            val onSessionResumeFailed: () -> Unit
        )
    }
}
