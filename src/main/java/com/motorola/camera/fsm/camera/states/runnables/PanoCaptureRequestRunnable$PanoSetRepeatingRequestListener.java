package com.motorola.camera.fsm.camera.states.runnables;

import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.params.Face;
import android.os.Bundle;
import android.util.Size;

import com.motorola.camera.device.CameraService;
import com.motorola.camera.panorama.PanoHelper;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;

public final class PanoCaptureRequestRunnable$PanoSetRepeatingRequestListener
        extends SetRepeatingRequestRunnable$SetRepeatingRequestListenerExt {
    private final PanoCaptureRequestRunnable panoRunnable;

    public PanoCaptureRequestRunnable$PanoSetRepeatingRequestListener(
            PanoCaptureRequestRunnable panoCaptureRequestRunnable,
            String str) {
        super(panoCaptureRequestRunnable, false, str);
        this.panoRunnable = panoCaptureRequestRunnable;
    }

    @Override
    public final void processCaptureCompleted(CaptureResult captureResult) {
        PanoCaptureRequestRunnable panoCaptureRequestRunnable = this.panoRunnable;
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
                // Maps sensor active-array coordinates to the selfie picture; e.g. a 4000-wide
                // array and a 2000-wide picture give scaleX 0.5.
                float scaleX = (float) width / activeArray.width();
                float scaleY = (float) height / activeArray.height();
                Rect[] faceRects = new Rect[length];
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
            // A result without faces clears any earlier rects.
            bundle.putParcelableArray("PANO_FACE_RECT", null);
        }
    }

    @Override
    public final void processCaptureFailed() {
        CameraService.stopRepeatingRequest(
                SettingsManager.getCurrentCameraId(),
                null,
                null,
                this.panoRunnable.mFsmContext.mHandler);
    }
}
