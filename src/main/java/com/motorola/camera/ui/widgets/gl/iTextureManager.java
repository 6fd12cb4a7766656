/*
 * Empty marker interface for the texture manager passed to each GL component.
 */
package com.motorola.camera.ui.widgets.gl;

public interface iTextureManager {
}
