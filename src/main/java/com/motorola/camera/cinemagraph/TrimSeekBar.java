/*
 * Draws a horizontal trim bar for a clip: a row of thumbnail bitmaps, a selected frame range with
 * draggable start and end handles, shading outside the range, and a play head that a repeating
 * ValueAnimator sweeps across the selection. The view size and the total frame count give a
 * per-frame pixel width. updateSelectionDimens turns the start and end frames into mSelectionRect,
 * refreshes the handle touch areas and rebuilds the animator. The nested GestureListener hit-tests
 * handles on touch-down and moves a selection edge while scrolling; onTouchEvent commits the
 * dragged frame on finger lift through setSelectionStart or setSelectionEnd. Playback start and
 * cancel are posted to a private HandlerThread, and release recycles the thumbnails and quits that
 * thread's looper.
 */
package com.motorola.camera.cinemagraph;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.core.content.ContextCompat;

import com.motorola.camera.utility.DisplayMetricsHelper;
import com.motorola.camera3.R;

import java.util.List;
import java.util.HashMap;

/**
 * Handle codes are shared by the view and its listener: 0 means no handle, 1 the start handle and
 * 2 the end handle.
 */
public class TrimSeekBar extends View {
    public boolean mAutoPlay;
    /**
     * Source crop rectangle in bitmap pixels, used for every thumbnail but computed from the first
     * bitmap only.
     */
    public Rect mAuxBitmapRect;
    /**
     * Scratch rectangle reused for each shape in onDraw, so its value means nothing between draws.
     */
    public RectF mAuxDrawRect;
    public Paint mBackgroundPaint;
    public int mCurrentFrame;
    public GestureDetector mDetector;
    /**
     * Content area inset by the padding and by half a handle width on each side, so handles
     * centred on the selection edges stay inside the view.
     */
    public Rect mDrawableRect;
    public boolean mIsBounce;
    public boolean mIsPlaying;
    public Paint mOutsideShadowPaint;
    /**
     * Pixel span of the selected frames; during a drag its edges move freely, and they snap to
     * frame boundaries only when updateSelectionDimens runs again.
     */
    public RectF mSelectionRect;
    public int mTotalFrameCount;
    public List mThumbList;
    public boolean mAllowDrawDurationUpdate;
    public TrimSeekBar.OnFrameUpdateCallback mFrameCallback;
    public int mFrameInterval;
    /**
     * Pixels per frame: drawable width divided by total frames; stays 0 until both the view size
     * and the frame count are known.
     */
    public float mFrameWidth;
    public TrimSeekBar.GestureListener mGestureListener;
    public Paint mHandlePaint;
    public ValueAnimator mPlaybackAnimator;
    public Handler mPlaybackHandler;
    public ValueAnimator.AnimatorUpdateListener mPlaybackListener;
    public TrimSeekBar.OnTimelineEditCallback mTimelineCallback;
    public Paint mTouchAreaPaint;
    public TrimSeekBar.OnTrimCallback mTrimCallback;
    public int mSelectionStartFrame;
    public int mSelectionEndFrame;
    public int mActiveHandle;
    public boolean mDrawPlayHead;
    public boolean mRestrictPlayheadPosition;
    /**
     * Extra milliseconds added to every frame interval when the playback duration is computed.
     */
    public long mDrawDurationAdjust = 0;
    public float mPlayHeadPosition;
    public float mThumbWidth;
    public float mPlayHeadWidth;
    public float mHandleWidth;
    public float mHandleHeight;
    public float mHandleActiveHeight;
    public float mMinSelectionWidth;
    public float mThumbSpacing;

    public TrimSeekBar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    public TrimSeekBar(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        init();
    }

    /**
     * Minimum selection width in pixels: a whole number of frames, and never fewer than three.
     * Example: frame width 10, minimum selection 4, handle 12 gives ceil(16 / 10) = 2, raised to
     * 3, so 30 pixels.
     */
    private float getMinWidth() {
        return Math.max(3.0f, (float) Math.ceil((this.mMinSelectionWidth + this.mHandleWidth) / this.mFrameWidth)) * this.mFrameWidth;
    }

