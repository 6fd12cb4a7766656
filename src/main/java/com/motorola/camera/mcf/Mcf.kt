package com.motorola.camera.mcf

import java.util.concurrent.CompletableFuture
import java.util.concurrent.Future

class Mcf {

    enum class ProgressType {
        INVALID,
        SEQ_STARTED,
        SEQ_STOPPED,
        STATE_MACHINE_STARTED,
        STATE_MACHINE_STOPPED,
        FRAME_COLLECTION_STARTED,
        FRAME_COLLECTION_STOPPED,
        REPROCESS_STARTED,
        REPROCESS_STOPPED,
        ALGORITHM_STARTED,
        ALGORITHM_STOPPED,
        STATE_MACHINE_FAILURE,
        FRAME_COLLECTION_FAILURE,
        REPROCESS_FAILURE,
        ALGORITHM_FAILURE,
        CANCELLED,
        STATE_MACHINE_BG_STARTED,
        STATE_MACHINE_BG_TRANSFER_APP,
        SWJPEG_REPROC_STARTED,
        SWJPEG_REPROC_FAILURE,
        EXIF_JPEG_NOT_RECEIVED
    }

    /**
     * Each flag starts as an already-completed future holding false, so get() returns at once
     * instead of blocking before any real state is assigned.
     */
    class StateHolder {
        var isInitialized: Future<Boolean> = CompletableFuture.completedFuture(false)
        var isPaused: Future<Boolean> = CompletableFuture.completedFuture(false)
        var isStarted: Future<Boolean> = CompletableFuture.completedFuture(false)
    }

    /**
     * Marker interface with no members; any implementing type can be passed wherever a start
     * configuration is expected.
     */
    interface StartConfigHolder

    interface OnNotifyListener

/**
 * mIntValue is the integer form of each target. INVALID uses -1, outside the 0..2 range of the
 * valid targets.
 */
enum class FrameTarget private constructor(val mIntValue: Int) {
    INVALID(-1),
    APP_JPEG_REPROC(0),
    MCF_NEW_FRAME(1),
    MCF_REPROC(2)
}
}
