/*
 * Shows a preview bitmap rotated 90 degrees and scaled to fit the surface, overlays a translucent
 * colored mask, and lets the user paint or erase that mask by touch. Each stroke segment is drawn
 * twice: onto the ARGB mask bitmap for display and onto an ALPHA_8 byte mask, which is then handed
 * to the CinemagraphEngine singleton. mWidth and mHeight must be set before clearMask allocates
 * the bitmaps, and updateMatrices needs mWindowRect from surfaceChanged and a non-null
 * mPreviewBitmap. clearMask and finishDrawingStroke notify the owning activity by posting to its
 * UI handler.
 */
package com.motorola.camera.cinemagraph;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.core.content.ContextCompat;

import com.motorola.camera3.R;

import java.nio.ByteBuffer;

public class DrawableMaskSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Empty marker type; the code casts every instance to CinemagraphMaskActivity.DrawMaskCallback
     * before using it.
     */
    public interface DrawMaskCallback {
    }

    /**
     * Stroke width in mask pixels; half of it (37 with integer division) is the clamp distance
     * from the mask's side margins.
     */
    private static final int TOUCH_WIDTH = 75;

    public int mCurrentHeight;
    public int mCurrentWidth;
    public DrawMaskCallback mDrawMaskCallback;
    public Bitmap mEmptyBitmap;
    public int mHeight;
    public boolean mIsDrawMode;
    public boolean mIsMaskDrawingEnabled;
    public Bitmap mMaskBitmap;
    public Canvas mMaskCanvas;
    public Matrix mMaskDrawMatrix;
    public int mMarginX;
    public int mMarginY;
    public int mOffsetHeight;
    public int mOffsetWidth;
    public byte[] mOriginalMaskBytes;
    public Bitmap mPreviewBitmap;
    public Canvas mByteCanvas;
    public Bitmap mBytesMask;
    public Matrix mPreviewDrawMatrix;
    public float mScaleFactor;
    public int mWidth;
    public Rect mWindowRect;
    /**
     * With the DST_ATOP mode set on both paints, the result takes the paint's alpha, so drawing
     * with this fully transparent color clears pixels.
     */
    public static final int ERASE_MASK = Color.argb(0, 0, 0, 0);
    /**
     * Full alpha, so every byte the byte paint covers in the ALPHA_8 mask becomes 0xFF.
     */
    public static final int SOLID_ALPHA = Color.argb(0xff, 0xff, 0xff, 0xff);
    public final CinemagraphEngine mEngine;
    public float mLastPosX;
    public float mLastPosY;
    public final Paint mPaint;
    public final Paint mBytePaint;
    public final int mMaskColor;
    /**
     * Vertical gap above the rotated preview, which centers it in the window; touch mapping
     * subtracts it.
     */
    public float mPreviewOffsetY;
    public final SurfaceHolder mHolder;

    public DrawableMaskSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHolder = getHolder();
        mHolder.addCallback(this);
        mHolder.setFormat(PixelFormat.RGBA_8888);
        mEngine = CinemagraphEngine.getInstance();
        mIsMaskDrawingEnabled = true;

        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(TOUCH_WIDTH);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));


        mBytePaint = new Paint();
        mBytePaint.setStyle(Paint.Style.STROKE);
        mBytePaint.setStrokeWidth(TOUCH_WIDTH);
        mBytePaint.setStrokeCap(Paint.Cap.ROUND);
        mBytePaint.setStrokeJoin(Paint.Join.ROUND);
        mBytePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));

        Color color = Color.valueOf(ContextCompat.getColor(context, R.color.secondary_main));
        // float components are in the 0..1 range, so the 8-bit alpha is scaled down
        mMaskColor = Color.argb(0x98 / 255.0F, color.red(), color.green(), color.blue());
        // Starts in draw mode.
        setPaintColor(true);
    }

    /**
     * Synchronized with updatePreviewFrame so bitmaps are not recycled while a frame is drawn from
     * them.
     */
    public final synchronized void clearMask() {
        if (mMaskBitmap != null) {
            mMaskBitmap.recycle();
        }
        if (mBytesMask != null) {
            mBytesMask.recycle();
        }
        if (mEmptyBitmap != null) {
            mEmptyBitmap.recycle();
        }

        mMaskBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        mMaskCanvas = new Canvas(mMaskBitmap);
        mMaskCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        mBytesMask = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ALPHA_8);
        // Never drawn on, so it stays all zero and isEmptyMask compares against it.
        mEmptyBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ALPHA_8);
        mByteCanvas = new Canvas(mBytesMask);
        mByteCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        if (mDrawMaskCallback != null) {
            // the callback posts its mask-cleared runnable on the activity's UI handler
            CinemagraphMaskActivity.DrawMaskCallback holder = (CinemagraphMaskActivity.DrawMaskCallback) mDrawMaskCallback;
            ((CinemagraphMaskActivity) holder.format).mUiHandler.post((Runnable) holder.drmSession);
        }

        // Pushes the now-empty byte mask so the engine matches the display.
        updateMaskToEngine();
        // Nulling the matrix makes updatePreviewFrame rebuild both matrices on its next call.
        mMaskDrawMatrix = null;
    }

    /**
     * Expects one byte per pixel and silently ignores any array whose length is not mWidth *
     * mHeight; the mask bitmaps must already exist (clearMask). Only pixels inside the margins are
     * read. Each nonzero byte there becomes -1 (0xFF) in the caller's array and gets the mask
     * color for display. Bytes outside the margins are copied unchanged into the byte mask but
     * stay transparent on screen. Example: with width 100 and marginX 10, x runs 10..89.
     */
    public final void drawMaskFromBits(byte[] maskBits) {
        if (maskBits.length != mWidth * mHeight) {
            return;
        }
        int[] colors = new int[maskBits.length];
        for (int y = mMarginY; y < mHeight - mMarginY; ++y) {
            for (int x = mMarginX; x < mWidth - mMarginX; ++x) {
                if (maskBits[y * mWidth + x] != 0) {
                    maskBits[y * mWidth + x] = -1;
                    colors[y * mWidth + x] = mMaskColor;
                }
            }
        }

        mBytesMask.copyPixelsFromBuffer(ByteBuffer.wrap(maskBits));
        mMaskBitmap.setPixels(colors, 0, mWidth, 0, 0, mWidth, mHeight);
    }

    /**
     * Zeroing the last position is the sentinel that onTouchEvent's move case reads as "no start
     * point yet".
     */
    public final void finishDrawingStroke() {
        mLastPosX = 0;
        mLastPosY = 0;
        if (mDrawMaskCallback != null) {
            if (mIsDrawMode) {
                CinemagraphMaskActivity.DrawMaskCallback holder = (CinemagraphMaskActivity.DrawMaskCallback) mDrawMaskCallback;
                ((CinemagraphMaskActivity) holder.format).mUiHandler
                        .post(holder::onMaskDrawn);
            } else {
                // In erase mode the activity is told only when erasing left the mask fully empty.
                if (isEmptyMask()) {
                    CinemagraphMaskActivity.DrawMaskCallback holder = (CinemagraphMaskActivity.DrawMaskCallback) mDrawMaskCallback;
                    ((CinemagraphMaskActivity) holder.format).mUiHandler.post((Runnable) holder.drmSession);
                }
            }
        }
    }

    public int getOffsetWidth() {
        return this.mOffsetWidth;
    }

    public int getOffsetheight() {
        return this.mOffsetHeight;
    }

    public int getmMarginX() {
        return this.mMarginX;
    }

    public int getmMarginY() {
        return this.mMarginY;
    }

    public final boolean isEmptyMask() {
        // A null reference bitmap counts as empty; otherwise sameAs compares pixels against the
        // all-zero bitmap.
        return mEmptyBitmap == null || mEmptyBitmap.sameAs(mBytesMask);
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        // Redraws only when the view grew past its recorded size and a preview exists.
        if (mCurrentWidth != 0 && mCurrentHeight != 0 && (width > mCurrentWidth || height > mCurrentHeight) &&
                mPreviewBitmap != null) {
            updatePreviewFrame();
        }
        // The size is recorded on the first layout or when the bounds change.
        if (changed || mCurrentWidth == 0 || mCurrentHeight == 0) {
            mCurrentWidth = width;
            mCurrentHeight = height;
        }
    }

    @Override // android.view.View
    public final boolean onTouchEvent(MotionEvent e) {
        int drawMaskTouchX;
        // Touches are consumed but ignored until drawing is enabled, the surface is sized and a
        // preview is set.
        if (this.mIsMaskDrawingEnabled && this.mWindowRect != null && this.mPreviewBitmap != null) {
            // Because the preview is rotated, its width runs down the screen, so the band spans
            // mPreviewOffsetY to mPreviewOffsetY + previewWidth * mScaleFactor.
            if (e.getY() > this.mPreviewOffsetY && e.getY() <= this.mPreviewOffsetY +
                    this.mPreviewBitmap.getWidth() * this.mScaleFactor) {

                int imageWidth = this.mMaskBitmap.getHeight() - (this.mMarginY * 2);
                // Converts window pixels to mask pixels.
                float scaleFactor = (float) imageWidth / this.mWindowRect.width();
                float drawMaskTouchY = (e.getY() - this.mPreviewOffsetY) * scaleFactor;
                // Screen x maps to a mirrored mask row. Example: mHeight 1000, marginY 100, window
                // width 400 gives scale 2; touch x 0 gives 900, x 50 gives 800, x 400 gives 100.
                float drawMaskTouchX2 = mHeight - (scaleFactor * e.getX() + this.mMarginY);
                // Screen y, offset into the band and scaled, becomes the mask column after the
                // left margin.
                float drawMaskTouchX3 = drawMaskTouchY + this.mMarginX;
                // The clamp applies only when painting. A point within half a stroke of the left
                // margin is stored at the edge without drawing. A point within a full stroke is
                // snapped there and drawn. Example: marginX 20 snaps anything below 95 to 57, and
                // anything below 57 draws nothing. The right edge at mOffsetWidth + mMarginX works
                // the same way.
                if (this.mIsDrawMode) {
                    // keep the stroke inside the mask's horizontal margins
                    if (drawMaskTouchX3 < this.mMarginX + (TOUCH_WIDTH/2)) {
                        drawMaskTouchX3 = this.mMarginX + (TOUCH_WIDTH/2);
                        mLastPosX = drawMaskTouchX3;
                        mLastPosY = drawMaskTouchX2;
                        return true;
                    } else if (drawMaskTouchX3 < this.mMarginX + TOUCH_WIDTH) {
                        drawMaskTouchX3 = this.mMarginX + (TOUCH_WIDTH/2);
                    } else if (drawMaskTouchX3 > (this.mOffsetWidth + this.mMarginX) - (TOUCH_WIDTH/2)) {
                        drawMaskTouchX = (this.mOffsetWidth + this.mMarginX) - (TOUCH_WIDTH/2);
                        mLastPosX = drawMaskTouchX;
                        mLastPosY = drawMaskTouchX2;
                        return true;
                    } else if (drawMaskTouchX3 > (this.mOffsetWidth + this.mMarginX) - TOUCH_WIDTH) {
                        drawMaskTouchX3 = (this.mOffsetWidth + this.mMarginX) - (TOUCH_WIDTH / 2.0F);
                    }
                }
                switch (e.getActionMasked()) {
                    // A down event only records the start point.
                    case MotionEvent.ACTION_DOWN: // 0
                        this.mLastPosX = drawMaskTouchX3;
                        this.mLastPosY = drawMaskTouchX2;
                        return true;
                    case MotionEvent.ACTION_MOVE: // 2
                        // After finishDrawingStroke the start is (0, 0), so the first move only
                        // records a point instead of drawing a line from the corner.
                        if (mLastPosX == 0 && mLastPosY == 0) {
                            this.mLastPosX = drawMaskTouchX3;
                            this.mLastPosY = drawMaskTouchX2;
                        } else {
                            // The same segment goes to both canvases so the displayed mask and the
                            // engine's byte mask stay in step.
                            mMaskCanvas.drawLine(this.mLastPosX, this.mLastPosY, drawMaskTouchX3, drawMaskTouchX2, this.mPaint);
                            mByteCanvas.drawLine(this.mLastPosX, this.mLastPosY, drawMaskTouchX3, drawMaskTouchX2, this.mBytePaint);
                            this.mLastPosX = drawMaskTouchX3;
                            this.mLastPosY = drawMaskTouchX2;
                            // The engine is updated after every segment, not just when the stroke
                            // ends.
                            updateMaskToEngine();
                        }
                        return true;
                    case MotionEvent.ACTION_UP: // 1
                        mMaskCanvas.drawLine(this.mLastPosX, this.mLastPosY, drawMaskTouchX3, drawMaskTouchX2, this.mPaint);
                        mByteCanvas.drawLine(this.mLastPosX, this.mLastPosY, drawMaskTouchX3, drawMaskTouchX2, this.mBytePaint);
                        finishDrawingStroke();
                        updateMaskToEngine();
                        return true;
                    default:
                        return true;
                }
            }
            // Leaving the preview band ends the stroke, so re-entering starts a new stroke rather
            // than drawing a line across the gap.
            finishDrawingStroke();
        }
        return true;
    }

    public void setDrawMaskCallback(DrawMaskCallback drawMaskCallback) {
        this.mDrawMaskCallback = drawMaskCallback;
    }

    public void setMaskDrawingEnabled(boolean enabled) {
        this.mIsMaskDrawingEnabled = enabled;
    }

    /**
     * The display paint uses the translucent mask color while the byte paint uses full alpha, so
     * the engine sees a binary mask.
     */
    public void setPaintColor(boolean drawMode) {
        this.mIsDrawMode = drawMode;
        mPaint.setColor(drawMode ? this.mMaskColor : ERASE_MASK);
        mBytePaint.setColor(drawMode ? SOLID_ALPHA : ERASE_MASK);
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Full surface size, used by both the touch mapping and the matrices.
        this.mWindowRect = new Rect(0, 0, width, height);
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder vSurfaceHolder) {
    }

    public final void updateMaskToEngine() {
        mEngine.setMask(mBytesMask);
    }

    public final void updateMatrices() {
        this.mPreviewDrawMatrix = new Matrix();
        if (this.mMaskBitmap == null) {
            // Allocates the mask first if needed, since the mask matrix reads its size.
            clearMask();
        }
        // Rotating 90 degrees about the origin moves the image to negative x; the later translate
        // by the window width brings it back on screen.
        this.mPreviewDrawMatrix.preRotate(90.0f);
        // Scales the preview height to the window width. Example: window 1080x2400 and preview
        // 1600x1200 give scale 0.9, rotated height 1440, offset (2400-1440)/2 = 480.
        this.mScaleFactor = (float) this.mWindowRect.width() / this.mPreviewBitmap.getHeight();
        this.mPreviewDrawMatrix.preScale(this.mScaleFactor, this.mScaleFactor);
        this.mPreviewOffsetY = (this.mWindowRect.height() - (((float)this.mPreviewBitmap.getWidth()) * this.mScaleFactor)) / 2.0f;
        this.mPreviewDrawMatrix.postTranslate((float)this.mWindowRect.width(), this.mPreviewOffsetY);
        this.mMaskDrawMatrix = new Matrix();
        this.mMaskDrawMatrix.preRotate(90.0f);
        this.mMaskDrawMatrix.preScale(this.mScaleFactor, this.mScaleFactor);
        // The extra marginY * scale shift means that, when the mask is the preview plus marginY on
        // each side, its inner area lines up with the preview and the margins fall outside both
        // sides of the window.
        this.mMaskDrawMatrix
                .postTranslate(((float)this.mWindowRect.width()) + (((float) this.mMarginY) * this.mScaleFactor),
                        (this.mWindowRect.height() - (((float) this.mMaskBitmap.getWidth()) * this.mScaleFactor)) / 2.0f);
    }

    public final boolean updatePreviewFrame() {
        synchronized (this) {
            // lockCanvas can return null while the surface is not ready; the method then returns
            // false.
            Canvas canvas = this.mHolder.lockCanvas();
            if (canvas == null || this.mWindowRect == null) {
                if (canvas != null) {
                    // A canvas that was locked is still posted back when the window rect is
                    // missing.
                    this.mHolder.unlockCanvasAndPost(canvas);
                }
                return false;
            }
            canvas.drawColor(Color.BLACK);
            if (this.mPreviewDrawMatrix == null || this.mMaskDrawMatrix == null) {
                updateMatrices();
            }
            canvas.drawBitmap(this.mPreviewBitmap, this.mPreviewDrawMatrix, null);
            // The mask overlay is skipped while drawing is disabled.
            if (this.mIsMaskDrawingEnabled) {
                canvas.drawBitmap(this.mMaskBitmap, this.mMaskDrawMatrix, null);
            }
            this.mHolder.unlockCanvasAndPost(canvas);
        }
        return true;
    }
}
