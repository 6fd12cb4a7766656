package com.motorola.camera.fsm.camera.subfsms;

/**
 * Marker type with no methods. Its listeners are cast to AutoFocusTrackingComponent when used.
 */
public interface AutoFocusTrackingStateMachine$TouchTrackFocusListener { }
