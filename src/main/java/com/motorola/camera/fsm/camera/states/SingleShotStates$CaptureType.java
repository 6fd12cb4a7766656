package com.motorola.camera.fsm.camera.states;

import androidx.annotation.Keep;

/**
 * Capture paths the single-shot guard chooses between.
 */
@Keep
public enum SingleShotStates$CaptureType {
    NORMAL,
    REPROC,
    MCF,
    LONG_EXP
}
