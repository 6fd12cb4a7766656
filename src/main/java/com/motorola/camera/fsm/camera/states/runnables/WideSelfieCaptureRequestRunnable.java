package com.motorola.camera.fsm.camera.states.runnables;

import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.Face;
import android.os.Bundle;
import android.util.Size;

import com.motorola.camera.device.CameraService;
import com.motorola.camera.device.callables.CameraListener;
import com.motorola.camera.device.callables.SetRepeatingRequestListener;
import com.motorola.camera.fsm.camera.CameraRunnable;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.panorama.PanoHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.shared.OrientationEvent;

/**
 * Starts the wide-selfie repeating request with exposure and white balance locked. On each
 * completed capture it reports completion to the state machine and converts detected faces from
 * sensor active-array coordinates into picture coordinates. The results are stored in the mode
 * setup bundle under WIDE_SELFIE_FACE_RECT. Errors from the camera service become an ERROR
 * trigger, and the FSM context and state used by the callbacks are fields inherited from
 * CameraRunnable.
 */
public final class WideSelfieCaptureRequestRunnable
        extends CameraRunnable implements CameraListener<Void> {
    @Override
    public final void onError(Exception e) {
        // Service failures are turned into an ERROR trigger for the current state instead of being
        // thrown.
        mFsmContext.sendTrigger(new Trigger(Trigger.Event.ERROR, mState, false));
    }

    @Override
    public final void onComplete(Void result) {
        // NO-OP
    }

    @Override
    public final void run(StateKey key, FsmContext f, Object arg) {
        super.run(key, f, arg);
        // Builder 1 from the mode setup is shared and reused, so any change made to it here is
        // seen by its later users.
        CaptureRequest.Builder builder = f.getModeSetup().getBuilder(1);
        builder.set(CaptureRequest.CONTROL_AE_LOCK, true);
        builder.set(CaptureRequest.CONTROL_AWB_LOCK, true);
        // build() captures the locked settings in the submitted request, so resetting the locks
        // afterwards affects only later builds. Without the reset, the shared builder would keep
        // AE and AWB locked in other requests.
        CameraService.setRepeatingRequest(
                SettingsManager.getCurrentCameraId(),
                builder.build(),
                this,
                mSetRepeatingRequestListener,
                f.mHandler);
        builder.set(CaptureRequest.CONTROL_AE_LOCK, false);
        builder.set(CaptureRequest.CONTROL_AWB_LOCK, false);
    }

    public final SetRepeatingRequestListener mSetRepeatingRequestListener
            = new SetRepeatingRequestListener() {
        @Override
        public final void onCaptureStarted(CaptureRequest request, long timestamp) {
            // NO-OP
        }

        @Override
        public final void onCaptureProgressed(CaptureRequest request, CaptureResult partialResult) {
            // NO-OP
        }

        @Override
        public final void onCaptureCompleted(CaptureRequest request, TotalCaptureResult result) {
            // The completion trigger is sent before the face work, so a failure in the math does
            // not hold back the state machine.
            mFsmContext.sendTrigger(
                    new Trigger(Trigger.Event.SET_REPEATING_COMPLETE, mState, false));
            Face[] faces = result.get(CaptureResult.STATISTICS_FACES);
            Bundle bundle = mFsmContext.getModeSetup().mBundle;
            Rect rect[] = null;
            boolean isCliDisplay = mFsmContext.isCliDisplay();
            Size surfaceSize = PanoHelper.sSurfaceSize;
            // Null face statistics give -1 and no faces give 0. Both skip the loop and store a
            // null array.
            int numFaces = (faces != null) ? faces.length : -1;
            if (numFaces > 0) {
                Rect activeArray = SettingsManager.getCameraCharacteristic(
                        CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
                int orientation = OrientationEvent.mCurrentOrientation;
                int activeArrayW = activeArray.width();
                int activeArrayH = activeArray.height();
                Size camSize = PanoHelper.getWideSelfiePictureSize(isCliDisplay);
                int camSizeW = camSize.getWidth();
                int camSizeH = camSize.getHeight();
                // The scale maps active-array pixels to picture pixels. For example, a 4000x3000
                // array and a 2000x1500 picture give 0.5 on both axes.
                float horizontalScaleFactor = (float)camSizeW / (float)activeArrayW;
                float verticalScaleFactor = (float)camSizeH / (float)activeArrayH;
                rect = new Rect[numFaces];
                for (int i = 0; i < numFaces; i++) {
                    int faceX;
                    int faceY;
                    int faceX1;
                    int faceY1;
                    Rect faceRect = faces[i].getBounds();
                    // At 90 degrees both axes are mirrored within the active array before scaling.
                    // With the example sizes, a face spanning left 1000 to right 1400 becomes 2600
                    // to 3000, then 1300 to 1500 after scaling.
                    if (orientation == 90) {
                        faceX = activeArrayW - faceRect.right;
                        faceX1 = activeArrayW - faceRect.left;
                        faceY = activeArrayH - faceRect.bottom;
                        faceY1 = activeArrayH - faceRect.top;
                        // Masking with 0xFFFFFFFE clears the lowest bit, rounding each edge down
                        // to an even value. For example, 101.4 rounds to 101 and is stored as 100.
                        rect[i] = new Rect(
                                (Math.round(faceX * horizontalScaleFactor) & 0xFFFFFFFE),
                                (Math.round(faceY * verticalScaleFactor) & 0xFFFFFFFE),
                                (Math.round(faceX1 * horizontalScaleFactor) & 0xFFFFFFFE),
                                (Math.round(faceY1 * verticalScaleFactor) & 0xFFFFFFFE));
                    } else if (orientation == 270) {
                        // At 270 degrees the face bounds are only scaled, with no mirroring.
                        faceX = faceRect.left;
                        faceX1 = faceRect.right;
                        faceY = faceRect.top;
                        faceY1 = faceRect.bottom;
                        rect[i] = new Rect(
                                (Math.round(faceX * horizontalScaleFactor) & 0xFFFFFFFE),
                                (Math.round(faceY * verticalScaleFactor) & 0xFFFFFFFE),
                                (Math.round(faceX1 * horizontalScaleFactor) & 0xFFFFFFFE),
                                (Math.round(faceY1 * verticalScaleFactor) & 0xFFFFFFFE));
                    } else if (orientation == 180) {
                        // This branch and the next build each rect from swapped axes, scaling the
                        // values taken from top and bottom by the vertical factor.
                        faceX = faceRect.top;
                        faceX1 = faceRect.left;
                        faceY = faceRect.bottom;
                        faceY1 = faceRect.right;
                        rect[i] = new Rect(
                                (Math.round(faceX * verticalScaleFactor) & 0xFFFFFFFE),
                                (Math.round(faceX1 * horizontalScaleFactor) & 0xFFFFFFFE),
                                (Math.round(faceY * verticalScaleFactor) & 0xFFFFFFFE),
                                (Math.round(faceY1 * horizontalScaleFactor) & 0xFFFFFFFE));
                    } else if (orientation == 0) {
                        faceX = faceRect.top;
                        faceX1 = activeArrayW - faceRect.right;
                        faceY = faceRect.bottom;
                        faceY1 = activeArrayW - faceRect.left;
                        rect[i] = new Rect(
                                (Math.round(faceX * verticalScaleFactor) & 0xFFFFFFFE),
                                (Math.round(faceX1 * horizontalScaleFactor) & 0xFFFFFFFE),
                                (Math.round(faceY * verticalScaleFactor) & 0xFFFFFFFE),
                                (Math.round(faceY1 * horizontalScaleFactor) & 0xFFFFFFFE));
                    } else {
                        // Unknown orientation: no face rects are stored
                        bundle.putParcelableArray("WIDE_SELFIE_FACE_RECT", null);
                        return;
                    }
                }
            }
            // On the normal path this replaces any earlier array, with null when no faces were
            // found.
            bundle.putParcelableArray(
                    "WIDE_SELFIE_FACE_RECT",
                    rect);
        }

        @Override
        public final void onCaptureFailed(CaptureRequest request, CaptureFailure failure) {
            // NO-OP
        }

        @Override
        public final void onCaptureSequenceCompleted() {
            // NO-OP
        }

        @Override
        public final void onCaptureSequenceAborted() {
            // NO-OP
        }
    };
}
