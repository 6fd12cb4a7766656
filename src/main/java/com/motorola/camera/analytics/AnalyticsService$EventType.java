package com.motorola.camera.analytics;

/**
 * Types of analytics events.
 */
public enum AnalyticsService$EventType
{
    /**
     * Constant order gives each ordinal, so add new types only at the end.
     */
    CAMERA_READY,
    CAMERA_SWITCHED,
    SHOT_TO_SHOT,
    POST_CAPTURE,
    USER_EXITED_APP,
    OBJECT_DETECTION,
    WIDGET_TAP,
    POST_DOC_EDIT,
}
