package com.motorola.camera.fsm.camera.subfsms;

import android.hardware.camera2.params.Face;

/**
 * Receives the filtered faces only when they differ from the previous frame; may be passed null.
 */
public interface FaceDetectStateMachine$FaceDetectionListener {
    void onFaceDetected(Face[] faces);
}
