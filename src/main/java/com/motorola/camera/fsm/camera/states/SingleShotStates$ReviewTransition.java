package com.motorola.camera.fsm.camera.states;

/**
 * Where the review state goes next.
 */
public enum SingleShotStates$ReviewTransition {
    EXIT,
    UNLOCK_FOCUS,
    IDLE
}
