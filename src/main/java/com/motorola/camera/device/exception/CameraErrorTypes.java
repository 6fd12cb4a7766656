/*
 * Defines a small set of named camera error kinds as shared constant instances, each carrying a
 * string label; equality is by instance identity because equals is not overridden.
 */
package com.motorola.camera.device.exception;

public final class CameraErrorTypes {
    public final String mName;

    public CameraErrorTypes(String str) {
        this.mName = str;
    }

    /**
     * Constants are created once at class load; the public constructor still allows other
     * instances, even with a duplicate name.
     */
    public static final CameraErrorTypes CAMERA_OPEN_ERROR = new CameraErrorTypes("CAMERA_OPEN");
    public static final CameraErrorTypes CAMERA_DISABLED_ERROR = new CameraErrorTypes("CAMERA_DISABLED");
    public static final CameraErrorTypes CAMERA_ERROR_UNKNOWN = new CameraErrorTypes("UNKNOWN");
    public static final CameraErrorTypes CAMERA_ERROR_SERVER_DIED = new CameraErrorTypes("CAMERA_SERVER_DIED");
    public static final CameraErrorTypes VID_REC_START_ERR = new CameraErrorTypes("VID_REC_START_ERR");
}
