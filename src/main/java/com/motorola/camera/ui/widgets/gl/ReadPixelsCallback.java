package com.motorola.camera.ui.widgets.gl;

import java.nio.Buffer;

/**
 * Receives pixels read back from an offscreen buffer on the GL thread.
 */
public interface ReadPixelsCallback {
    void onReadPixels(Buffer buffer);
}
