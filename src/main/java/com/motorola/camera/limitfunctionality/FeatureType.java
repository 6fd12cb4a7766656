package com.motorola.camera.limitfunctionality;

/**
 * Features that limiter handlers can restrict.
 */
public enum FeatureType {
    ALWAYS_AWARE,
    BRIGHTNESS,
    CAMERA_EXIT,
    CINEMAGRAPH,
    FACE_DETECTION,
    LONG_EXPOSURE_LIMITED,
    MOTION_PHOTOS,
    MULTI_SHOT_RATE,
    PREVIEW_RATE_LVL_1,
    PREVIEW_RATE_LVL_2,
    PREVIEW_RATE_DEPTH,
    SURFACE_SIZE,
    VIDEO_RECORD,
    VIDEO_SIZE,
    VIDEO_STABILIZATION,
    VIDEO_RESOLUTION,
}
