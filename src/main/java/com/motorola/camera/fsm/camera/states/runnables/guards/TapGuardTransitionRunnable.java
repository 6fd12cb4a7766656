/*
 * Shared location tests for tap guards; canTransition is left to subclasses. The first two methods
 * test a point truncated to int against the app's preview rectangle and the keep-out areas.
 * tapAllowed instead tests the event's point against the surface size shrunk by a density-scaled
 * margin.
 */
package com.motorola.camera.fsm.camera.states.runnables.guards;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;

import com.motorola.camera.CameraApp;
import com.motorola.camera.fsm.GuardedTransitionRunnable;
import com.motorola.camera.settings.FastSettingsManager;
import com.motorola.camera.utility.DisplayMetricsHelper;
import com.motorola.camera.utility.TouchKeepOutHelper;
import com.motorola.camera.utility.TouchKeepOutHelper.Info;
import com.motorola.camera.utility.TouchKeepOutHelper.Info.COMPONENT;

import java.util.Map;
import java.util.Set;

public abstract class TapGuardTransitionRunnable implements GuardedTransitionRunnable {

    public static boolean isInAllowedAreaForTapAnyWhere(PointF point) {
        // Rect.contains excludes the right and bottom edges.
        if (!CameraApp.sInstance.mPreviewRect.contains((int) point.x, (int) point.y)) {
            return false;
        }
        // Reject taps on any visible touch keep-out area
        boolean insideKeepOut = false;
        Map keepOuts = TouchKeepOutHelper.sTouchKeepOuts;
        // The key set is iterated under the map's lock, so the loop is not interleaved with other
        // code that synchronizes on that map.
        synchronized (keepOuts) {
            for (COMPONENT component : (Set<COMPONENT>) keepOuts.keySet()) {
                Info keepOut = TouchKeepOutHelper.getTouchKeepOut(component);
                // Hidden keep-outs are ignored, so a point over an invisible control still passes.
                if (keepOut.mVisible && keepOut.mRect.contains((int) point.x, (int) point.y)) {
                    insideKeepOut = true;
                    break;
                }
            }
        }
        return !insideKeepOut;
    }

    public static boolean isTapInPreview(PointF point) {
        if (CameraApp.sInstance.mPreviewRect.contains((int)point.x, (int)point.y)) {
            // Only the mode slider is excluded here; other keep-out areas do not block.
            Rect modeSlider = TouchKeepOutHelper.getTouchKeepOut(COMPONENT.MODES_SLIDER).mRect;
            return !modeSlider.contains((int)point.x, (int)point.y);
        }
        return false;
    }

    public static boolean tapAllowed(Bundle location) {
        PointF tapPoint =  (PointF)location.getParcelable("LOCATION");

        if (tapPoint != null) {
            float x = tapPoint.x;
            float y = tapPoint.y;

            Point surfaceSize = (Point) FastSettingsManager.get(FastSettingsManager.SURFACE_SIZE).mValue;
            // Bounds come from the surface size with origin 0,0, not from the app's preview
            // rectangle.
            RectF mPreviewRect = new RectF(0, 0, surfaceSize.x, surfaceSize.y);

            CameraApp app = CameraApp.sInstance;
            // The margin is 10 density-independent pixels. Example: density 3.0 gives 30 px, so on
            // a 1080x2400 surface 30 ≤ x < 1050 and 30 ≤ y < 2370.
            float padding = DisplayMetricsHelper.getDisplayMetrics(app).density * 10;
            mPreviewRect.inset(padding, padding);

            if (mPreviewRect.contains(x, y)) {
                return true;
            }
        }
        return false;
    }
}
