/*
 * Holds shared constants only. The private constructor keeps the class from being instantiated, so
 * SwitchCase is reached as Constants.SwitchCase from any class that names a switch kind.
 */
package com.motorola.camera.fsm.camera;

/**
 * Constants shared by the camera state machine and the components that watch it.
 */
public final class Constants {

    /**
     * Distinguishes the kinds of UI or camera switch being handled.
     */
    public enum SwitchCase {
        NONE_SWITCH,
        MENU_SWITCH,
        NORMAL_CASE,
        HIDE_MENU_CASE,
        CONTROL_PANEL_CHANGE_CASE,
        SLIDER_BAR_CHANGE_CASE,
        DUAL_CAPTURE_LAYOUT,
        DUAL_CAPTURE_CAMERA_GROUP,
        DUAL_CAPTURE_ZOOM,
        CONTROL_PANEL_ENTER_HDR10,
        CONTROL_PANEL_EXIT_HDR10
    }

    private Constants() {
    }
}
