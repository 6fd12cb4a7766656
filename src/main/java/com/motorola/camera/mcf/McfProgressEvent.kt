/*
 * Converts a progress code from MCF into an Mcf.ProgressType and reports it to the full frame
 * listener held by the Mcf singleton when run. The instance identifier carried in extra is
 * reported with it. The listener reference is read at run time. If the reference or its target is
 * missing, the event is logged as dropped and no conversion happens.
 */
package com.motorola.camera.mcf

import android.util.Log

/**
 * Event that holds a progress message from MCF.
 */
class McfProgressEvent(
    private val progressTypeInt: Int,
    private val sceneModeInt: Int,
    private val instanceTypeInt: Int,
    timestamp: Long,
    private val extra: Any?
) : Runnable {
    override fun run() {
        // The event is dropped if no full frame listener reference is set.
        val listener = Mcf.getInstance().mFullFrameListener?.get()
        if (listener != null) {
            // INVALID is kept for code 0 and for any code without a branch. The listener is still
            // called with it.
            var progressType = Mcf.ProgressType.INVALID
            // Each code is a single power of two, so combined bits never match. For example, 64
            // gives ALGORITHM_STARTED, but 3 (1 and 2 together) lands in else, is logged as
            // unknown and stays INVALID.
            when (progressTypeInt) {
                // 0 leaves the type INVALID without logging
                0 -> {}
                1 -> progressType =
                    Mcf.ProgressType.SEQ_STARTED
                2 -> progressType =
                    Mcf.ProgressType.SEQ_STOPPED
                4 -> progressType =
                    Mcf.ProgressType.STATE_MACHINE_STARTED
                8 -> progressType =
                    Mcf.ProgressType.STATE_MACHINE_STOPPED
                16 -> progressType =
                    Mcf.ProgressType.FRAME_COLLECTION_STARTED
                32 -> progressType =
                    Mcf.ProgressType.FRAME_COLLECTION_STOPPED
                64 -> progressType =
                    Mcf.ProgressType.ALGORITHM_STARTED
                128 -> progressType =
                    Mcf.ProgressType.ALGORITHM_STOPPED
                256 -> progressType =
                    Mcf.ProgressType.STATE_MACHINE_FAILURE
                512 -> progressType =
                    Mcf.ProgressType.FRAME_COLLECTION_FAILURE
                1024 -> progressType =
                    Mcf.ProgressType.ALGORITHM_FAILURE
                2048 -> progressType = Mcf.ProgressType.CANCELLED
                4096 -> progressType =
                    Mcf.ProgressType.REPROCESS_STARTED
                8192 -> progressType =
                    Mcf.ProgressType.REPROCESS_STOPPED
                16384 -> progressType =
                    Mcf.ProgressType.REPROCESS_FAILURE
                32768 -> progressType =
                    Mcf.ProgressType.STATE_MACHINE_BG_STARTED
                65536 -> progressType =
                    Mcf.ProgressType.STATE_MACHINE_BG_TRANSFER_APP
                131072 -> progressType =
                    Mcf.ProgressType.SWJPEG_REPROC_STARTED
                262144 -> progressType =
                    Mcf.ProgressType.SWJPEG_REPROC_FAILURE
                else -> Log.e(Mcf.TAG, "Unknown ProgressType input : $progressTypeInt")
            }
            Mcf.SceneMode.toEnumVal(sceneModeInt)
            Mcf.InstanceType.toEnumVal(instanceTypeInt)
            // The cast of extra is inside the try. An extra that is not an McfInstanceIdentifier
            // is logged the same way as any exception the listener throws.
            try {
                listener.onProgressIndication(
                    progressType, extra as McfInstanceIdentifier?
                )
            } catch (e: Exception) {
                Log.e(Mcf.TAG, "postFullFrameEventFromNative: $e", e)
            }
        } else {
            Log.w(Mcf.TAG, "No full frame listener, progress event dropped")
        }
    }
}
