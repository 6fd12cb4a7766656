/*
 * Keeps the touch state of one multi-touch gesture next to a platform ScaleGestureDetector. The
 * detector's scale callbacks go to a MultiTouchScaleListener that is handed this same object, so
 * that listener can read and update the fields here. The nested Listener only binds the detector
 * to one AxisTexture.
 */
package com.motorola.camera.ui.controls_2020.tiltshift;

import android.view.ScaleGestureDetector;

import com.motorola.camera.CameraApp;
import com.motorola.camera.ui.widgets.gl.textures.AxisTexture;

import kotlin.jvm.internal.Intrinsics;

public final class MultiTouchGestureDetector {
    public boolean hasMultiTouchOccurred;
    public float initialTouchX;
    public float initialTouchY;
    public float lastAngle;
    public int lastPointerCount;
    public float lastTouchX;
    public float lastTouchY;
    public final Listener listener;
    public final float TOUCH_THRESHOLD = 50.0f;
    /**
     * Boxed, unlike lastAngle, so it can hold null; it starts as null because nothing here assigns
     * it.
     */
    public Float prevAngle;
    public final ScaleGestureDetector scaleGestureDetector;

    public MultiTouchGestureDetector(CameraApp context, Listener listener) {
        // A null context fails here, before any field is stored; listener is not checked and may
        // be null.
        Intrinsics.checkNotNullParameter(context, "context");
        this.listener = listener;
        // This instance escapes the constructor before construction ends, so the scale listener
        // sees every other field at its default value (false, 0 or null).
        this.scaleGestureDetector = new ScaleGestureDetector(context, new MultiTouchScaleListener(this));
    }

    /**
     * The gesture listener of one AxisTexture: the detector's touch and scale callbacks move,
     * rotate and scale that texture's line segment.
     */
    public static final class Listener {
        public final AxisTexture this$0;

        public Listener(AxisTexture texture) {
            this.this$0 = texture;
        }
    }
}
