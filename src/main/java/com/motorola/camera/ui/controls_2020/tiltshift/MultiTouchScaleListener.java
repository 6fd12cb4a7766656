/*
 * Handles pinch gestures on the tilt-shift axis. Each scale step marks the AxisTexture as held by
 * two fingers and scales its line segment around its centre. The segment is scaled only when the
 * scaled copy keeps both ends inside the preview bounds, rotated to the lines' angle. The
 * tilt-shift parameters are recomputed on every step either way.
 */
package com.motorola.camera.ui.controls_2020.tiltshift;

import android.view.ScaleGestureDetector;

import com.motorola.camera.ui.widgets.gl.textures.AxisTexture;
import com.motorola.camera.utility.TiltShiftUtil;

import kotlin.jvm.internal.Intrinsics;

public final class MultiTouchScaleListener implements ScaleGestureDetector.OnScaleGestureListener {
    /**
     * Supplies the listener whose enclosing AxisTexture each scale step changes.
     */
    public final MultiTouchGestureDetector detector;

    public MultiTouchScaleListener(MultiTouchGestureDetector detector) {
        this.detector = detector;
    }

    @Override
    public final boolean onScale(ScaleGestureDetector detector) {
        Intrinsics.checkNotNullParameter(detector, "detector");
        MultiTouchGestureDetector.Listener listener = this.detector.listener;
        float scaleFactor = detector.getScaleFactor();
        // The listener's enclosing object must be an AxisTexture, otherwise this cast throws.
        AxisTexture texture = (AxisTexture) listener.this$0;
        texture.isSingleFingerSelected = false;
        texture.isDoubleFingerSelected = true;
        // Only scale the real segment if the scaled copy stays inside the preview bounds
        TiltShiftUtil.LineSegment scaledSegment = new TiltShiftUtil.LineSegment(texture.mLineSegment);
        // The trial runs on a copy so that a rejected factor leaves the real segment unchanged. A
        // factor of 1.1 makes the segment 10% longer.
        scaledSegment.scaleAroundCenter(scaleFactor, scaleFactor);
        TiltShiftUtil.RotatedRectangle bounds = AxisTexture.createRotatedBounds(texture.mAngleOfParallelLines, texture.mPreviewBounds);
        // Both endpoints must stay inside the rotated preview bounds. If either one would leave
        // them, this event is ignored.
        if (bounds.contains(scaledSegment.start) && bounds.contains(scaledSegment.end)) {
            texture.mLineSegment.scaleAroundCenter(scaleFactor, scaleFactor);
        }
        // Runs even when the factor was rejected.
        texture.updateTiltShiftParameters();
        // Reporting the event as handled means the next factor is measured from this step, so a
        // rejected step is dropped rather than added to the next one.
        return true;
    }

    @Override
    public final boolean onScaleBegin(ScaleGestureDetector detector) {
        Intrinsics.checkNotNullParameter(detector, "detector");
        // Returning true is what lets onScale events follow.
        return true;
    }

    @Override
    public final void onScaleEnd(ScaleGestureDetector detector) {
        // The selection flags set in onScale stay set when the pinch ends.
        Intrinsics.checkNotNullParameter(detector, "detector");
    }
}
