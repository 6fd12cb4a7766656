package com.motorola.camera.cinemagraph;

/**
 * Reported true while a handle is dragged and false on release.
 */
public interface TrimSeekBar$OnTrimCallback {
    void onTrim(boolean isTrimming);
}
