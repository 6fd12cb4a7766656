package com.motorola.camera.superslowmotion;

/**
 * Defines the current status when processing SSM video.
 */
public enum ProcessingStatus {
    /**
     * Only the names are shown here; their order has no rule visible in this file.
     */
    INITIALIZING,
    IDLE,
    SETTING_UP,
    PROCESSING,
    CANCELING,
    COMPLETE,
    ERROR,
    DONE,
    ;

    /**
     * The range and trim controls take input only while nothing is being processed.
     */
    public boolean isEditable() {
        return this == IDLE;
    }

    /**
     * The progress indicator and percentage show from set-up until the transcode ends or is
     * cancelled.
     */
    public boolean showProgress() {
        return this == SETTING_UP || this == PROCESSING || this == CANCELING;
    }

    /**
     * A cancel can be asked for while the transcode is being set up or running.
     */
    public boolean cancellable() {
        return this == SETTING_UP || this == PROCESSING;
    }
}
