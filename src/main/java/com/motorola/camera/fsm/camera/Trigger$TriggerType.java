package com.motorola.camera.fsm.camera;

import androidx.annotation.Keep;

/**
 * Type of the Trigger.
 */
@Keep
public enum Trigger$TriggerType {
    KEY,
    MEDIA_CONTROL,
    SHUTTER_BTN,
    TOUCH,
    VOICE_ASSISTANT,
    STYLUS,
    DV_AUTO,
    DV_BOARD
}
