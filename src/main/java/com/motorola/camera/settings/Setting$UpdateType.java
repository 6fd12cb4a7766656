package com.motorola.camera.settings;

/**
 * How far a change reaches, from no action up to reopening the camera.
 */
public enum Setting$UpdateType {
    NONE,
    PARAM,
    PARAM_AND_RESTART,
    PARAM_AND_ROI,
    PARAM_ROI_AND_CLOSE,
    PERMISSION_CHECK,
    PARAM_AND_REOPEN;


}
