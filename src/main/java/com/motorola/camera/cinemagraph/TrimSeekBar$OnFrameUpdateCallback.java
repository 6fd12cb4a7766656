package com.motorola.camera.cinemagraph;

/**
 * Reports the frame under a dragged handle; fromUser is true for drags.
 */
public interface TrimSeekBar$OnFrameUpdateCallback {
    void onFrameUpdate(int frame, boolean fromUser);
}
