package com.motorola.camera.ui.widgets.gl;

import android.hardware.camera2.params.Face;

/**
 * Receives each face array; null means faces were cleared.
 */
public interface FaceUiComponent$FaceDetectedCallback {
   void facesDetected(Face[] faces);
}
