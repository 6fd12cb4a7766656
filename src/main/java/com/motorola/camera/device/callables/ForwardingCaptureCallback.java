/*
 * Adapts camera2 capture callbacks to the listener objects held by four kinds of callable, so one
 * class serves every capture path. Each callback switches on classId, casts owner to the matching
 * callable type and calls the method of the same name on its mCaptureRequestListener or
 * mSetRepeatingRequestListener, dropping the session argument. The burst path adds optional
 * stability logging. It also writes each frame's timestamp into the owner's mTouchDownTimeStamp,
 * so that field is state shared between consecutive completions.
 */
package com.motorola.camera.device.callables;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.util.Log;
import android.view.Surface;

import com.motorola.camera.Util;
import com.motorola.camera.settings.CustomKeyHelper;

/**
 * One CaptureCallback shared by four callables; classId picks the owner type: 0
 * CaptureRequestCallable, 1 CaptureBurstRequestCallable, 2 SetRepeatingBurstCallable, any other
 * value SetRepeatingRequestCallable. The owner must match its id or the cast throws
 * ClassCastException.
 */
public final class ForwardingCaptureCallback extends CameraCaptureSession.CaptureCallback {
    /**
     * Fixed for the object's life; every callback reads it to choose the cast.
     */
    public final int classId;
    /**
     * The callable whose listener receives every event; this class keeps no other state of its
     * own.
     */
    public final CameraCallable owner;

    /**
     * The owner's listener field is read on every callback, so it must be non-null whenever this
     * callback is registered.
     */
    public ForwardingCaptureCallback(CameraCallable callable, int i) {
        // Nothing here checks that i matches the owner's class, so a mismatch only shows up as a
        // ClassCastException when the first callback arrives.
        this.classId = i;
        this.owner = callable;
    }

    @Override
    public final void onCaptureStarted(CameraCaptureSession cameraCaptureSession, CaptureRequest captureRequest, long timestamp, long frameNumber) {
        // Each callback only forwards the request and timestamp; frameNumber is used just for
        // burst debug logging.
        switch (this.classId) {
            // Ids 0 and 1 use the owner's mCaptureRequestListener, while id 2 and the default use
            // mSetRepeatingRequestListener; the field name follows the owner type.
            case 0:
                ((CaptureRequestCallable) this.owner).mCaptureRequestListener.onCaptureStarted(captureRequest, timestamp);
                return;
            case 1:
                ((CaptureBurstRequestCallable) this.owner).mCaptureRequestListener.onCaptureStarted(captureRequest, timestamp);
                // The burst log line is written only when Util.STABILITY_DEBUG is on; either way
                // the method returns right after forwarding.
                if (Util.STABILITY_DEBUG) {
                    Log.d("CaptureBurstRequestCallable", "burst_onCaptureStarted frameNumber:" + frameNumber + " time:" + timestamp);
                    return;
                }
                return;
            case 2:
                ((SetRepeatingBurstCallable) this.owner).mSetRepeatingRequestListener.onCaptureStarted(captureRequest, timestamp);
                return;
            default:
                ((SetRepeatingRequestCallable) this.owner).mSetRepeatingRequestListener.onCaptureStarted(captureRequest, timestamp);
                return;
        }
    }

    @Override
    public final void onCaptureProgressed(CameraCaptureSession cameraCaptureSession, CaptureRequest captureRequest, CaptureResult captureResult) {
        // Progress is forwarded unchanged to the owner's listener.
        switch (this.classId) {
            case 0:
                ((CaptureRequestCallable) this.owner).mCaptureRequestListener.onCaptureProgressed(captureRequest, captureResult);
                return;
            case 1:
                ((CaptureBurstRequestCallable) this.owner).mCaptureRequestListener.onCaptureProgressed(captureRequest, captureResult);
                if (Util.STABILITY_DEBUG) {
                    // The frame number is read from the partial result here, because this callback
                    // gets no frameNumber argument, unlike onCaptureStarted.
                    Log.d("CaptureBurstRequestCallable", "burst_onCaptureProgressed:" + captureResult.getFrameNumber());
                    return;
                }
                return;
            case 2:
                ((SetRepeatingBurstCallable) this.owner).mSetRepeatingRequestListener.onCaptureProgressed(captureRequest, captureResult);
                return;
            default:
                ((SetRepeatingRequestCallable) this.owner).mSetRepeatingRequestListener.onCaptureProgressed(captureRequest, captureResult);
                return;
        }
    }

