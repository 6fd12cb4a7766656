/*
 * Turns raw motion events into tap, long-press and drag callbacks on a texture. onTouch keeps a
 * bit mask of press state, hit-tests the event against the texture's screen rect, and posts
 * Runnables to a main-looper Handler. Those Runnables call the owner's hooks later, reading shared
 * fields such as mEventTime, mOnDownTime and mRawTouchLoc. A DOWN sets PRESSED and schedules
 * CheckForTap after the tap timeout; CheckForTap swaps PRESSED for LONG_PRESSED and, for
 * long-clickable textures, schedules CheckForLongPress. UP or CANCEL then posts the matching end,
 * tap and touch-up callbacks, and finally UnsetPressedState, which clears the mask.
 */
package com.motorola.camera.ui.widgets.gl.textures;

import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.motorola.camera.ui.widgets.gl.RectWrapper;

import com.motorola.camera.CameraKpiRecorder;
import com.motorola.camera.CameraApp;
import com.motorola.camera.Util;
import com.motorola.camera.ui.widgets.gl.Vector3F;


/**
 * touch handling (tap, long press and drag) for a {@link Texture}.
 */
public final class TouchBehavior {


    /**
     * Touch flag bits, combined in mFlags by the setClickable, setLongClickable and setDraggable
     * methods of Texture.
     */
    public static final int CLICKABLE = 1;

    public static final int LONG_CLICKABLE = 2;

    public static final int DRAGGABLE = 4;

    /**
     * any of the flags that make the texture react to touches.
     */
    private static final int TOUCHABLE = CLICKABLE | LONG_CLICKABLE | DRAGGABLE;

    /**
     * Press state bits kept in mPressedState; they are tested and cleared one by one, so several
     * may be set at once.
     */
    public static final int UNPRESSED = 0;
    /**
     * flag indicator to describe the pressing state of {@link Texture}.
     */
    public static final int PRESSED = 1;

    /**
     * flag indicator to describe the long pressing state of {@link Texture}.
     */
    public static final int LONG_PRESSED = 2;


    /**
     * flag indicator to describe that the pressed state gets canceled.
     */
    public static final int CANCELED = 4;

    /**
     * Delay after ACTION_DOWN before CheckForTap runs.
     */
    public static final int mTapTimeout = ViewConfiguration.getTapTimeout();

    /**
     * Bound to the main looper, so every posted callback runs on the main thread whatever thread
     * calls onTouch. Its callback returns false, which does not affect posted Runnables, since the
     * Handler runs those directly.
     */
    public final Handler mHandler;

    /**
     * flags for {@link TouchBehavior}, a combination of {@link #CLICKABLE},
     * {@link #LONG_CLICKABLE} and {@link #DRAGGABLE}.
     */
    public int mFlags;

    /**
     * the click state of our {@link TouchBehavior} to be drawn.
     */
    public int mPressedState;


    /**
     * Set once onLongPress(true) has fired; it makes UP and CANCEL post EndLongPress instead of a
     * tap.
     */
    public boolean mHasPerformedLongPress;

    /**
     * Set on the first drag callback; it blocks the single tap on UP and is cleared by EndDrag.
     */
    public boolean mHasPerformedDrag;

    /**
     * long pressing timeout which is the time in which we roughly decide if
     * this is a longpress or not.
     */
    public int mLongPressTimeout;

    /**
     * Platform touch slop: how far a finger may move from the down point before a move counts as a
     * drag, and how far the bounds are widened during moves.
     */
    public final float mTouchSlop;

    /**
     * Widening applied to the bounds on ACTION_DOWN; at 0 the down must fall inside the exact
     * rect.
     */
    public float mInitialTouchSlop;

    /**
     * Event time of the last ACTION_DOWN, read later by CheckForLongPress and by the tap and
     * touch-down runnables.
     */
    public long mOnDownTime;

    /**
     * Runnables are created on first need and reused, so removeCallbacks finds the same instance
     * that was posted.
     */
    public Runnable mEndDrag;
    public Runnable mPerformSingleTap;
    public Runnable performTouchUp;
    public Runnable mUnsetPressedState;
    public Runnable performTouchDown;
    public Runnable mEndLongPress;
    public Runnable mPendingCheckForTap;
    public Runnable mPendingCheckForLongPress;

