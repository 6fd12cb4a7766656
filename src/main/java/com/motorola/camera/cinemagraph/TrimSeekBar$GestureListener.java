package com.motorola.camera.cinemagraph;

import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;

import java.util.HashMap;

/**
 * Translates touches into handle drags. A drag moves the selection rectangle live but only records
 * the frame, which onTouchEvent commits on release.
 */
public final class TrimSeekBar$GestureListener extends GestureDetector.SimpleOnGestureListener {
    public final float mExtraTouchArea;
    public final TrimSeekBar seekBar;
    public final HashMap mTouchAreas = new HashMap();
    public boolean mShouldMove = true;
    public int mCurrentSelectedHandle = 0;
    public int mCurrentSelectedFrame = -1;

    public TrimSeekBar$GestureListener(TrimSeekBar trimSeekBar) {
        this.seekBar = trimSeekBar;
        // Each handle's touch zone reaches half of 36 density-scaled pixels on either side of its
        // centre.
        this.mExtraTouchArea = (trimSeekBar.getResources().getDisplayMetrics().density * 36.0f) / 2.0f;
        this.mTouchAreas.put(0, new RectF());
        this.mTouchAreas.put(1, new RectF());
        this.mTouchAreas.put(2, new RectF());
    }

    @Override
    public final boolean onDown(MotionEvent motionEvent) {
        TrimSeekBar trimSeekBar = this.seekBar;
        int frame;
        if (trimHandleContainsInput(motionEvent, 1)) {
            this.mCurrentSelectedHandle = 1;
            frame = trimSeekBar.mSelectionStartFrame;
        } else if (trimHandleContainsInput(motionEvent, 2)) {
            this.mCurrentSelectedHandle = 2;
            frame = trimSeekBar.mSelectionEndFrame;
        } else {
            this.mCurrentSelectedHandle = 0;
            this.mCurrentSelectedFrame = -1;
            return false;
        }
        this.mCurrentSelectedFrame = frame;
        this.mShouldMove = true;
        // Touching a handle stops playback and allows the next draw-duration measurement to retime
        // the animator.
        trimSeekBar.stop();
        trimSeekBar.mAllowDrawDurationUpdate = true;
        trimSeekBar.setActiveHandle(this.mCurrentSelectedHandle);
        trimSeekBar.invalidate();
        return true;
    }

    @Override
    public final boolean onScroll(MotionEvent downEvent, MotionEvent moveEvent, float distanceX, float distanceY) {
        TrimSeekBar trimSeekBar = this.seekBar;
        TrimSeekBar$OnTrimCallback trimCallback = trimSeekBar.mTrimCallback;
        if (trimCallback != null) {
            trimCallback.onTrim(true);
        }
        // After the finger leaves the allowed range, movement stays frozen until it returns over
        // the handle.
        if (!this.mShouldMove && trimHandleContainsInput(moveEvent, this.mCurrentSelectedHandle)) {
            this.mShouldMove = true;
        }
        if (!this.mShouldMove) {
            return false;
        }
        int handle = this.mCurrentSelectedHandle;
        int frame;
        if (handle == 1) {
            float startTrimmingMax = trimSeekBar.getStartTrimmingMax();
            float max = Math.max(trimSeekBar.mSelectionRect.left - distanceX, trimSeekBar.mDrawableRect.left);
            trimSeekBar.mSelectionRect.left = Math.min(startTrimmingMax, max);
            this.mShouldMove = max <= startTrimmingMax && moveEvent.getX() >= ((float) trimSeekBar.mDrawableRect.left);
            // Dragging the start handle gives a frame one lower than the edge position, before the
            // clamp to 0 and the last frame.
            frame = Math.round((trimSeekBar.mSelectionRect.left - trimSeekBar.mDrawableRect.left) / trimSeekBar.mFrameWidth) - 1;
        } else if (handle == 2) {
            float endTrimmingMin = trimSeekBar.getEndTrimmingMin();
            float min = Math.min(trimSeekBar.mSelectionRect.right - distanceX, trimSeekBar.mDrawableRect.right);
            trimSeekBar.mSelectionRect.right = Math.max(endTrimmingMin, min);
            this.mShouldMove = min >= endTrimmingMin && moveEvent.getX() <= ((float) trimSeekBar.mDrawableRect.right);
            frame = Math.round((trimSeekBar.mSelectionRect.right - trimSeekBar.mDrawableRect.left) / trimSeekBar.mFrameWidth);
        } else {
            return false;
        }
        // The frame is kept within 0 and the last frame, and the callback fires only when it
        // changes.
        int clampedFrame = Math.max(0, Math.min(frame, trimSeekBar.mTotalFrameCount - 1));
        if (this.mCurrentSelectedFrame != clampedFrame) {
            this.mCurrentSelectedFrame = clampedFrame;
            if (trimSeekBar.isPlaying()) {
                trimSeekBar.stop();
            }
            TrimSeekBar$OnFrameUpdateCallback frameCallback = trimSeekBar.mFrameCallback;
            if (frameCallback != null) {
                frameCallback.onFrameUpdate(clampedFrame, true);
            }
        }
        trimSeekBar.invalidate();
        return true;
    }

    public final boolean trimHandleContainsInput(MotionEvent motionEvent, int handle) {
        updateTouchAreas();
        // Ids other than 1 and 2 never match a touch.
        RectF rectF = this.mTouchAreas.get(Integer.valueOf(handle)) != null ? (RectF) this.mTouchAreas.get(Integer.valueOf(handle)) : new RectF();
        return (handle == 1 || handle == 2) && rectF.contains(motionEvent.getX(), motionEvent.getY());
    }

    public final void updateTouchAreas() {
        RectF startArea = (RectF) this.mTouchAreas.get(1);
        float extra = this.mExtraTouchArea;
        if (startArea != null) {
            float selectionLeft = this.seekBar.mSelectionRect.left;
            float halfHandle = this.seekBar.mHandleWidth / 2.0f;
            TrimSeekBar trimSeekBar = this.seekBar;
            startArea.set((selectionLeft + halfHandle) - extra, trimSeekBar.mSelectionRect.top, (selectionLeft + halfHandle) + extra, trimSeekBar.mSelectionRect.bottom);
        }
        RectF endArea = (RectF) this.mTouchAreas.get(2);
        if (endArea != null) {
            float selectionRight = this.seekBar.mSelectionRect.right;
            float halfHandle = this.seekBar.mHandleWidth / 2.0f;
            TrimSeekBar trimSeekBar2 = this.seekBar;
            endArea.set((selectionRight - halfHandle) - extra, trimSeekBar2.mSelectionRect.top, (selectionRight - halfHandle) + extra, trimSeekBar2.mSelectionRect.bottom);
        }
        // When the two touch areas overlap, push them apart evenly.
        if (startArea != null && endArea != null && startArea.right > endArea.left) {
            float overlap = (startArea.right - endArea.left) / 2.0f;
            startArea.offset(-overlap, 0.0f);
            endArea.offset(overlap, 0.0f);
        }
    }
}
