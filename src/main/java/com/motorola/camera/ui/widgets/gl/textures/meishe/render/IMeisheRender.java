/*
 * Empty interface that MeisheRender implements; it declares no methods.
 */
package com.motorola.camera.ui.widgets.gl.textures.meishe.render;

public interface IMeisheRender {
}
