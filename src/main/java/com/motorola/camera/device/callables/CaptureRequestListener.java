/*
 * Declares the callbacks a capture-request consumer must implement: per-request start, progress,
 * failure and completion, lost buffers, and sequence abort or completion. The static dumpCapture
 * helper is diagnostic logging for a completed capture. It does nothing unless the
 * DUMP_CAPTURE_INFO setting is true, and then logs every result key followed by every request key
 * at verbose level.
 */
package com.motorola.camera.device.callables;

import android.annotation.SuppressLint;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.Face;
import android.hardware.camera2.params.MeteringRectangle;
import android.util.Log;
import android.view.Surface;

import com.motorola.camera.settings.SettingsManager;

public abstract class CaptureRequestListener {
    /**
     * Basic CaptureRequest progression
     */
    public abstract void onCaptureStarted(CaptureRequest request, long frameNumber);
    public abstract void onCaptureProgressed(CaptureRequest request, CaptureResult partialCaptureResult);
    public abstract void onCaptureFailed(CaptureRequest request, CaptureFailure captureFailure);
    public abstract void onCaptureCompleted(CaptureRequest request, TotalCaptureResult totalCaptureResult);

    /**
     * Streaming CaptureRequest events
     */
    public abstract void onCaptureBufferLost(CaptureRequest request, Surface target, long frameNumber);

    /**
     * Sequence events
     */
    public abstract void onCaptureSequenceAborted();
    public abstract void onCaptureSequenceCompleted();

    @SuppressLint("LogConditional")
    public static void dumpCapture(CaptureRequest r, TotalCaptureResult totalCaptureResult) {
        // The setting's mValue is cast straight to boolean, so this setting must hold a Boolean.
        final boolean dumpCaptureInfo = (boolean) SettingsManager.get(
                SettingsManager.DUMP_CAPTURE_INFO).mValue;
        if (!dumpCaptureInfo) return;
        Log.v("CaptureRequestListener", "onCaptureCompleted -> TotalCaptureResult:");
        // Only the AE and AF region arrays and the face array get special formatting; every other
        // key falls through to its default string form.
        for (CaptureResult.Key key:totalCaptureResult.getKeys()){
            if (CaptureResult.CONTROL_AE_REGIONS.equals(key) ||
                    CaptureResult.CONTROL_AF_REGIONS.equals(key)) {
                // Region keys yield MeteringRectangle arrays, logged one line per rectangle with
                // its weight; a null array logs nothing for that key.
                MeteringRectangle rec[] = (MeteringRectangle[]) totalCaptureResult.get(key);
                if (rec != null) {
                    for (MeteringRectangle meteringRectangle : rec) {
                        Log.v("CaptureRequestListener",
                                key.getName() + " : " + meteringRectangle.getRect() + " weight(" +
                                        meteringRectangle.getMeteringWeight()+")");
                    }
                }
            } else if (CaptureResult.STATISTICS_FACES.equals(key)) {
                // Faces are logged individually, so a frame with three detected faces produces
                // three lines.
                Face[] rec = (Face[]) totalCaptureResult.get(key);
                if (rec != null) {
                    for (Face face : rec) {
                        Log.v("CaptureRequestListener",
                                key.getName() + " : " + face.toString());
                    }
                }
            } else {
                Log.v("CaptureRequestListener",
                        key.getName() + " : " + totalCaptureResult.get(key));
            }
        }
        Log.v("CaptureRequestListener", "     for CaptureRequest:");
        // The request keys are logged after the result, letting the values that were asked for be
        // compared with the values reported.
        for (CaptureRequest.Key key:r.getKeys()){
            Log.v("CaptureRequestListener",
                    key.getName() + " : " + r.get(key));
        }
    }
}
