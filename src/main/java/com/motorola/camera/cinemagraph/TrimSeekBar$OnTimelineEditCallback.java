package com.motorola.camera.cinemagraph;

/**
 * Gets the inclusive selection range after a change.
 */
public interface TrimSeekBar$OnTimelineEditCallback {
    void onTimelineEdited(int startFrame, int endFrame);
}
