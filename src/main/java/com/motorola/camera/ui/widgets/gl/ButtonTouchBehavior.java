package com.motorola.camera.ui.widgets.gl;

import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Util;
import com.motorola.camera.ui.widgets.gl.textures.Texture;

/**
 * Helper class simulating View#onTouchEvent for GL buttons.
 */
@SuppressWarnings("javadoc")
public class ButtonTouchBehavior {
    /**
     * Delay before a touch down is treated as a press
     */
    public static final int mTapTimeout = ViewConfiguration.getTapTimeout();

    /**
     * How long the pressed look is kept after a quick tap, before UnsetPressedState clears it.
     */
    public static final int mPressedStateDuration = ViewConfiguration.getPressedStateDuration();

    /**
     * State used to currently handle various touch events
     */
    public CheckForTap mPendingCheckForTap;

    public CheckForLongPress mPendingCheckForLongPress;

    public UnsetPressedState mUnsetPressedState;

    public PerformTouchUp performTouchUp;

    /**
     * Used to handle a long press timeout for the button being tapped/pressed
     */
    public int mLongPressTimeout = ViewConfiguration.getLongPressTimeout();

    /**
     * The system time at which the touched event first occurred
     */
    public long mOnDownTime = 0;

    /**
     * The system time at which this event occurred
     */
    public long mEventTime = 0;

    /**
     * Offset from the touch point to the texture center, set on touch down
     */
    public final PointF mTouchOffset = new PointF();

    /**
     * The current tapped button coordinates for #onDown and #onMove
     */
    public final PointF mRawTouchLoc = new PointF();

    /**
     * The original #onDown coordinates for passing to a #onDrag call
     */
    public final PointF mDragOrigin = new PointF();

    /**
     * The last found touch coordinates for computing the #onDrag delta
     */
    public final PointF mLastRawTouchLoc = new PointF();

    /**
     * The current tapped button coordinates for #onUp
     */
    public final PointF mTouchUp = new PointF();

