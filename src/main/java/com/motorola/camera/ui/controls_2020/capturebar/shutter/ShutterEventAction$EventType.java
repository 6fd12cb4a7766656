package com.motorola.camera.ui.controls_2020.capturebar.shutter;

/**
 * Shutter gestures that can be bound to a ShutterEventAction.
 */
public enum ShutterEventAction$EventType {
    TOUCH_DOWN,
    TOUCH_UP,
    CLICK,
    LONG_PRESS_START,
    LONG_PRESS_END,
    CANCEL
}