    /**
     * onDraw draws the active handle taller, so the redraw is needed at once.
     */
    final void setActiveHandle(int activeHandle) {
        this.mActiveHandle = activeHandle;
        invalidate();
    }

    public final synchronized boolean hasThumbnails() {
        boolean result;
        result = false;
        if (this.mThumbList != null && this.mThumbList.size() > 0) {
            result = true;
        }
        return result;
    }

    public final void init() {
        // Sizes scale with density, so they are in pixels. Both handle heights stay 0 until the
        // view size and the frame count are known.
        float density = DisplayMetricsHelper.getDisplayMetrics(getContext()).density;
        this.mAutoPlay = true;
        this.mRestrictPlayheadPosition = true;
        this.mDrawPlayHead = true;
        this.mIsBounce = false;
        this.mAllowDrawDurationUpdate = true;
        this.mIsPlaying = false;
        this.mTotalFrameCount = 0;
        this.mSelectionStartFrame = 0;
        this.mSelectionEndFrame = 0;
        this.mCurrentFrame = 0;
        this.mFrameInterval = 66;
        this.mActiveHandle = 0;
        this.mPlayHeadPosition = 0.0f;
        this.mFrameWidth = 0.0f;
        this.mThumbWidth = 0.0f;
        this.mPlayHeadWidth = 1.0f * density;
        this.mHandleWidth = 6.0f * density;
        this.mHandleHeight = 0.0f;
        this.mHandleActiveHeight = 0.0f;
        // Thumbnail spacing and minimum selection width share the same 2 dp value.
        this.mThumbSpacing = this.mMinSelectionWidth = density * 2.0f;
        this.mSelectionRect = new RectF();
        this.mAuxDrawRect = new RectF();
        this.mAuxBitmapRect = new Rect();
        this.mDrawableRect = new Rect();
        // Flag 1 is Paint.ANTI_ALIAS_FLAG.
        this.mOutsideShadowPaint = new Paint(1);
        this.mBackgroundPaint = new Paint(1);
        this.mHandlePaint = new Paint(1);
        this.mHandlePaint.setStyle(Paint.Style.FILL);
        int color = ContextCompat.getColor(getContext(), R.color.trim_seekbar_trim_area_overlay);
        int color2 = ContextCompat.getColor(getContext(), R.color.trim_seekbar_trim_handle);
        this.mBackgroundPaint.setColor(-16777216);
        this.mOutsideShadowPaint.setColor(color);
        this.mHandlePaint.setColor(color2);
        this.mTouchAreaPaint = new Paint(1);
        this.mTouchAreaPaint.setStyle(Paint.Style.STROKE);
        this.mTouchAreaPaint.setStrokeWidth(0.0f);
        this.mTouchAreaPaint.setColor(ContextCompat.getColor(getContext(), R.color.white));
        this.mGestureListener = new TrimSeekBar.GestureListener(this);
        this.mDetector = new GestureDetector(getContext(), this.mGestureListener);
        this.mDetector.setIsLongpressEnabled(false);
        // The animator is started and cancelled only through runnables posted to this thread's
        // looper; it is never started directly.
        HandlerThread handlerThread = new HandlerThread("Animator");
        handlerThread.start();
        this.mPlaybackHandler = new Handler(handlerThread.getLooper());
        this.mPlaybackListener = animation -> {
            // The play head follows the animated x position; the frame under it is reported as
            // not coming from the user.
            this.mPlayHeadPosition = (Float) animation.getAnimatedValue();
            // The frame is the floor of the offset divided by the frame width. Example: drawable
            // left 20, frame width 10, position 55 gives frame 3.
            int frame = (int) ((this.mPlayHeadPosition - this.mDrawableRect.left) / this.mFrameWidth);
            if (this.mFrameCallback != null) {
                this.mFrameCallback.onFrameUpdate(frame, false);
            }
            invalidate();
        };
    }

