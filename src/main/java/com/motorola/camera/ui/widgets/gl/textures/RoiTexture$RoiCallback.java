package com.motorola.camera.ui.widgets.gl.textures;

/**
 * Marker type for the owner. Users cast it to TouchRoiComponent.
 */
public interface RoiTexture$RoiCallback {
    }
