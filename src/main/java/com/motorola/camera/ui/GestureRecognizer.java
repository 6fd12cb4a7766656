package com.motorola.camera.ui;

import android.content.Context;
import android.view.GestureDetector;


import com.motorola.camera.ui.GestureStateHolder;
import com.motorola.camera.editor.ui.ScaleImageView$1;

/**
 * Recognize certain gestures and calls the relevant callback.
 */
public final class GestureRecognizer {
    public boolean firstCancel;
    public float mScaleFactor = 1.0f;
    public final DownUpDetector mDownUpDetector;
    public final PinchDetector mPinchDetector;
    public final GestureDetector mGestureDetector;
    public final GestureRecognizer.Listener mListener;

    public GestureRecognizer(Context context, GestureRecognizer.Listener listener) {
        mListener = listener;

        mGestureDetector = new GestureDetector(
                context, new ScaleImageView$1(this), null, true);

        // The down/up and pinch listeners dispatch back through this recognizer.
        mDownUpDetector = new DownUpDetector(new GestureStateHolder(this));

        mPinchDetector = new PinchDetector(this);
    }

/**
 * Marker type with no members.
 */
public interface Listener {}
}
