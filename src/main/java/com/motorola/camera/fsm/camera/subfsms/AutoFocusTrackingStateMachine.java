/*
 * Turns a per-frame tracking region from the current camera's capture results into an on-screen
 * box for each registered tracking component. A found region is clamped, mapped from preview to
 * screen coordinates and drawn on the UI thread. A lost region hides the box and, if tracking had
 * been active, schedules the component's timeout-cancel runnable, which a later found region
 * removes.
 */
package com.motorola.camera.fsm.camera.subfsms;

import android.graphics.Path;
import android.graphics.RectF;
import android.hardware.camera2.CaptureResult;
import android.os.Handler;

import com.motorola.camera.PreviewSize;
import com.motorola.camera.settings.CustomKeyHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.ui.uicomponents.AutoFocusTrackingComponent;
import com.motorola.camera.ui.uicomponents.widgets.TrackingROIView;

import java.util.Iterator;
import java.util.Objects;

public final class AutoFocusTrackingStateMachine extends SubStateMachine {
    @Override
    public final void onCaptureCompleted(CaptureResult result, String cameraId) {
        if (!Objects.equals(SettingsManager.getCurrentCameraId(), cameraId)) {
            return;
        }

        // Read through a custom result key; a null value is handled below as a lost target.
        int[] roi = (int[]) CustomKeyHelper.AUTO_FOCUS_TRACKING_RESULT_ROI_KEY.getValue(result, cameraId);
        Iterator<AutoFocusTrackingStateMachine.TouchTrackFocusListener> tListItr = mStateListeners.iterator();
        while (tListItr.hasNext()) {
            // Every registered listener must be an AutoFocusTrackingComponent, or this cast
            // throws.
            AutoFocusTrackingComponent component = (AutoFocusTrackingComponent) tListItr.next();
            // A missing, malformed or all-zero ROI means the tracked target was lost
            boolean roiLost = roi == null || roi.length != 4
                    || (roi[0] == 0 && roi[1] == 0 && roi[2] == 0 && roi[3] == 0);
            Runnable timeoutCancelRunnable = component.mTimeoutCancelRunnable;
            Handler handler = component.mHandler;
            // The 3000 ms timeout is posted only on the tracking-to-lost transition, so repeated
            // lost frames do not post it again.
            if (roiLost) {
                if (component.mTracking) {
                    handler.postDelayed(timeoutCancelRunnable, 3000L);
                }
                component.mTracking = false;
                component.runOnUiThread(component::hide);
                continue;
            }
            if (component.mTrackingRoiView != null && PreviewSize.isValid(component.mPreviewSize)
                    && PreviewSize.isValid(component.mViewSize)) {
                // Regaining the target removes that pending timeout, so a loss shorter than 3 s
                // never fires it.
                if (!component.mTracking) {
                    handler.removeCallbacks(timeoutCancelRunnable);
                }
                component.mTracking = true;
                // ROI is left, top, right, bottom in preview coordinates, clamped to the preview size
                float left = roi[0];
                float top = roi[1];
                float right = roi[2];
                float bottom = roi[3];
                PreviewSize previewSize = component.mPreviewSize;
                if (previewSize != null) {
                    // Only right and bottom are clamped: with a 1920x1080 preview, ROI
                    // 100,200,2000,1200 becomes 100,200,1920,1080, while left and top pass
                    // unchanged.
                    float previewWidth = previewSize.width;
                    if (right > previewWidth) {
                        right = previewWidth;
                    }
                    float previewHeight = previewSize.height;
                    if (bottom > previewHeight) {
                        bottom = previewHeight;
                    }
                }
                RectF previewRect = new RectF(left, top, right, bottom);
                RectF screenRect = new RectF();
                // The matrix is applied before posting, so the UI-thread lambda receives a
                // finished screen rect.
                component.mPreviewToScreenMat.mapRect(screenRect, previewRect);
                component.runOnUiThread(() -> {
                    // Redraws the box around the tracked region; it shows only while showing is
                    // allowed (not suspended by an open panel).
                    TrackingROIView roiView = component.mTrackingRoiView;
                    // The view may be gone by the time the posted lambda runs.
                    if (roiView == null) {
                        return;
                    }
                    Path path = new Path();
                    path.addRect(screenRect, Path.Direction.CW);
                    roiView.setMPath(path);
                    roiView.invalidate();
                    if (component.mAllowShow) {
                        component.show();
                    }
                });
            }
        }
    }

    /**
     * Partial results are ignored; the ROI is read from full results only.
     */
    @Override
    public final void onCaptureProgressed(CaptureResult result, String cameraId) { }

    /**
     * Holds no state of its own; the tracking flags live on each component.
     */
    @Override
    public final void resetState() { }

/**
 * onCaptureCompleted expects every listener of this type to be an AutoFocusTrackingComponent.
 */
public interface TouchTrackFocusListener { }
}
