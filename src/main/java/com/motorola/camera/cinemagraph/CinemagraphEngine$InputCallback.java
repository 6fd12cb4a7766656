package com.motorola.camera.cinemagraph;

/**
 * Marker type for the engine's input callback; addImage casts it to reach the component.
 */
public interface CinemagraphEngine$InputCallback {
}
