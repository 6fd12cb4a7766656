package com.motorola.camera.ui.widgets.gl;

/**
 * Marker interface with no methods.
 */
public interface ReadPixelsCallback {

}