    /**
     * True only when an animator exists and the last call was play. The flag changes as soon as
     * play or stop is called, before the posted runnable runs.
     */
    public final synchronized boolean isPlaying() {
        boolean result;
        result = false;
        if (this.mPlaybackAnimator != null && this.mIsPlaying) {
            result = true;
        }
        return result;
    }

    /**
     * Does nothing when auto play is off. The animator starts later on the playback thread, and it
     * also shows the play head again.
     */
    public final synchronized void play() {
        Handler handler = this.mPlaybackHandler;
        if (handler != null && this.mAutoPlay) {
            handler.post(() -> {
                ValueAnimator valueAnimator = this.mPlaybackAnimator;
                if (valueAnimator != null) {
                    this.mDrawPlayHead = true;
                    valueAnimator.start();
                }
            });
            this.mIsPlaying = true;
        }
    }

    /**
     * Mirrors play: the posted cancel also hides the play head, and nothing happens when auto play
     * is off.
     */
    public final synchronized void stop() {
        Handler handler = this.mPlaybackHandler;
        if (handler == null || !this.mAutoPlay) {
            return;
        }
        handler.post(() -> {
            ValueAnimator valueAnimator = this.mPlaybackAnimator;
            if (valueAnimator != null) {
                this.mDrawPlayHead = false;
                valueAnimator.cancel();
            }
        });
        this.mIsPlaying = false;
    }

    /**
     * Creates the animator once and afterwards reuses it, stopping playback first; it never
     * restarts playback, so callers such as setBounceLoop call play afterwards. Example duration:
     * frames 10 to 19 with interval 66 and no adjustment gives 10 × 66 = 660 ms.
     */
    public final void updatePlaybackAnimator() {
        if (this.mPlaybackAnimator == null) {
            this.mPlaybackAnimator = ValueAnimator.ofFloat(this.mSelectionRect.left, this.mSelectionRect.right);
            // -1 is ValueAnimator.INFINITE, so the sweep loops until it is cancelled.
            this.mPlaybackAnimator.setRepeatCount(-1);
            this.mPlaybackAnimator.addUpdateListener(this.mPlaybackListener);
        } else {
            if (isPlaying()) {
                stop();
            }
            this.mPlaybackAnimator.setFloatValues(this.mSelectionRect.left, this.mSelectionRect.right);
        }
        long duration = ((this.mSelectionEndFrame - this.mSelectionStartFrame) + 1) * (this.mDrawDurationAdjust + this.mFrameInterval);
        this.mPlaybackAnimator.setDuration(duration);
        this.mPlaybackAnimator.setInterpolator(new LinearInterpolator());
        // 2 is REVERSE and 1 is RESTART, so bounce mode sweeps back and forth instead of jumping
        // back to the left edge.
        this.mPlaybackAnimator.setRepeatMode(this.mIsBounce ? 2 : 1);
    }

    /**
     * Smallest x the end edge may reach while it is dragged.
     */
    public float getEndTrimmingMin() {
        return this.mSelectionRect.left + getMinWidth();
    }

    public synchronized int getSelectionEndFrame() {
        return this.mSelectionEndFrame;
    }

    public synchronized int getSelectionStartFrame() {
        return this.mSelectionStartFrame;
    }

