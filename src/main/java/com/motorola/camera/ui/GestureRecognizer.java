package com.motorola.camera.ui;

import android.content.Context;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;


import com.motorola.camera.ui.GestureStateHolder;
import com.motorola.camera.fsm.camera.Trigger;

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
                context, new GestureListener(this), null, true);

        // The down/up and pinch listeners dispatch back through this recognizer.
        mDownUpDetector = new DownUpDetector(new GestureStateHolder(this));

        mPinchDetector = new PinchDetector(this);
    }

    /**
     * Single-finger gestures of the preview, passed on to the UI manager as camera triggers:
     * a tap as SINGLE_TAP_UP, a long press as LONG_PRESS (DownUpDetector sends its end on the
     * up event) and the first scroll of a gesture as the start of a horizontal or vertical drag,
     * seen from the current UI orientation (DownUpDetector ends the drag on the up event).
     * Gestures whose down event the GL UI consumed are left to it.
     */
    static final class GestureListener extends GestureDetector.SimpleOnGestureListener {
        // UIManager.mDragDirection values: no drag yet, horizontal drag, vertical drag.
        private static final int DRAG_NONE = 1;
        private static final int DRAG_HORIZONTAL = 2;
        private static final int DRAG_VERTICAL = 3;

        private final GestureRecognizer mRecognizer;

        GestureListener(GestureRecognizer recognizer) {
            mRecognizer = recognizer;
        }

        private UIManager getManager() {
            return (UIManager) mRecognizer.mListener;
        }

        private static Bundle touchBundle(MotionEvent event) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("CAPTURE_TRIGGER", Trigger.TriggerType.TOUCH);
            bundle.putParcelable("LOCATION", new PointF(event.getX(), event.getY()));
            return bundle;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            UIManager manager = getManager();
            if (manager.mDownEventHandled || manager.mScaling) {
                return false;
            }
            return manager.dispatchEvent(new Trigger(Trigger.Event.SINGLE_TAP_UP, touchBundle(e), false));
        }

        @Override
        public void onLongPress(MotionEvent e) {
            UIManager manager = getManager();
            if (manager.mDownEventHandled || manager.mScaling) {
                return;
            }
            manager.mInLongPress = true;
            manager.dispatchLongPress(touchBundle(e));
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            UIManager manager = getManager();
            if (e1 == null || manager.mDownEventHandled || manager.mScaling
                    || manager.mInLongPress || manager.mDragDirection != DRAG_NONE) {
                return false;
            }
            float dx = e2.getX() - e1.getX();
            float dy = e2.getY() - e1.getY();
            boolean alongScreenX = Math.abs(dx) >= Math.abs(dy);
            // At 90 and 270 degrees the UI's horizontal axis runs along the screen's y axis.
            boolean uiSideways = manager.mOrientation == 90 || manager.mOrientation == 270;
            boolean horizontal = alongScreenX != uiSideways;
            Trigger.DragDirection direction = horizontal
                    ? manager.getHorizontalDirection(dx, dy)
                    : manager.getVerticalDirection(dx, dy);
            manager.mDragDirection = horizontal ? DRAG_HORIZONTAL : DRAG_VERTICAL;
            Bundle bundle = new Bundle();
            bundle.putBoolean("ENABLE", true);
            bundle.putInt("ORIENTATION", manager.mOrientation);
            bundle.putInt("DIRECTION", direction.ordinal());
            return manager.dispatchEvent(new Trigger(
                    horizontal ? Trigger.Event.DRAG_HORIZONTAL : Trigger.Event.DRAG_VERTICAL,
                    bundle, false));
        }
    }

/**
 * Marker type with no members.
 */
public interface Listener {}
}
