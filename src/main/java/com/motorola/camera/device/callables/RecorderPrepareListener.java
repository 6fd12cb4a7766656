/*
 * Narrows CallableListener to Surface results under one named recorder-preparation type.
 */
package com.motorola.camera.device.callables;

import android.view.Surface;

public interface RecorderPrepareListener extends CallableListener<Surface> {
}
