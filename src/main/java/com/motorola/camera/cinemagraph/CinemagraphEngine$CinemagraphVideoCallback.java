package com.motorola.camera.cinemagraph;

/**
 * Marker type that lets createVideo accept the final-video callback.
 */
public interface CinemagraphEngine$CinemagraphVideoCallback {
}