    /**
     * Handler to post to the UI thread
     */
    public final Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        // Every posted message here carries a Runnable, so this callback never has to handle
        // anything itself.
        @Override
        public boolean handleMessage(Message msg) {
            return false;
        }
    });

    /**
     * Slop by which the button's bounds are extended when checking the initial touch down
     */
    public float mInitialTouchSlop = 0;

    /**
     * Slop by which the button's bounds are extended while the touch moves
     */
    public final float mTouchSlop = ViewConfiguration.get(CameraApp.sInstance).getScaledTouchSlop();

    /**
     * Handles performing actions for a touch down movement
     */
    public PerformTouchDown performTouchDown;

    /**
     * Performs a single tap
     */
    public PerformSingleTap mPerformSingleTap;

    /**
     * Ends a long press
     */
    public EndLongPress mEndLongPress;

    /**
     * Ends a drag movement
     */
    public EndDrag mEndDrag;

    /**
     * Pressed state bit mask: 1 tap pending, 2 pressed, 4 moved outside the bounds
     */
    public int mPressedState;

    /**
     * Flags for {@link #onTouch(MotionEvent)}: 1 click, 2 long press, 4 drag
     */
    public int mFlags;

    /**
     * Represents the button being currently tapped
     */
    public Texture mTouchTexture;

    /**
     * Flag to notify that a long press has been performed for the current touch event
     */
    public boolean mHasPerformedLongPress;

    /**
     * Flag to notify that a drag movement has been performed for the current touch event
     */
    public boolean mHasPerformedDrag;

    /**
     * Reads mTouchUp and mEventTime when it runs, so those must be set before it is posted.
     */
    public final class PerformTouchUp implements Runnable {
        @Override
        public final void run() {
            onTouchUp(mTouchUp, mOnDownTime, mEventTime);
        }
    }

    public final class CheckForLongPress implements Runnable {
        @Override
        public final void run() {
            // Keeps only the three known state bits. A press that was cleared before this runs
            // skips the long press.
            mPressedState &= 7;
            if ((mPressedState != 0)) {
                mEventTime = SystemClock.uptimeMillis();
                // Checks the real elapsed time again, so a late or stale post fires only once the
                // full timeout has passed since touch down.
                if (mEventTime - mOnDownTime >= mLongPressTimeout) {
                    onLongPress(true, mRawTouchLoc, mOnDownTime, mEventTime);
                    mHasPerformedLongPress = true;
                }
            }
        }
    }

    public final class CheckForTap implements Runnable {
        @Override
        public final void run() {
            // The tap delay has passed, so the pending-tap bit is swapped for the pressed bit.
            mPressedState &= ~1;
            mPressedState |= 2;
            updateDrawableState();
            if ((mFlags & 2) == 2) {
                mHasPerformedLongPress = false;
                if (mPendingCheckForLongPress == null) {
                    mPendingCheckForLongPress = new CheckForLongPress();
                }
                // The long press timeout counts from here, so a long press fires at about tap
                // timeout plus long press timeout after touch down.
                mHandler.postDelayed(mPendingCheckForLongPress, mLongPressTimeout);
            }
        }
    }

    public final class UnsetPressedState implements Runnable {
        @Override
        public final void run() {
            mPressedState = 0;
            updateDrawableState();
        }
    }

    public final class EndLongPress implements Runnable {
        @Override
        public final void run() {
            onLongPress(false, null, mOnDownTime, mEventTime);
        }
    }

    public final class PerformTouchDown implements Runnable {
        @Override
        public final void run() {
            onTouchDown(mRawTouchLoc, mOnDownTime);
        }
    }

    public final class PerformSingleTap implements Runnable {
        @Override
        public final void run() {
            onSingleTap(mRawTouchLoc, mOnDownTime, mEventTime);
        }
    }

    public final class EndDrag implements Runnable {
        @Override
        public final void run() {
            // Passing null points marks the end of a drag. Clearing the flag lets the next touch
            // start a new drag.
            onDrag(false, null, null, null, mOnDownTime, mEventTime, false);
            mHasPerformedDrag = false;
        }
    }

    /**
     * We should update our state based upon the touch event action
     * 
     * @param event
     *            The touch event being processed
     */
    public final boolean onTouch(MotionEvent event) {
        // Do not accept any touches if user does not want them
        if ((mFlags & 7) == 0) {
            // With no click, long press or drag flag set, the event is not consumed, so it can
            // reach other handlers.
            return false;
        }

        final int action = event.getAction();

        // Ignore non-down events unless a press is in progress
        if (action != MotionEvent.ACTION_DOWN && (mPressedState & 7) == 0) {
            // Without this check, a move or up that began outside this button, where ACTION_DOWN
            // broke early, would be handled.
            return false;
        }

        boolean handled = false;

        // What flags have been set for the current touch behavior?
        final boolean click = (mFlags & 1) == 1;

        final boolean longPress = (mFlags & 2) == 2;

        final boolean drag = (mFlags & 4) == 4;

        // Which state properties currently exist?
        final boolean tapped = (mPressedState & 1) == 1;

        // Bit 2 is the pressed bit set by CheckForTap. It does not mean a long press has fired.
        final boolean longPressed = (mPressedState & 2) == 2;

        if (click || longPress || drag) {
            final PointF pt = new PointF(event.getX(), event.getY());

            switch (action) {
            case MotionEvent.ACTION_MOVE:
                float touchSlop = mTouchSlop;
                // getRect is expected to return a fresh copy, because inset below changes it in
                // place.
                RectWrapper loc = mTouchTexture.getRect();
                // Negative insets grow the rect by the slop on every side. RectWrapper.inset
                // handles the flipped y axis.
                loc.inset(-touchSlop, -touchSlop);
                final boolean contains = loc.contains(pt.x, pt.y);

                // If the touch is being dragged and moves outside the
                // inset screen bounds, we shouldn't longPress
                if (!contains) {
                    removeTapCallback();

                    // Remove pending longPress notifications and reset the
                    // pressed flag states so another event can occur
                    if (longPressed) {
                        removeLongPressCallback();

                        // Only the pressed bit is cleared. Bit 4 is set next, so later moves and
                        // the up are still handled.
                        mPressedState &= ~2;

                        updateDrawableState();
                    }

                    // Mark that the touch has moved outside the bounds
                    mPressedState |= 4;
                }

                if (drag) {
                    if (!mHasPerformedDrag) {
                        if (click || longPress) {
                            // Don't start dragging until the touch has moved
                            // beyond the slop
                            float x = mDragOrigin.x - event.getX();
                            float y = mDragOrigin.y - event.getY();
                            // The drag waits until the touch leaves a circle of slop radius. For
                            // example, a move of (3, 4) is 5 pixels, so it stays a tap with a slop
                            // of 8.
                            if (Math.sqrt((x * x) + (y * y)) <= mTouchSlop) {
                                handled = true;
                                break;
                            }
                        }
                    }

                    mRawTouchLoc.set(event.getX(), event.getY());
                    // The delta is last minus current, so a move to the right gives a negative x.
                    final PointF delta = new PointF(mLastRawTouchLoc.x - mRawTouchLoc.x,
                            mLastRawTouchLoc.y - mRawTouchLoc.y);
                    mLastRawTouchLoc.set(mRawTouchLoc.x, mRawTouchLoc.y);
                    final Vector3F offset = new Vector3F(mRawTouchLoc.x, mRawTouchLoc.y, 0);
                    // Adding the offset taken at touch down makes the position track the texture
                    // center, not the finger.
                    offset.add(mTouchOffset.x, mTouchOffset.y, 0);

                    onDrag(true, mDragOrigin, delta, offset, mOnDownTime, mEventTime, contains);
                    mHasPerformedDrag = true;
                }
                handled = true;
                break;

            case MotionEvent.ACTION_DOWN:
                if (mUnsetPressedState != null) {
                    // A new touch cancels any pending clear left by a previous tap, so the fresh
                    // pressed state is not wiped.
                    mHandler.removeCallbacks(mUnsetPressedState);
                }

                touchSlop = mInitialTouchSlop;
                loc = mTouchTexture.getRect();
                loc.inset(-touchSlop, -touchSlop);
                final boolean snapWithin = loc.contains(pt.x, pt.y);
                // Nothing is consumed here, and mPressedState stays as it was, so the rest of this
                // gesture is ignored unless a press is already in progress.
                if (!snapWithin) {
                    // If we aren't touching our widget, don't even bother
                    // with our event although it may be part of this
                    // cluster
                    break;
                }

                mRawTouchLoc.set(event.getX(), event.getY());

                final long time = event.getEventTime();
                if (performTouchDown == null) {
                    performTouchDown = new PerformTouchDown();
                }
                // Set before posting, because PerformTouchDown reads it when it runs.
                mOnDownTime = time;
                mHandler.post(performTouchDown);

                if (mPendingCheckForTap == null) {
                    mPendingCheckForTap = new CheckForTap();
                }
                // Replaces any old state, including bit 4, for the new gesture.
                mPressedState = 1;
                mHasPerformedLongPress = false;
                mHasPerformedDrag = false;

                mHandler.postDelayed(mPendingCheckForTap, mTapTimeout);
                if (drag) {
                    mDragOrigin.set(mRawTouchLoc);
                    mLastRawTouchLoc.set(mRawTouchLoc);

                    final RectWrapper textureLoc = mTouchTexture.getRect();

                    // The offset from the touch point to the texture center. It is added back to
                    // each drag position.
                    mTouchOffset.set(textureLoc.centerX() - pt.x, textureLoc.centerY() - pt.y);
                }

                handled = true;
                break;

            case MotionEvent.ACTION_UP:
                if ((mUnsetPressedState == null)) {
                    mUnsetPressedState = new UnsetPressedState();
                }
                // Uses the state captured before the event was handled. A touch that moved outside
                // has both bits cleared and takes the else-if branch.
                if (longPressed || tapped) {
                    removeTapCallback();

                    if (!mHasPerformedLongPress) {
                        // This is a tap, so remove the longpress check
                        // if needed
                        removeLongPressCallback();

                        // Perform single tap if this has not been dragged
                        // at some point
                        if (click && (!mHasPerformedDrag)) {
                            if (mPerformSingleTap == null) {
                                mPerformSingleTap = new PerformSingleTap();
                            }
                            // Set before posting, because PerformSingleTap reads it when it runs.
                            mEventTime = event.getEventTime();
                            mHandler.post(mPerformSingleTap);
                        }
                    } else {
                        // A longpress has been performed, so post the end
                        postEndLongPressRunnable(event.getEventTime());
                    }

                    if (tapped) {
                        // Still within the tap delay, so the pressed look is shown briefly for
                        // feedback before it is cleared.
                        mPressedState |= 2;

                        updateDrawableState();
                        mHandler.postDelayed(mUnsetPressedState, mPressedStateDuration);
                    } else {
                        // Unset pressed state on the UI thread
                        mPressedState &= ~2;

                        mHandler.post(mUnsetPressedState);
                    }
                } else if ((mPressedState & 4) == 4) {
                    // The touch moved outside the bounds, so end any long
                    // press on the UI thread
                    if (mHasPerformedLongPress) {
                        postEndLongPressRunnable(event.getEventTime());
                    } else {
                        removeLongPressCallback();
                    }

                    // Unset pressed state on the UI thread
                    mHandler.post(mUnsetPressedState);
                }

                if (mHasPerformedDrag) {
                    if (mEndDrag == null) {
                        mEndDrag = new EndDrag();
                    }
                    // Uses the shared mEventTime field, which the touch up post below will write
                    // again.
                    mEventTime = event.getEventTime();
                    mHandler.post(mEndDrag);
                }

                // Post the touch up notification
                mTouchUp.set(event.getX(), event.getY());
                // Always posted on up, even when no tap or long press happened.
                postTouchUpRunnable(event.getEventTime());

                if (Util.KPI_TIMELINE) {
                    CameraApp.sInstance.getCameraKpi().logKeyProgress("Touch Up");
                }
                handled = true;
                break;

            case MotionEvent.ACTION_CANCEL:
                removeTapCallback();

                if (mHasPerformedLongPress) {
                    // Ends a long press that has already fired. A pending one is not removed here.
                    postEndLongPressRunnable(event.getEventTime());
                }
                if (mHasPerformedDrag) {
                    if (mEndDrag == null) {
                        mEndDrag = new EndDrag();
                    }
                    mEventTime = event.getEventTime();
                    mHandler.post(mEndDrag);
                }
                if (longPressed || tapped) {
                    mTouchUp.set(event.getX(), event.getY());
                    postTouchUpRunnable(event.getEventTime());
                }

                // Unset pressed state on the UI thread
                if ((mUnsetPressedState == null)) {
                    mUnsetPressedState = new UnsetPressedState();
                }
                mHandler.post(mUnsetPressedState);

                handled = true;
                break;

            default:
                break;
            }
        }

        return handled;
    }

    public void onTouchDown(PointF touch, long downTime) {
    }

    public final void postTouchUpRunnable(long eventTime) {
        if (performTouchUp == null) {
            performTouchUp = new PerformTouchUp();
        }
        mEventTime = eventTime;
        mHandler.post(performTouchUp);
    }

    public void onTouchUp(PointF touch, long downTime, long eventTime) {
    }

    public final void postEndLongPressRunnable(long eventTime) {
        if (mEndLongPress == null) {
            mEndLongPress = new EndLongPress();
        }
        mEventTime = eventTime;
        mHandler.post(mEndLongPress);
    }

    public final void removeLongPressCallback() {
        if (mPendingCheckForLongPress != null) {
            mHandler.removeCallbacks(mPendingCheckForLongPress);
        }
    }

    public final void removeTapCallback() {
        if (mPendingCheckForTap != null) {
            // The tap bit is cleared even when no tap callback is still queued.
            mPressedState &= ~1;
            mHandler.removeCallbacks(mPendingCheckForTap);
        }
    }

    public void onDrag(boolean start, PointF initialPosition, PointF delta, Vector3F position,
            long downTime, long eventTime, boolean contains) {
    }

    public void onChangePosition(PointF position) {
    }

    public void onLongPress(boolean start, PointF position, long downTime, long eventTime) {
    }

    public void onSingleTap(PointF position, long downTime, long eventTime) {
    }

    public void updateDrawableState() {
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public final String toString() {
        final StringBuilder builder = new StringBuilder();

        builder.append("mFlags:"); //$NON-NLS-1$
        builder.append(mFlags);
        builder.append(" mPressedState:"); //$NON-NLS-1$
        builder.append(mPressedState);
        builder.append(" mHasPerformedLongPress: "); //$NON-NLS-1$
        builder.append(mHasPerformedLongPress);
        builder.append(" mHasPerformedDrag: "); //$NON-NLS-1$
        builder.append(mHasPerformedDrag);

        return builder.toString();
    }
}