    /**
     * Largest x the start edge may reach while it is dragged.
     */
    public float getStartTrimmingMax() {
        return this.mSelectionRect.right - getMinWidth();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(this.mDrawableRect, this.mBackgroundPaint);
        if (hasThumbnails()) {
            for (int i = 0; i < this.mThumbList.size(); i++) {
                Bitmap bitmap = (Bitmap) this.mThumbList.get(i);
                // Each slot after the first advances by the thumbnail width plus the spacing.
                // Example: width 50, spacing 4, i = 2 gives left + 108.
                float thumbLeft = ((i > 0 ? this.mThumbSpacing : 0.0f) + this.mThumbWidth) * i + this.mDrawableRect.left;
                this.mAuxDrawRect.set(thumbLeft, this.mDrawableRect.top, this.mThumbWidth + thumbLeft, this.mDrawableRect.bottom);
                canvas.drawBitmap(bitmap, this.mAuxBitmapRect, this.mAuxDrawRect, null);
            }
        }
        if (this.mDrawPlayHead) {
            // Clamped so the whole play head stays inside the drawable, even at the right edge,
            // where the position can equal drawable right.
            float playHeadLeft = Math.max(this.mDrawableRect.left, Math.min(this.mDrawableRect.right - this.mPlayHeadWidth, this.mPlayHeadPosition));
            this.mAuxDrawRect.set(playHeadLeft, this.mDrawableRect.top, this.mPlayHeadWidth + playHeadLeft, this.mDrawableRect.bottom);
            canvas.drawRect(this.mAuxDrawRect, this.mHandlePaint);
        }
        // Shade the trimmed-out areas on both sides of the selection.
        float selectionLeft = this.mSelectionRect.left;
        int drawableLeft = this.mDrawableRect.left;
        if (selectionLeft > drawableLeft) {
            this.mAuxDrawRect.set(drawableLeft, this.mDrawableRect.top, selectionLeft, this.mDrawableRect.bottom);
            canvas.drawRect(this.mAuxDrawRect, this.mOutsideShadowPaint);
        }
        float selectionRight = this.mSelectionRect.right;
        int drawableRight = this.mDrawableRect.right;
        if (selectionRight < drawableRight) {
            this.mAuxDrawRect.set(selectionRight, this.mDrawableRect.top, drawableRight, this.mDrawableRect.bottom);
            canvas.drawRect(this.mAuxDrawRect, this.mOutsideShadowPaint);
        }
        float startRadius = this.mHandleWidth / 2.0f;
        // The inset centres the handle vertically; the active handle uses the taller height.
        // Example: selection height 60 and handle height 30 give an inset of 15; an active height
        // of 50 gives 5.
        float startInset = (this.mSelectionRect.height() - (this.mActiveHandle == 1 ? this.mHandleActiveHeight : this.mHandleHeight)) / 2.0f;
        float startX = this.mSelectionRect.left;
        this.mAuxDrawRect.set(startX - startRadius, this.mSelectionRect.top + startInset, startX + startRadius, this.mSelectionRect.bottom - startInset);
        canvas.drawRoundRect(this.mAuxDrawRect, startRadius, startRadius, this.mHandlePaint);
        float endRadius = this.mHandleWidth / 2.0f;
        float endInset = (this.mSelectionRect.height() - (this.mActiveHandle == 2 ? this.mHandleActiveHeight : this.mHandleHeight)) / 2.0f;
        float endX = this.mSelectionRect.right;
        this.mAuxDrawRect.set(endX - endRadius, this.mSelectionRect.top + endInset, endX + endRadius, this.mSelectionRect.bottom - endInset);
        canvas.drawRoundRect(this.mAuxDrawRect, endRadius, endRadius, this.mHandlePaint);
    }

