package com.motorola.camera.ui.widgets.gl.textures;

/**
 * Held by CameraPreviewTexture; while it is set in dual mode, preview drawing is suppressed.
 */
public interface CameraPreviewTexture$FirstFrameCallback {
    void onFirstFrame();
}
