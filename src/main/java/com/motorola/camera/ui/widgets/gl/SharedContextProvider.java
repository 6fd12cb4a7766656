package com.motorola.camera.ui.widgets.gl;

/**
 * A renderer whose EGL context a second GL surface may share, so that it can sample the same
 * preview texture. DualPreviewManager keeps a weak reference to the current provider.
 */
public interface SharedContextProvider {
}
