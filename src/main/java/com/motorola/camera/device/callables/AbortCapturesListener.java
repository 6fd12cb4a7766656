/*
 * Single-method callback that AbortCapturesRequestCallable stores on a camera's CameraInfo record.
 */
package com.motorola.camera.device.callables;

public interface AbortCapturesListener {
    void onAbortCaptures();
}
