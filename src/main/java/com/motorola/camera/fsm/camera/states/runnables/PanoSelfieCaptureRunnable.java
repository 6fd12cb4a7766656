/*
 * Takes one pano selfie frame: it vibrates the device, builds a request from the mode setup's
 * builder and submits it through CameraService on the state machine's handler. This object is the
 * CameraListener for the submission result, and mCaptureRequestListener receives per-frame
 * callbacks. A submission error or a failed capture each send an ERROR trigger for the current
 * state; all other callbacks are ignored.
 */
package com.motorola.camera.fsm.camera.states.runnables;

import android.content.Context;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Vibrator;
import android.view.Surface;

import com.motorola.camera.CameraApp;
import com.motorola.camera.device.CameraService;
import com.motorola.camera.device.callables.CameraListener;
import com.motorola.camera.device.callables.CaptureRequestListener;
import com.motorola.camera.fsm.camera.CameraRunnable;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.settings.SettingsManager;

/**
 * Captures a pano selfie frame.
 */
public class PanoSelfieCaptureRunnable extends CameraRunnable implements CameraListener<Void> {
    @Override
    public void run(StateKey fromState, FsmContext fsmContext, Object event) {
        super.run(fromState, fsmContext, event);

        // Vibrate the phone to notify user of frame capture
        final Vibrator vibrator = (Vibrator) CameraApp.sInstance.getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrator.vibrate takes a duration in milliseconds, so this is a 180 ms buzz before the
        // request is built.
        vibrator.vibrate(180);

        // Capture request
        final CaptureRequest request = fsmContext.getModeSetup()
                .getBuilder(3)
                .build();

        // Capture it
        CameraService.capture(
                SettingsManager.getCurrentCameraId(),
                request, this, mCaptureRequestListener, fsmContext.mHandler);
    }

    /**
     * Uses the base class fields mFsmContext and mState to report the failure against the state
     * that issued the capture.
     */
    @Override
    public final void onError(final Exception exception) {
        mFsmContext.sendTrigger(new Trigger(Trigger.Event.ERROR, mState, false));
    }

    /**
     * A successful submission needs no follow-up; only failures move the state machine.
     */
    @Override
    public final void onComplete(final Void result) {
    }

    /**
     * Field initializers run at construction, so this listener exists before run passes it to
     * CameraService even though it is declared after run.
     */
    public final CaptureRequestListener mCaptureRequestListener = new CaptureRequestListener() {
        @Override
        public final void onCaptureBufferLost(final CaptureRequest request, final Surface target,
                                        final long frameNumber) {
            // does nothing
        }

        @Override
        public final void onCaptureCompleted(final CaptureRequest request, final TotalCaptureResult result) {
            // does nothing
        }

        @Override
        public final void onCaptureFailed(final CaptureRequest request, final CaptureFailure failure) {
            mFsmContext.sendTrigger(new Trigger(Trigger.Event.ERROR, mState, false));
        }

        @Override
        public final void onCaptureProgressed(final CaptureRequest request, final CaptureResult partialResult) {
            // does nothing
        }

        @Override
        public final void onCaptureSequenceAborted() {
            // does nothing
        }

        @Override
        public final void onCaptureSequenceCompleted() {
            // does nothing
        }

        @Override
        public final void onCaptureStarted(final CaptureRequest request, final long timestamp) {
            // does nothing
        }
    };
}