    /**
     * Texture whose rect is hit-tested; Texture.getTouchBehavior sets it to the owner.
     */
    public Texture mTouchTexture;

    /**
     * the texture that created this behavior.
     */
    public final Texture mOwner;

    /**
     * offset from the touch location to the center of the texture.
     */
    public final PointF mTouchOffset;

    /**
     * Holds the down location, then the latest drag location.
     */
    public final PointF mRawTouchLoc;

    /**
     * Where the current drag began; passed to onDrag as its origin.
     */
    public final PointF mDragOrigin;

    /**
     * Previous drag location, used to compute each move's delta.
     */
    public final PointF mLastRawTouchLoc;

    /**
     * Event time shared by the posted runnables; each post sets it first, so a runnable that runs
     * after a later post sees the later time.
     */
    public long mEventTime;

    /**
     * Written on UP and CANCEL; nothing in this class reads it.
     */
    public final PointF mTouchUp;

    /**
     * How long the pressed look is kept after a quick tap before UnsetPressedState runs.
     */
    public static final int mPressedStateDuration =
            ViewConfiguration.getPressedStateDuration();


    public TouchBehavior(final Texture touchTexture) {
        mOwner = touchTexture;
        mFlags = 0;
        mLongPressTimeout = ViewConfiguration.getLongPressTimeout();
        mOnDownTime = 0;
        mEventTime = 0;
        mTouchOffset = new PointF();
        mRawTouchLoc = new PointF();
        mDragOrigin = new PointF();
        mLastRawTouchLoc = new PointF();
        mTouchUp = new PointF();
        mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(final Message msg) {
                return false;
            }
        });
        mInitialTouchSlop = 0.0f;
        mTouchSlop =
                ViewConfiguration.get(CameraApp.sInstance).getScaledTouchSlop();
    }

    /**
     * implements default mechanism for button touch behavior
     */
    public final boolean onTouch(final MotionEvent event) {
        /* checks whether {@code this} touch behavior reacts to touches at all */
        if ((mFlags & TOUCHABLE) == 0) {
            return false;
        }

        // Only a DOWN, or an event during an ongoing press, is handled; once UnsetPressedState
        // clears the mask, later moves of the same gesture are ignored.
        if ((event.getAction() == MotionEvent.ACTION_DOWN)
                || ((mPressedState & (PRESSED | LONG_PRESSED | CANCELED)) != 0)) {

            final boolean clickable = ((mFlags & CLICKABLE) == CLICKABLE);
            final boolean longClickable = ((mFlags & LONG_CLICKABLE) == LONG_CLICKABLE);
            final boolean dragable = ((mFlags & DRAGGABLE) == DRAGGABLE);

            final boolean inContact = ((mPressedState & PRESSED) == PRESSED);
            final boolean inLongPress = ((mPressedState & LONG_PRESSED) == LONG_PRESSED);

            if (clickable || longClickable || dragable) {
                final PointF touchLoc = new PointF(event.getX(), event.getY());
                // These are aliases of the shared point fields, so writing through them updates
                // the fields that the runnables read.
                final PointF pivotOriginDirected = mTouchOffset;
                final PointF lastOutDirected = mLastRawTouchLoc;
                final PointF currentOutDirected = mDragOrigin;
                final PointF currentInDirected = mRawTouchLoc;

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // Drops a delayed unset still pending from the previous tap, so it cannot
                        // clear the new press.
                        if (mUnsetPressedState != null) {
                            mHandler.removeCallbacks(mUnsetPressedState);
                        }
                        final float slop = mInitialTouchSlop;
                        // getRect returns a copy, so the inset below leaves the texture's rect
                        // alone; with a slop of s, the bounds grow by s on every side.
                        final RectWrapper bounds = mTouchTexture.getRect();
                        // Inflate bounds by slop
                        bounds.inset(-slop, -slop);

                        if (!bounds.contains(touchLoc.x, touchLoc.y)) {
                            // the touch started outside of this texture

                            return false;
                        } else {
                            // Stored before posting, because PerformTouchDown reads mRawTouchLoc
                            // and mOnDownTime when it runs.
                            currentInDirected.set(event.getX(), event.getY());

                            final long onDownTime = event.getEventTime();
                            if (performTouchDown == null) {
                                performTouchDown = new PerformTouchDown();
                            }
                            mOnDownTime = onDownTime;
                            mHandler.post(performTouchDown);
                            if (mPendingCheckForTap == null) {
                                mPendingCheckForTap = new CheckForTap();
                            }
                            // Also resets the long-press and drag flags left by any earlier
                            // gesture.
                            mPressedState = TouchBehavior.PRESSED;
                            mHasPerformedLongPress = false;
                            mHasPerformedDrag = false;
                            mHandler.postDelayed(mPendingCheckForTap, mTapTimeout);

                            if (dragable) {
                                // The drag starts at the down point, and the offset from finger to
                                // rect centre is kept so the centre can follow the finger.
                                // Example: a centre of (100,50) and a touch at (90,60) give an
                                // offset of (10,-10).
                                currentOutDirected
                                .set(currentInDirected.x, currentInDirected.y);

                                lastOutDirected.set(currentInDirected.x, currentInDirected.y);

                                final RectWrapper bounds2 = mTouchTexture.getRect();
                                pivotOriginDirected.set(bounds2.centerX() - touchLoc.x,
                                        bounds2.centerY() - touchLoc.y);
                            }

                            // A DOWN inside the bounds ends here, and a DOWN outside has already
                            // returned false, so no DOWN falls through into ACTION_MOVE.
                            break;
                        }
                    }
                    case MotionEvent.ACTION_MOVE: {

                        final float slop;

                        // Moves use the full touch slop, so small drift near the edge does not
                        // cancel the press.
                        slop = mTouchSlop;

                        final RectWrapper bounds = mTouchTexture.getRect();
                        // Inflate bounds by slop
                        bounds.inset(-slop, -slop);
                        // moving outside the bounding box cancels the tap and
                        // any long press
                        if (!bounds.contains(touchLoc.x, touchLoc.y)) {
                            // Leaving the widened bounds clears PRESSED, stops a pending long
                            // press and sets CANCELED; the gesture is still tracked so that UP can
                            // clean up.
                            removeTapCallback();
                            if (inLongPress) {
                                if (mPendingCheckForLongPress != null) {
                                    mHandler.removeCallbacks(mPendingCheckForLongPress);
                                }
                                mPressedState &= ~LONG_PRESSED;
                                mOwner.updateDrawableState();
                            }
                            mPressedState |= CANCELED;
                        }

                        if (dragable) {
                            // if we have not been dragged, and its
                            // clickable/longclickable?
                            if (!mHasPerformedDrag && (clickable || longClickable)) {
                                // did the user perform a minimal drag ? if no
                                // return true.
                                final float dubx =
                                        mDragOrigin.x - event.getX();
                                final float douby = mDragOrigin.y - event.getY();
                                // Example: with a slop of 8, a move of (3,4) from the origin is 5
                                // away, so the event is consumed without a drag. Beyond the slop
                                // the drag starts, and once started this check is skipped.
                                double toSlop = Math.sqrt((dubx * dubx) + (douby * douby));
                                if (toSlop <= mTouchSlop) {
                                    return true;
                                }
                            }
                            // calls onDrag() on textures.
                            currentInDirected.set(event.getX(), event.getY());

                            final PointF swipe = new PointF();
                            // The swipe is previous minus current, so a move 10 pixels to the
                            // right gives swipe.x = -10.
                            swipe.set(lastOutDirected.x - currentInDirected.x,
                                    lastOutDirected.y - currentInDirected.y);

                            lastOutDirected.set(currentInDirected.x, currentInDirected.y);

                            final Vector3F pivot =
                                    new Vector3F(currentInDirected.x, currentInDirected.y, 0);
                            // The pivot is the finger plus the stored offset, which is where the
                            // centre should be: a finger at (120,60) with an offset of (10,-10)
                            // gives (130,50). onDrag is called directly, not posted.
                            pivot.add(pivotOriginDirected.x, pivotOriginDirected.y, 0);
                            mOwner.onDrag(true, currentOutDirected, swipe, pivot);
                            mHasPerformedDrag = true;
                        }

                        break;
                    }
                    case MotionEvent.ACTION_CANCEL: {
                        // Cancel tears down everything the gesture started (tap check, long press,
                        // drag and the touch-up hook), then posts an immediate clear of the press
                        // state.
                        removeTapCallback();
                        if (mHasPerformedLongPress) {
                            postEndLongPressRunnable(event.getEventTime());
                        }
                        if (mHasPerformedDrag) {
                            final long eventTime = event.getEventTime();
                            if (mEndDrag == null) {
                                mEndDrag = new EndDrag();
                            }
                            mEventTime = eventTime;
                            mHandler.post(mEndDrag);
                        }
                        if (inLongPress || inContact) {

                            mTouchUp.set(event.getX(), event.getY());
                            final long eventTime = event.getEventTime();
                            if (performTouchUp == null) {
                                performTouchUp = new PerformTouchUp();
                            }
                            mEventTime = eventTime;
                            mHandler.post(performTouchUp);
                        }
                        if (mUnsetPressedState == null) {
                            mUnsetPressedState = new UnsetPressedState();
                        }
                        mHandler.post(mUnsetPressedState);

                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        if (mUnsetPressedState == null) {
                            mUnsetPressedState = new UnsetPressedState();
                        }

                        // With neither contact nor long press, the press was cancelled by leaving
                        // the bounds or was already cleared; only a cancelled press needs cleanup
                        // here.
                        if (!inContact && !inLongPress) {
                            if ((mPressedState & CANCELED) == CANCELED) {
                                if (mHasPerformedLongPress) {
                                    postEndLongPressRunnable(event.getEventTime());
                                } else {
                                    if (mPendingCheckForLongPress != null) {
                                        mHandler.removeCallbacks(mPendingCheckForLongPress);
                                    }
                                }
                                mHandler.post(mUnsetPressedState);
                            }
                        } else {
                            removeTapCallback();
                            // if we are in long press post the end long press
                            // runnable.
                            if (mHasPerformedLongPress) {
                                postEndLongPressRunnable(event.getEventTime());
                            } else {
                                if (mPendingCheckForLongPress != null) {
                                    mHandler.removeCallbacks(mPendingCheckForLongPress);
                                }
                                // A tap needs the click flag and no drag; a press that reached a
                                // long press gets EndLongPress instead.
                                if (clickable && !mHasPerformedDrag) {
                                    final long eventTime = event.getEventTime();
                                    if (mPerformSingleTap == null) {
                                        mPerformSingleTap = new PerformSingleTap();
                                    }
                                    mEventTime = eventTime;
                                    mHandler.post(mPerformSingleTap);
                                }
                            }
                            // Still PRESSED means the tap timeout had not elapsed, so LONG_PRESSED
                            // is set and the pressed look shows for mPressedStateDuration before
                            // being unset.
                            if (inContact) {
                                mPressedState |= LONG_PRESSED;
                                mOwner.updateDrawableState();
                                mHandler.postDelayed(mUnsetPressedState, mPressedStateDuration);
                            } else {
                                mPressedState &= ~LONG_PRESSED;
                                mHandler.post(mUnsetPressedState);
                            }
                        }
                        // posts the end drag runnable to give up our hold on
                        // that position.
                        if (mHasPerformedDrag) {
                            final long eventTime = event.getEventTime();
                            if (mEndDrag == null) {
                                mEndDrag = new EndDrag();
                            }
                            mEventTime = eventTime;
                            mHandler.post(mEndDrag);
                        }


                        // onTouchUp is posted for every UP that gets this far, whether or not the
                        // press was cancelled.
                        mTouchUp.set(event.getX(), event.getY());
                        final long eventTime = event.getEventTime();
                        if (performTouchUp == null) {
                            performTouchUp = new PerformTouchUp();
                        }
                        mEventTime = eventTime;
                        mHandler.post(performTouchUp);
                        // Logs a touch-up mark when the KPI timeline is on.
                        if (Util.KPI_TIMELINE) {
                            CameraApp.sInstance.getCameraKpi();
                            CameraKpiRecorder.logKeyProgress("Touch Up");
                        }
                        break;
                    }
                    // Other actions, such as extra-pointer events, are not consumed.
                    default:
                        return false;
                }
                // the event has been handled
                return true;
            }
        }

        return false;
    }

    /**
     * Records the event time and posts EndLongPress, which reports the end of the long press to
     * the owner.
     */
    public final void postEndLongPressRunnable(long eventTime) {
        if (mEndLongPress == null) {
            mEndLongPress = new EndLongPress();
        }
        mEventTime = eventTime;
        mHandler.post(mEndLongPress);
    }

    /**
     * Clears PRESSED only when a tap check was ever created; before the first DOWN this does
     * nothing.
     */
    public final void removeTapCallback() {
        if (mPendingCheckForTap != null) {
            mPressedState &= ~PRESSED;
            mHandler.removeCallbacks(mPendingCheckForTap);
        }
    }

    @Override
    public final String toString() {
        return describeState();
    }

    /**
     * Text used by toString when logging the flag and press masks.
     */
    public final String describeState() {
        final StringBuilder b = new StringBuilder();
        b.append("mFlags:").append(mFlags);
        b.append(" mPressedState:").append(mPressedState);
        b.append(" mHasPerformedLongPress: ").append(mHasPerformedLongPress);
        b.append(" mHasPerformedDrag: ").append(mHasPerformedDrag);
        return b.toString();
    }

    /**
     * Runnables posted by onTouch; each calls the owner texture like its counterpart in
     * {@link com.motorola.camera.ui.widgets.gl.ButtonTouchBehavior}. They read mEventTime and
     * mOnDownTime when they run, so those must be set before posting.
     */
    public final class PerformTouchDown implements Runnable {
        @Override
        public final void run() {
            // Passes the mRawTouchLoc object itself, so an owner that keeps the reference sees
            // later drag updates.
            mOwner.onTouchDown(mOnDownTime, mRawTouchLoc);
        }
    }

    public final class PerformTouchUp implements Runnable {
        @Override
        public final void run() {
            mOwner.onTouchUp();
        }
    }

    public final class CheckForTap implements Runnable {
        @Override
        public final void run() {
            // The tap delay has passed, so the contact bit is swapped for the long press bit.
            mPressedState &= ~PRESSED;
            mPressedState |= LONG_PRESSED;
            // Lets the owner redraw for the new state before the long-press wait starts.
            mOwner.updateDrawableState();
            if ((mFlags & LONG_CLICKABLE) == LONG_CLICKABLE) {
                mHasPerformedLongPress = false;
                if (mPendingCheckForLongPress == null) {
                    mPendingCheckForLongPress = new CheckForLongPress();
                }
                // The long press fires mLongPressTimeout after the tap check, that is, the tap
                // timeout plus the long-press timeout after DOWN.
                mHandler.postDelayed(mPendingCheckForLongPress, mLongPressTimeout);
            }
        }
    }

    public final class CheckForLongPress implements Runnable {
        @Override
        public final void run() {
            // A press that was cleared before this runs skips the long press.
            mPressedState &= PRESSED | LONG_PRESSED | CANCELED;
            // The elapsed-time test compares uptime with the DOWN event time, which is on the same
            // clock, and keeps the long press from firing before mLongPressTimeout has passed
            // since DOWN.
            if (mPressedState != UNPRESSED) {
                mEventTime = SystemClock.uptimeMillis();
                if (mEventTime - mOnDownTime >= mLongPressTimeout) {
                    mOwner.onLongPress(true, mRawTouchLoc);
                    mHasPerformedLongPress = true;
                }
            }
        }
    }

    public final class UnsetPressedState implements Runnable {
        @Override
        public final void run() {
            // Clears every bit, CANCELED included, so onTouch ignores moves until the next DOWN.
            mPressedState = UNPRESSED;
            mOwner.updateDrawableState();
        }
    }

    public final class EndLongPress implements Runnable {
        @Override
        public final void run() {
            // false with a null pivot marks the end of a long press for the owner.
            mOwner.onLongPress(false, null);
        }
    }

    public final class PerformSingleTap implements Runnable {
        @Override
        public final void run() {
            // mRawTouchLoc still holds the down location here, since it only moves during a drag
            // and a dragged press gets no tap.
            mOwner.onSingleTap(mRawTouchLoc, mEventTime, mOnDownTime);
        }
    }

    public final class EndDrag implements Runnable {
        @Override
        public final void run() {
            // Null points mark the end of a drag; clearing the flag lets the next touch drag again.
            mOwner.onDrag(false, null, null, null);
            mHasPerformedDrag = false;
        }
    }
}
