/*
 * Base for shutter actions, where each subclass turns one gesture into an event sent to the given
 * EventListener; EventType lists six gesture kinds.
 */
package com.motorola.camera.ui.controls_2020.capturebar.shutter;

import com.motorola.camera.EventListener;

public abstract class ShutterEventAction {

    public abstract void execute(long downTime, long upTime, long eventTime, int eventCode, EventListener listener);

public enum EventType {
    TOUCH_DOWN,
    TOUCH_UP,
    CLICK,
    LONG_PRESS_START,
    LONG_PRESS_END,
    CANCEL
}
}
