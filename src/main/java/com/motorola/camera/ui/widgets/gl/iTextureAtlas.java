/*
 * Empty marker interface for a texture atlas type, with no methods declared.
 */
package com.motorola.camera.ui.widgets.gl;

public interface iTextureAtlas {
}
