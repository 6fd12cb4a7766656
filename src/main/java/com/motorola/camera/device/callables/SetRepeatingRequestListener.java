package com.motorola.camera.device.callables;

import android.hardware.camera2.CaptureRequest;
import android.view.Surface;

import com.google.android.gms.internal.mlkit_vision_barcode.zzps;

/**
 * Buffer-lost events are ignored for every repeating request, and subclasses cannot override that.
 */
public abstract class SetRepeatingRequestListener extends zzps
{
    @Override
    final public void onCaptureBufferLost(final CaptureRequest captureRequest, Surface surface, long timestamp)
    {
    }
}
