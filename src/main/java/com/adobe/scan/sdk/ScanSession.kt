package com.adobe.scan.sdk

import android.graphics.PointF

sealed interface ScanSession {
    interface BoundaryDetector {
        /**
         * None: no hint yet; LookingForDocument and Capturing: the live boundary hint while the
         * detector runs.
         */
        enum class State {
            NotStarted, Started, AutoCaptureEnabled, AutoCaptureDidTrigger, Stopped,
            None, LookingForDocument, Capturing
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

    /** One page of the session: where it stands and its crop, which the app reads and sets. */
    interface Page {
        val pageIndex: Int

        /** The crop the document detection finds for the page, or null when it finds none. */
        suspend fun autoCrop(): app.live.CropValue?

        fun setCrop(cropValue: app.live.CropValue)
    }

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
