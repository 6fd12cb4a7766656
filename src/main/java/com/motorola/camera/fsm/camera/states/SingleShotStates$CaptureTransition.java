package com.motorola.camera.fsm.camera.states;

/**
 * Outcomes that can follow a single-shot capture.
 */
public enum SingleShotStates$CaptureTransition {
    REVIEW,
    UNLOCK_FOCUS,
    IDLE
}
