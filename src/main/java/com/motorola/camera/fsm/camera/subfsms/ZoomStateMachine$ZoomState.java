package com.motorola.camera.fsm.camera.subfsms;

/**
 * Zoom progress. zoom() sets ZOOMING and resetState() sets NOT_ZOOMED.
 */
public enum ZoomStateMachine$ZoomState {
    NOT_ZOOMED,
    ZOOMING,
    ZOOMED;

}
