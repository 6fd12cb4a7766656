package com.motorola.camera.fsm.camera;

/**
 * Bundle identifier.
 */
public enum FsmContext$BundleType {
    ACTIVITY,
    BOKEH,
    CINEMAGRAPH,
    EXP_COMP,
    ERROR_RETRY,
    FIRST_USE,
    GALLERY,
    HISTORY,
    MODE,
    MULTI_SHOT,
    PANO_SHOT,
    PERMISSIONS,
    PHOTO_ROLL,
    ROI,
    SESSION,
    SETTINGS,
    SINGLE_SHOT,
    SMART_CAMERA,
    TOP_BAR_TORCH_AUTO,
    VIDEO,
    VIEWFINDER,
    ZOOM,
    WIFI,
}