    /**
     * Empty hook, called only after a size change that leaves a non-zero drawable area.
     */
    public void onDrawableRectUpdated(Rect rect) {
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Excludes the whole view from system gesture navigation, so handle drags near the screen
        // edges reach this view.
        setSystemGestureExclusionRects(List.of(new Rect(0, 0, getWidth(), getHeight())));
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (w != 0 && h != 0) {
            int halfHandle = (int) (this.mHandleWidth / 2.0f);
            this.mDrawableRect.set(halfHandle + getPaddingLeft(), getPaddingTop(), (w - getPaddingRight()) - halfHandle, h - getPaddingBottom());
            if (this.mTotalFrameCount > 0) {
                this.mFrameWidth = (this.mDrawableRect.width() * 1.0f) / this.mTotalFrameCount;
            }
            onDrawableRectUpdated(this.mDrawableRect);
        } else {
            // A zero-size drawable makes the selection and thumbnail updates below return early.
            this.mDrawableRect.set(0, 0, 0, 0);
        }
        updateSelectionDimens();
        updateThumbDimens();
        if (this.mDrawableRect.width() != 0 && this.mDrawableRect.height() != 0 && this.mTotalFrameCount != 0) {
            // The handles are half the drawable height, and the active one is five sixths of it.
            this.mHandleHeight = this.mDrawableRect.height() * 0.5f;
            this.mHandleActiveHeight = this.mDrawableRect.height() * 0.8333333f;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        boolean onTouchEvent = this.mDetector.onTouchEvent(motionEvent);
        if (!onTouchEvent && motionEvent.getAction() == 1) {
            TrimSeekBar.GestureListener listener = this.mGestureListener;
            TrimSeekBar bar = listener.seekBar;
            TrimSeekBar.OnTrimCallback trimCallback = bar.mTrimCallback;
            if (trimCallback != null) {
                trimCallback.onTrim(false);
            }
            // Clears the highlight first. setSelectionStart or setSelectionEnd then snaps the rect
            // to the frame and notifies, or resumes playback when the frame did not change.
            bar.setActiveHandle(0);
            int handle = listener.mCurrentSelectedHandle;
            if (handle == 1) {
                bar.setSelectionStart(listener.mCurrentSelectedFrame);
            } else if (handle == 2) {
                bar.setSelectionEnd(listener.mCurrentSelectedFrame);
            } else {
                // A lift with no handle selected leaves everything as it is and reports the event
                // unhandled.
                return false;
            }
            listener.mCurrentSelectedHandle = 0;
            listener.mCurrentSelectedFrame = -1;
            return true;
        }
        return onTouchEvent;
    }

    /**
     * The view recycles the thumbnail bitmaps it was given, so the caller must not draw them
     * afterwards. quitSafely lets messages that are already due finish before the playback looper
     * ends.
     */
    public final synchronized void release() {
        if (hasThumbnails()) {
            for (Bitmap bitmap : (List<Bitmap>) this.mThumbList) {
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            this.mThumbList = null;
        }
        if (isPlaying()) {
            stop();
        }
        if (this.mPlaybackAnimator != null) {
            this.mPlaybackAnimator.removeAllUpdateListeners();
        }
        if (this.mPlaybackHandler != null) {
            this.mPlaybackHandler.removeCallbacksAndMessages(null);
            this.mPlaybackHandler.getLooper().quitSafely();
        }
    }

    public void setAutoPlay(boolean autoPlay) {
        this.mAutoPlay = autoPlay;
    }

    /**
     * Rebuilds the animator with the new repeat mode and then restarts playback.
     */
    public synchronized void setBounceLoop(boolean bounce) {
        this.mIsBounce = bounce;
        updatePlaybackAnimator();
        play();
    }

    /**
     * Resets the selection to the whole clip, frames 0 to count - 1. Handle heights update only
     * when the view already has a size.
     */
    public synchronized void setFrameCount(int frameCount) {
        this.mTotalFrameCount = frameCount;
        this.mSelectionStartFrame = 0;
        this.mSelectionEndFrame = this.mTotalFrameCount - 1;
        updateSelectionDimens();
        if (this.mDrawableRect.width() != 0 && this.mDrawableRect.height() != 0 && this.mTotalFrameCount != 0) {
            this.mHandleHeight = this.mDrawableRect.height() * 0.5f;
            this.mHandleActiveHeight = this.mDrawableRect.height() * 0.8333333f;
        }
        invalidate();
    }

    /**
     * Changes the playback duration; running playback is stopped and is not restarted here.
     */
    public synchronized void setFrameInterval(int frameInterval) {
        this.mFrameInterval = frameInterval;
        updatePlaybackAnimator();
    }

    public void setOnFrameUpdateCallback(TrimSeekBar.OnFrameUpdateCallback callback) {
        this.mFrameCallback = callback;
    }

    public void setOnTimelineEditCallback(TrimSeekBar.OnTimelineEditCallback callback) {
        this.mTimelineCallback = callback;
    }

    public void setOnTrimCallback(TrimSeekBar.OnTrimCallback callback) {
        this.mTrimCallback = callback;
    }

    /**
     * Frame end + 1 and frame total are allowed, so the head can sit on the right edge of the last
     * frame. Example: selection 2 to 5 with restriction allows frames 2 through 6.
     */
    public void setPlayHeadFrame(int frame) {
        boolean outsideSelection = this.mRestrictPlayheadPosition && (frame < this.mSelectionStartFrame || frame > this.mSelectionEndFrame + 1);
        if (outsideSelection || frame < 0 || frame > this.mTotalFrameCount) {
            throw new IllegalArgumentException("Frame out of range");
        }
        this.mPlayHeadPosition = this.mDrawableRect.left + (frame * this.mFrameWidth);
        // postInvalidate allows calls from threads other than the UI thread, such as the playback
        // handler.
        postInvalidate();
    }

    public void setPlayHeadVisible(boolean visible) {
        this.mDrawPlayHead = visible;
    }

    public void setRestrictPlayheadPosition(boolean restrict) {
        this.mRestrictPlayheadPosition = restrict;
    }

    /**
     * The end frame is inclusive. A changed value is reported together with the current start;
     * only an unchanged value restarts playback here, because updateSelectionDimens has already
     * stopped any running playback.
     */
    public synchronized void setSelectionEnd(int frame) {
        boolean changed = this.mSelectionEndFrame != frame;
        this.mSelectionEndFrame = frame;
        updateSelectionDimens();
        invalidate();
        if (changed) {
            if (this.mTimelineCallback != null) {
                this.mTimelineCallback.onTimelineEdited(getSelectionStartFrame(), frame);
            }
        } else {
            play();
        }
    }

    /**
     * Same rules as setSelectionEnd, applied to the start frame.
     */
    public synchronized void setSelectionStart(int frame) {
        boolean changed = this.mSelectionStartFrame != frame;
        this.mSelectionStartFrame = frame;
        updateSelectionDimens();
        invalidate();
        if (changed) {
            if (this.mTimelineCallback != null) {
                this.mTimelineCallback.onTimelineEdited(frame, getSelectionEndFrame());
            }
        } else {
            play();
        }
    }

    public synchronized List<Bitmap> getThumbnails() {
        return this.mThumbList;
    }

    /**
     * The view keeps this list; updateThumbDimens recomputes the slot width and the crop from the
     * first bitmap.
     */
    public synchronized void setThumbnails(List<Bitmap> thumbnails) {
        this.mThumbList = thumbnails;
        updateThumbDimens();
        invalidate();
    }

    /**
     * Works only once: after the first adjustment of an existing animator, further calls are
     * ignored until onDown enables them again. Example: draw duration 100 and interval 66 give an
     * adjustment of 34; 10 frames then last 1000 ms.
     */
    public final synchronized void updateDrawDuration(long drawDuration) {
        if (!this.mAllowDrawDurationUpdate) {
            return;
        }
        // Time spent drawing beyond one frame interval stretches every frame of the playback.
        this.mDrawDurationAdjust = Math.max(drawDuration - this.mFrameInterval, 0L);
        if (this.mPlaybackAnimator != null) {
            long duration = ((this.mSelectionEndFrame - this.mSelectionStartFrame) + 1) * (this.mDrawDurationAdjust + this.mFrameInterval);
            this.mPlaybackAnimator.setDuration(duration);
            this.mAllowDrawDurationUpdate = false;
        }
    }

    /**
     * Returns early until the view has a size and frames. Example: drawable left 6, frame width 4,
     * frames 10 to 19 give a selection from 46 to 86, because the end frame is inclusive.
     */
    public final void updateSelectionDimens() {
        if (this.mDrawableRect.width() == 0 || this.mDrawableRect.height() == 0 || this.mTotalFrameCount == 0) {
            return;
        }
        this.mFrameWidth = (this.mDrawableRect.width() * 1.0f) / this.mTotalFrameCount;
        this.mSelectionRect.top = this.mDrawableRect.top;
        this.mSelectionRect.bottom = this.mDrawableRect.bottom;
        this.mSelectionRect.left = this.mDrawableRect.left + (this.mSelectionStartFrame * this.mFrameWidth);
        this.mSelectionRect.right = this.mDrawableRect.left + ((this.mSelectionEndFrame + 1) * this.mFrameWidth);
        this.mGestureListener.updateTouchAreas();
        updatePlaybackAnimator();
    }

    /**
     * Slot width shares the drawable width after the gaps. Example: 388 pixels, 5 thumbnails,
     * spacing 2 give (388 - 8) / 5 = 76.
     */
    public final void updateThumbDimens() {
        if (this.mDrawableRect.width() == 0 || this.mDrawableRect.height() == 0 || !hasThumbnails()) {
            return;
        }
        this.mThumbWidth = (this.mDrawableRect.width() - ((this.mThumbList.size() - 1) * this.mThumbSpacing)) / this.mThumbList.size();
        float thumbAspect = this.mThumbWidth / this.mDrawableRect.height();
        Bitmap bitmap = (Bitmap) this.mThumbList.get(0);
        float bitmapAspect = (bitmap.getWidth() * 1.0f) / bitmap.getHeight();
        // Center-crop the bitmap to the aspect ratio of one thumbnail slot.
        float left = 0.0f;
        float top;
        float width;
        float height;
        // A bitmap wider than the slot keeps its full height and is cropped at both sides.
        // Example: 1920 × 1080 against a slot aspect of 76 / 60 gives a width of about 1368 and a
        // left of about 276. Otherwise the full width is kept and the top and bottom are cropped.
        if (bitmapAspect > thumbAspect) {
            height = bitmap.getHeight();
            width = thumbAspect * height;
            left = (bitmap.getWidth() - width) / 2.0f;
            top = 0.0f;
        } else {
            width = bitmap.getWidth();
            height = width / thumbAspect;
            top = (bitmap.getHeight() - height) / 2.0f;
        }
        this.mAuxBitmapRect.set((int) left, (int) top, (int) (left + width), (int) (top + height));
    }

/**
 * Receives true on every scroll event and false on a finger lift that the detector did not
 * consume.
 */
public interface OnTrimCallback {
    void onTrim(boolean isTrimming);
}

/**
 * Both frames are inclusive indices.
 */
public interface OnTimelineEditCallback {
    void onTimelineEdited(int startFrame, int endFrame);
}

/**
 * fromUser is true for handle drags and false for frames reached by the playback animation.
 */
public interface OnFrameUpdateCallback {
    void onFrameUpdate(int frame, boolean fromUser);
}

public static final class GestureListener extends GestureDetector.SimpleOnGestureListener {
    /**
     * Half of 36 dp, so each handle's touch area is 36 dp wide.
     */
    public final float mExtraTouchArea;
    public final TrimSeekBar seekBar;
    /**
     * Keys 0, 1 and 2 map to fixed rectangles; hit tests only ever use 1 and 2.
     */
    public final HashMap mTouchAreas = new HashMap();
    /**
     * Turns false when a drag hits a limit or the finger leaves the drawable, and turns true again
     * only once the finger is back over the handle's touch area.
     */
    public boolean mShouldMove = true;
    public int mCurrentSelectedHandle = 0;
    /**
     * -1 means no frame has been picked.
     */
    public int mCurrentSelectedFrame = -1;

    public GestureListener(TrimSeekBar trimSeekBar) {
        this.seekBar = trimSeekBar;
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
        // Dragging pauses playback and lets the next draw duration reading adjust the animator
        // again.
        trimSeekBar.stop();
        trimSeekBar.mAllowDrawDurationUpdate = true;
        trimSeekBar.setActiveHandle(this.mCurrentSelectedHandle);
        trimSeekBar.invalidate();
        return true;
    }

    @Override
    public final boolean onScroll(MotionEvent downEvent, MotionEvent moveEvent, float distanceX, float distanceY) {
        TrimSeekBar trimSeekBar = this.seekBar;
        TrimSeekBar.OnTrimCallback trimCallback = trimSeekBar.mTrimCallback;
        if (trimCallback != null) {
            trimCallback.onTrim(true);
        }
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
            // The start edge is held between the drawable left and getStartTrimmingMax; a drag
            // past either limit, or a finger left of the drawable, pauses movement.
            float max = Math.max(trimSeekBar.mSelectionRect.left - distanceX, trimSeekBar.mDrawableRect.left);
            trimSeekBar.mSelectionRect.left = Math.min(startTrimmingMax, max);
            this.mShouldMove = max <= startTrimmingMax && moveEvent.getX() >= ((float) trimSeekBar.mDrawableRect.left);
            // Dragging the start handle gives the frame at the edge position, before the
            // clamp to 0 and the last frame.
            frame = Math.round((trimSeekBar.mSelectionRect.left - trimSeekBar.mDrawableRect.left) / trimSeekBar.mFrameWidth);
        } else if (handle == 2) {
            float endTrimmingMin = trimSeekBar.getEndTrimmingMin();
            // Mirror of the start case: the end edge stays between getEndTrimmingMin and the
            // drawable right.
            float min = Math.min(trimSeekBar.mSelectionRect.right - distanceX, trimSeekBar.mDrawableRect.right);
            trimSeekBar.mSelectionRect.right = Math.max(endTrimmingMin, min);
            this.mShouldMove = min >= endTrimmingMin && moveEvent.getX() <= ((float) trimSeekBar.mDrawableRect.right);
            // The right edge lies after the inclusive end frame, hence the - 1. Example: right 86,
            // left 6, frame width 4 gives 20 - 1 = 19.
            frame = Math.round((trimSeekBar.mSelectionRect.right - trimSeekBar.mDrawableRect.left) / trimSeekBar.mFrameWidth) - 1;
        } else {
            return false;
        }
        int clampedFrame = Math.max(0, Math.min(frame, trimSeekBar.mTotalFrameCount - 1));
        // The frame callback fires only when the snapped frame changes, not on every scroll event.
        if (this.mCurrentSelectedFrame != clampedFrame) {
            this.mCurrentSelectedFrame = clampedFrame;
            if (trimSeekBar.isPlaying()) {
                trimSeekBar.stop();
            }
            TrimSeekBar.OnFrameUpdateCallback frameCallback = trimSeekBar.mFrameCallback;
            if (frameCallback != null) {
                frameCallback.onFrameUpdate(clampedFrame, true);
            }
        }
        trimSeekBar.invalidate();
        return true;
    }

    /**
     * Recomputes the areas first, because the selection edges may have moved since the last event;
     * any handle other than 1 or 2 never matches.
     */
    public final boolean trimHandleContainsInput(MotionEvent motionEvent, int handle) {
        updateTouchAreas();
        RectF rectF = this.mTouchAreas.get(Integer.valueOf(handle)) != null ? (RectF) this.mTouchAreas.get(Integer.valueOf(handle)) : new RectF();
        return (handle == 1 || handle == 2) && rectF.contains(motionEvent.getX(), motionEvent.getY());
    }

    /**
     * Each area is 2 × mExtraTouchArea wide and centred half a handle width inside its selection
     * edge.
     */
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
}
