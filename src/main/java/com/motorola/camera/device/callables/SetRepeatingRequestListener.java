/*
 * Abstract CaptureRequestListener that fixes onCaptureBufferLost as a final no-op, so no subclass
 * can react to lost buffers.
 */
package com.motorola.camera.device.callables;

import android.hardware.camera2.CaptureRequest;
import android.view.Surface;


public abstract class SetRepeatingRequestListener extends CaptureRequestListener
{
    @Override
    final public void onCaptureBufferLost(final CaptureRequest captureRequest, Surface surface, long timestamp)
    {
    }
}
