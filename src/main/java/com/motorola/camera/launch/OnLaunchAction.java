/*
 * Lists actions possible at launch, such as capture or opening location settings.
 */
package com.motorola.camera.launch;

public enum OnLaunchAction {
    OPEN_LOCATION_SETTINGS, CAPTURE, CAPTURE_SECURE, VIDEO_CAPTURE, NONE
}