    /**
     * Each completion is forwarded before any logging, so listeners get the frame even if the
     * debug branch then throws.
     */
    @Override
    public final void onCaptureCompleted(CameraCaptureSession cameraCaptureSession, CaptureRequest captureRequest, TotalCaptureResult totalCaptureResult) {
        switch (this.classId) {
            case 0:
                ((CaptureRequestCallable) this.owner).mCaptureRequestListener.onCaptureCompleted(captureRequest, totalCaptureResult);
                return;
            case 1:
                // Kept as a typed reference because the debug branch also reads mCameraId and
                // mTouchDownTimeStamp, not just the listener.
                CaptureBurstRequestCallable burstCallable = (CaptureBurstRequestCallable) this.owner;
                burstCallable.mCaptureRequestListener.onCaptureCompleted(captureRequest, totalCaptureResult);
                long frameTimestamp;
                // With stability debugging on, each burst frame logs its settings and the gap
                // since the previous frame; exposure time and the gap are divided by 1,000,000 to
                // turn nanoseconds into milliseconds, e.g. 33,000,000 ns prints as 33. The Long
                // unboxing throws if SENSOR_TIMESTAMP or SENSOR_EXPOSURE_TIME is missing from the
                // result.
                if (Util.STABILITY_DEBUG) {
                    frameTimestamp = ((Long) totalCaptureResult.get(CaptureResult.SENSOR_TIMESTAMP)).longValue();
                    // For example, with mTouchDownTimeStamp at 1,000,000,000 and this frame's
                    // SENSOR_TIMESTAMP at 1,050,000,000 ns, the gap prints as 50ms. The bracket
                    // value is read from the request for mCameraId.
                    Log.d("CaptureBurstRequestCallable", "burst_onCaptureCompleted" + " frameNumber:" + totalCaptureResult.getFrameNumber() + " time:" + totalCaptureResult.get(CaptureResult.SENSOR_TIMESTAMP) + " exp:" + (((Long) totalCaptureResult.get(CaptureResult.SENSOR_EXPOSURE_TIME)).longValue() / 1000000L) + " iso:" + totalCaptureResult.get(CaptureResult.SENSOR_SENSITIVITY) + " ev:" + totalCaptureResult.get(CaptureResult.CONTROL_AE_EXPOSURE_COMPENSATION) + " zsl:" + totalCaptureResult.get(CaptureResult.CONTROL_ENABLE_ZSL) + " bracket:" + CustomKeyHelper.AE_BRACKET.getValue(burstCallable.mCameraId, captureRequest) + " gap:" + ((frameTimestamp - burstCallable.mTouchDownTimeStamp) / 1000000L) + "ms");
                    // Storing this frame's timestamp makes the next frame's gap relative to this
                    // frame, so only the first gap is measured from the value held before the
                    // burst.
                    burstCallable.mTouchDownTimeStamp = frameTimestamp;
                    return;
                }
                return;
            case 2:
                ((SetRepeatingBurstCallable) this.owner).mSetRepeatingRequestListener.onCaptureCompleted(captureRequest, totalCaptureResult);
                return;
            default:
                ((SetRepeatingRequestCallable) this.owner).mSetRepeatingRequestListener.onCaptureCompleted(captureRequest, totalCaptureResult);
                return;
        }
    }

    @Override
    public final void onCaptureFailed(CameraCaptureSession cameraCaptureSession, CaptureRequest captureRequest, CaptureFailure captureFailure) {
        // Failures are forwarded as is; nothing is retried here.
        switch (this.classId) {
            case 0:
                ((CaptureRequestCallable) this.owner).mCaptureRequestListener.onCaptureFailed(captureRequest, captureFailure);
                return;
            // Unlike the start and progress callbacks, a burst failure writes no debug log.
            case 1:
                ((CaptureBurstRequestCallable) this.owner).mCaptureRequestListener.onCaptureFailed(captureRequest, captureFailure);
                return;
            case 2:
                ((SetRepeatingBurstCallable) this.owner).mSetRepeatingRequestListener.onCaptureFailed(captureRequest, captureFailure);
                return;
            default:
                ((SetRepeatingRequestCallable) this.owner).mSetRepeatingRequestListener.onCaptureFailed(captureRequest, captureFailure);
                return;
        }
    }

    @Override
    public final void onCaptureSequenceCompleted(CameraCaptureSession cameraCaptureSession, int sequenceId, long frameNumber) {
        // Sequence completion drops sequenceId and frameNumber; listeners cannot tell sequences
        // apart.
        switch (this.classId) {
            case 0:
                ((CaptureRequestCallable) this.owner).mCaptureRequestListener.onCaptureSequenceCompleted();
                return;
            case 1:
                ((CaptureBurstRequestCallable) this.owner).mCaptureRequestListener.onCaptureSequenceCompleted();
                return;
            case 2:
                ((SetRepeatingBurstCallable) this.owner).mSetRepeatingRequestListener.onCaptureSequenceCompleted();
                return;
            default:
                ((SetRepeatingRequestCallable) this.owner).mSetRepeatingRequestListener.onCaptureSequenceCompleted();
                return;
        }
    }

    /**
     * Aborted sequences are forwarded with the sequence id dropped, the same as completed ones.
     */
    @Override
    public final void onCaptureSequenceAborted(CameraCaptureSession cameraCaptureSession, int i) {
        switch (this.classId) {
            case 0:
                ((CaptureRequestCallable) this.owner).mCaptureRequestListener.onCaptureSequenceAborted();
                return;
            case 1:
                ((CaptureBurstRequestCallable) this.owner).mCaptureRequestListener.onCaptureSequenceAborted();
                return;
            case 2:
                ((SetRepeatingBurstCallable) this.owner).mSetRepeatingRequestListener.onCaptureSequenceAborted();
                return;
            default:
                ((SetRepeatingRequestCallable) this.owner).mSetRepeatingRequestListener.onCaptureSequenceAborted();
                return;
        }
    }

    /**
     * Buffer loss reaches only the listeners of ids 0 and 1, together with the request, the
     * surface and the frame number.
     */
    @Override
    public final void onCaptureBufferLost(CameraCaptureSession cameraCaptureSession, CaptureRequest captureRequest, Surface surface, long j) {
        switch (this.classId) {
            case 0:
                ((CaptureRequestCallable) this.owner).mCaptureRequestListener.onCaptureBufferLost(captureRequest, surface, j);
                return;
            case 1:
                ((CaptureBurstRequestCallable) this.owner).mCaptureRequestListener.onCaptureBufferLost(captureRequest, surface, j);
                return;
            case 2:
                ((SetRepeatingBurstCallable) this.owner).mSetRepeatingRequestListener.getClass();
                return;
            default:
                ((SetRepeatingRequestCallable) this.owner).mSetRepeatingRequestListener.getClass();
                return;
        }
    }
}
