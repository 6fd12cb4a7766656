package com.motorola.camera.ui;

import android.graphics.PointF;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;

import androidx.media3.common.FlagSet;
import androidx.media3.common.util.Clock;
import androidx.media3.common.util.Assertions;

import com.motorola.camera.ui.GestureStateHolder;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.ui.controls_2020.VideoDvBoardComponent;
import com.motorola.camera.utility.ZoomHelper;

import java.io.Serializable;
import java.util.List;

/**
 * Implements an event detector for simple "Down" and "Up" state.  This class is not thread safe.
 */
public final class DownUpDetector {
    public final Object mListener;

    /**
     * Tracks the current state of the down/up state
     */
    public boolean mStillDown;

    /**
     * The listener type depends on the constructor: setState casts it to GestureStateHolder, while add and
     * build cast it to SparseBooleanArray.
     */
    public DownUpDetector(Object listener) {
        mListener = listener;
        mStillDown = false;
    }

    public DownUpDetector(List formatFileList, boolean maximumCapacity) {
        this.mListener = formatFileList;
        this.mStillDown = maximumCapacity;
    }

    public DownUpDetector(int type) {
        // Type 3 holds the default clock; any other type collects flags.
        this.mListener = type != 3 ? new SparseBooleanArray() : Clock.DEFAULT;
    }

    public DownUpDetector(BottomSheetBehavior behavior, boolean stillDown) {
        this.mListener = behavior;
        this.mStillDown = stillDown;
    }

    public DownUpDetector(boolean stillDown, Serializable listener) {
        this.mStillDown = stillDown;
        this.mListener = listener;
    }

    public final void add(int flag) {
        // No flags may be added once build has run.
        Assertions.checkState(this.mStillDown ^ true);
        ((SparseBooleanArray) this.mListener).append(flag, true);
    }

    public final FlagSet build() {
        Assertions.checkState(this.mStillDown ^ true);
        // Marks the set as built so later add or build calls fail the state check.
        this.mStillDown = true;
        // FlagSet's own constructor is private; its builder makes the same set from the flags.
        SparseBooleanArray flags = (SparseBooleanArray) this.mListener;
        FlagSet.Builder builder = new FlagSet.Builder();
        for (int i = 0; i < flags.size(); i++) {
            builder.add(flags.keyAt(i));
        }
        return builder.build();
    }

    /**
     * Returns true only on the first call and wakes any threads waiting on this object.
     */
    public final boolean open() {
        synchronized (this) {
            if (mStillDown) {
                return false;
            }
            mStillDown = true;
            notifyAll();
            return true;
        }
    }

    /**
     * Changes the current state of the down up event.  If the state has changed, notify the
     * listener
     *
     * @param stillDown the current state of the down/up status to dispatch throughout
     *                  the system.  Generally, this is true while the pointer is down
     *                  and false while the pointer is up
     * @param event the motion event which we use to determine which event has been
     *              received
     */
    public final void setState(boolean stillDown, MotionEvent event) {
        // Repeated states are ignored, so each down or up transition dispatches only once.
        if (stillDown == mStillDown)
            return;
        mStillDown = stillDown;
        if (!(mListener instanceof GestureStateHolder)) {
            // A plain listener hears only the lift.
            if (!mStillDown) {
                ((DownUpListener) mListener).onUp(event);
            }
            return;
        }
        GestureStateHolder listener = (GestureStateHolder) mListener;
        if (mStillDown) {
            // Position 0 routes to the gesture recognizer's UI manager; other positions are not
            // handled on down.
            switch (listener.pos) {
                case 0: {
                    GestureRecognizer.Listener recognizerListener = ((GestureRecognizer) listener.data).mListener;
                    event.getX();
                    event.getY();
                    long downTime = event.getDownTime();
                    UIManager manager = (UIManager) recognizerListener;
                    manager.mDownCameraType = UIManager.getCameraType(event);
                    manager.mDownEventHandled = manager.dispatchUiEvent(event);
                    if (!manager.mDownEventHandled) {
                        // The down timestamp is recorded only when the UI did not consume the down
                        // event.
                        manager.mOnDownTimestamp = downTime;
                    }
                    break;
                }
                default:
                    break;
            }
        } else {
            int pos = listener.pos;
            Object target = listener.data;
            switch (pos) {
                case 0: {
                    PointF location = new PointF(event.getX(), event.getY());
                    GestureRecognizer.Listener recognizerListener = ((GestureRecognizer) target).mListener;
                    event.getDownTime();
                    event.getEventTime();
                    Trigger.TriggerType type = Trigger.TriggerType.TOUCH;
                    UIManager manager = (UIManager) recognizerListener;
                    // If the UI consumed the up event, long-press, scale and drag handling are
                    // skipped.
                    if (manager.dispatchUiEvent(event)) {
                        manager.mDownEventHandled = false;
                        break;
                    }
                    if (manager.mInLongPress) {
                        manager.mInLongPress = false;
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("CAPTURE_TRIGGER", type);
                        bundle.putParcelable("LOCATION", location);
                        manager.dispatchLongPress(bundle);
                    }
                    Trigger trigger;
                    // A scale in progress ends with a disabling SCALE trigger; otherwise a
                    // vertical (3) or horizontal (2) drag ends with its trigger.
                    if (manager.mScaling) {
                        manager.mScaling = false;
                        manager.mDragDirection = 1;
                        Bundle bundle = new Bundle(); bundle.putBoolean("ENABLE", false);
                        trigger = new Trigger(Trigger.Event.SCALE, bundle, false);
                        manager.dispatchEvent(trigger);
                    } else {
                        int dragDirection = manager.mDragDirection;
                        if (dragDirection == 3) {
                            manager.mScaling = false;
                            manager.mDragDirection = 1;
                            Bundle bundle = new Bundle(); bundle.putBoolean("ENABLE", false);
                            bundle.putInt("ORIENTATION", manager.mOrientation);
                            trigger = new Trigger(Trigger.Event.DRAG_VERTICAL, bundle, false);
                            manager.dispatchEvent(trigger);
                        } else if (dragDirection == 2) {
                            manager.mScaling = false;
                            manager.mDragDirection = 1;
                            Bundle bundle = new Bundle(); bundle.putBoolean("ENABLE", false);
                            bundle.putInt("ORIENTATION", manager.mOrientation);
                            trigger = new Trigger(Trigger.Event.DRAG_HORIZONTAL, bundle, false);
                            manager.dispatchEvent(trigger);
                        }
                    }
                    // The drag direction is always reset to 1 after an up that the UI did not
                    // consume.
                    manager.mDragDirection = 1;
                    break;
                }
                default: {
                    // Non-zero positions target a video board component and end any active zoom.
                    VideoDvBoardComponent component = (VideoDvBoardComponent) target;
                    if (component.mZooming) {
                        ZoomHelper.sendZoomScaleEndEvent(component.mEventHandler);
                    }
                    break;
                }
            }
        }
    }

/**
 * Told when the pointer is lifted (see setState).
 */
public interface DownUpListener {
    default void onUp(MotionEvent e) {
    }
}
}
