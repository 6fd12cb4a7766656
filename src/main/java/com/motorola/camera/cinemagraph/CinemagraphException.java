package com.motorola.camera.cinemagraph;

/**
 * Signals a failure while generating a cinemagraph.
 */
public final class CinemagraphException extends Exception {
    public CinemagraphException(String message) {
        super(message);
    }
}
