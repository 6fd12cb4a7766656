/*
 * Either sends the panorama repeating request or serves as the request callback for an ROI lock.
 * mClassId picks the variant and each override branches on it. Variant 0 starts a repeating burst
 * or repeating request for rear panorama, or a face-detecting request on the front camera, then
 * sends CAPTURE; its completion callbacks do nothing and errors raise ERROR. Variant 1 defers to
 * the base class except in sendComplete, where it stores the RoiLockRunnable's lock state in
 * ROI_LOCK and sends LOCK_COMPLETE.
 */
package com.motorola.camera.fsm.camera.states.runnables;

import android.hardware.camera2.CaptureRequest;
import android.os.Handler;

import com.motorola.camera.device.CameraService;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.panorama.PanoHelper;
import com.motorola.camera.settings.SettingsManager;

import java.util.ArrayList;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.params.Face;
import android.os.Bundle;
import android.util.Size;
import com.motorola.camera.settings.SettingsHelper;

public final class PanoCaptureRequestRunnable extends SetRepeatingRequestRunnable {
    // 0: panorama repeating request, 1: ROI lock request reporting to a RoiLockRunnable.
    public int mClassId;
    // The pano listener for variant 0, the RoiLockRunnable for variant 1.
    public final Object mSetRepeatingRequestListener;

    /**
     * Variant 0 builds its own listener, bound to the camera that is current when this object is
     * constructed.
     */
    public PanoCaptureRequestRunnable() {
        super();
        mClassId = 0;
        mSetRepeatingRequestListener = new PanoCaptureRequestRunnable.PanoSetRepeatingRequestListener(this,
                SettingsManager.getCurrentCameraId());
    }

    /**
     * Variant 1 stores the given RoiLockRunnable as the listener object, and sendComplete later
     * casts it back to read the lock state.
     */
    public PanoCaptureRequestRunnable(RoiLockRunnable runnable) {
        super();
        mClassId = 1;
        mSetRepeatingRequestListener = runnable;
    }

    // The int only tells this constructor apart from the one above.
    public PanoCaptureRequestRunnable(RoiLockRunnable runnable, int tag) {
        this(runnable);
    }

    /**
     * This no-argument completion is empty for both variants.
     */
    @Override
    public final void onComplete() {
    }

    @Override
    public final void onComplete(Object result) {
        // Variant 0 ignores completion results; any other variant uses the base handling.
        switch (mClassId) {
            case 0:
                return;
            default:
                super.onComplete(result);
                return;
        }
    }

    @Override
    public final void onError(Exception e) {
        switch (mClassId) {
            case 0:
                // Variant 0 reports failures as an ERROR trigger for the current state instead of
                // using the base error handling.
                mFsmContext.sendTrigger(new Trigger(Trigger.Event.ERROR, mState, false));
                return;
            default:
                super.onError(e);
                return;
        }
    }

    @Override
    public final void sendComplete(FsmContext fsmContext) {
        switch (mClassId) {
            case 1: {
                SettingsManager.Key key = SettingsManager.ROI_LOCK;
                RoiLockRunnable roiLockRunnable = (RoiLockRunnable) this.mSetRepeatingRequestListener;
                // ROI_LOCK is stored before LOCK_COMPLETE is sent, so handlers of the trigger see
                // the new value. The trigger goes through the lock runnable's own FsmContext, not
                // the argument.
                SettingsManager.set(key, Boolean.valueOf(roiLockRunnable.mLock));
                roiLockRunnable.mFsmContext.sendTrigger(new Trigger(Trigger.Event.LOCK_COMPLETE, null, false));
                return;
            }
            default:
                super.sendComplete(fsmContext);
                return;
        }
    }

