package com.motorola.camera.fsm.camera;

/**
 * The type of a sub state machine.
 */
public enum FsmContext$SubStateMachineType {
    AUTO_FOCUS,
    AUTO_FOCUS_TRACKING,
    ENV_INFO,
    EXPOSURE,
    FACE_DETECT,
    MCF,
    MCF_ML,
    MULTI_CAMERA,
    MULTISHOT,
    ROI,
    TORCH_CONTROL,
    ZOOM
}
