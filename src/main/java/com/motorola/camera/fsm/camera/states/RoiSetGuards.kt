package com.motorola.camera.fsm.camera.states

/**
 * This enum contains the guard conditions for the ROISet state machine.
 */
enum class RoiSetGuards {
    /**
     * ROI set guard indicating that a new ROI set is required.
     */
    NEW_SET_REQUIRED,

    /**
     * ROI set guard indicating drag finger ready to move.
     */
    DRAG_ENABLE,

    /**
     * ROI set guard indicating drag finger not ready to move.
     */
    DRAG_DISABLE,
}