    @Override
    public final void run(StateKey stateKey, FsmContext fsmContext, Object data) {
        // Variant 1 only runs the base behavior; everything below is for panorama only.
        if (mClassId != 0) {
            super.run(stateKey, fsmContext, data);
            return;
        }
        super.run(stateKey, fsmContext, data);
        if (PanoHelper.isRearCamera(fsmContext.isCliDisplay())) {
            Handler handler = fsmContext.mHandler;
            PanoCaptureRequestRunnable.PanoSetRepeatingRequestListener listener =
                    (PanoCaptureRequestRunnable.PanoSetRepeatingRequestListener) this.mSetRepeatingRequestListener;
            // The PANO_CAPTURE_MODE setting chooses between a one-element repeating burst and a
            // plain repeating request, both built from builder 3.
            if ("REPEATING_BURST".equals(SettingsManager.get(SettingsManager.PANO_CAPTURE_MODE).mValue)) {
                ArrayList requests = new ArrayList();
                requests.add(fsmContext.getModeSetup().getBuilder(3).build());
                CameraService.setRepeatingBurst(
                        SettingsManager.getCurrentCameraId(),
                        requests,
                        this,
                        listener,
                        handler);
            } else {
                CameraService.setRepeatingRequest(
                        SettingsManager.getCurrentCameraId(),
                        fsmContext.getModeSetup().getBuilder(3).build(),
                        this,
                        listener,
                        handler);
            }
        } else {
            // The front camera uses builder 1 with simple face detection, so the listener below
            // receives face statistics.
            CaptureRequest.Builder builder = fsmContext.getModeSetup().getBuilder(1);
            builder.set(
                    CaptureRequest.STATISTICS_FACE_DETECT_MODE, CaptureRequest.STATISTICS_FACE_DETECT_MODE_SIMPLE);
            CameraService.setRepeatingRequest(
                    SettingsManager.getCurrentCameraId(),
                    builder.build(),
                    this,
                    (PanoCaptureRequestRunnable.PanoSetRepeatingRequestListener) this.mSetRepeatingRequestListener,
                    fsmContext.mHandler);
            // Face detection is switched off on the builder after the request is built. Requests
            // built later from this builder do not carry it, while the request already sent keeps
            // SIMPLE.
            builder.set(
                    CaptureRequest.STATISTICS_FACE_DETECT_MODE, CaptureRequest.STATISTICS_FACE_DETECT_MODE_OFF);
        }
        // CAPTURE is sent right after the request is submitted, without waiting for a first
        // result.
        fsmContext.sendTrigger(new Trigger(Trigger.Event.CAPTURE, this.mState, false));
    }

/**
 * Receives results of the panorama repeating request. It turns front-camera faces into
 * selfie-picture rectangles in the mode bundle and stops the request when a capture fails.
 */
public static final class PanoSetRepeatingRequestListener
        extends SetRepeatingRequestRunnable.SetRepeatingRequestListenerExt {
    private final PanoCaptureRequestRunnable panoRunnable;

    public PanoSetRepeatingRequestListener(
            PanoCaptureRequestRunnable panoCaptureRequestRunnable,
            String cameraId) {
        // A qualified superclass constructor call: the base listener is an inner class of
        // SetRepeatingRequestRunnable, so it needs an enclosing runnable instance.
        panoCaptureRequestRunnable.super(false, cameraId);
        this.panoRunnable = panoCaptureRequestRunnable;
    }

    @Override
    public final void processCaptureCompleted(CaptureResult captureResult) {
        PanoCaptureRequestRunnable panoCaptureRequestRunnable = this.panoRunnable;
        // Faces are handled only on the front camera in mode 2; in every other case the bundle is
        // left untouched.
        if (!PanoHelper.isRearCamera(
                        panoCaptureRequestRunnable.mFsmContext.isCliDisplay())
                && SettingsHelper.isCurrentMode(2)) {
            Face[] faces =
                    captureResult.get(CaptureResult.STATISTICS_FACES);
            Bundle bundle = panoCaptureRequestRunnable.mFsmContext.getModeSetup().mBundle;
            if (faces != null) {
                int length = faces.length;
                Rect activeArray =
                        (Rect)
                                SettingsManager.getCameraCharacteristic(
                                        CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
                Size selfiePictureSize = PanoHelper.getSelfiePictureSize(null);
                int width = selfiePictureSize.getWidth();
                int height = selfiePictureSize.getHeight();
                // The scale factors map sensor active-array coordinates to the selfie picture
                // size. For example, a 4000-wide array and a 2000-wide picture give a scaleX of
                // 0.5.
                float scaleX = (float) width / activeArray.width();
                float scaleY = (float) height / activeArray.height();
                Rect[] faceRects = new Rect[length];
                // As a worked case, a left edge of 1001 at scale 0.5 is 500.5, which rounds to 501
                // and then clears to 500.
                for (int i = 0; i < length; i++) {
                    Rect bounds = faces[i].getBounds();
                    // Scale to the selfie picture and round down to even coordinates.
                    faceRects[i] =
                            new Rect(
                                    Math.round(bounds.left * scaleX) & -2,
                                    Math.round(bounds.top * scaleY) & -2,
                                    Math.round(bounds.right * scaleX) & -2,
                                    Math.round(bounds.bottom * scaleY) & -2);
                }
                bundle.putParcelableArray("PANO_FACE_RECT", faceRects);
                return;
            }
            // When the result carries no face array, the key is set to null so earlier rectangles
            // do not linger.
            bundle.putParcelableArray("PANO_FACE_RECT", null);
        }
    }

    @Override
    public final void processCaptureFailed() {
        // A failed capture stops the current camera's repeating request, with no callback or
        // listener attached.
        CameraService.stopRepeatingRequest(
                SettingsManager.getCurrentCameraId(),
                null,
                null,
                this.panoRunnable.mFsmContext.mHandler);
    }
}
}
