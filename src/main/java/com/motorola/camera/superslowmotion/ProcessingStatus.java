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
}
