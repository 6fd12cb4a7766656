/*
 * Paints mDataList as a white filled silhouette over a translucent black square into a bitmap,
 * then hands that bitmap to the BitmapTexture base. Callers store values in mDataList and call
 * updateHistogram, which does nothing until the texture is loaded. The bitmap is created on first
 * use, reused by later updates and recycled on unload. An orientation change queues
 * mRotateRunnable on the GL thread, and each frame onPreDraw lets mAnimationTracker update the MVP
 * matrix.
 */
package com.motorola.camera.ui.widgets.gl.textures;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.RectF;

import com.motorola.camera.ui.widgets.gl.AnimationTracker;
import com.motorola.camera.ui.widgets.gl.FadeOutRunnable;
import com.motorola.camera.ui.widgets.gl.SurfaceTextureRenderer;
import com.motorola.camera.ui.widgets.gl.iGlComponent;
import com.motorola.camera.ui.widgets.gl.iRenderer;

public final class HistogramTexture
extends BitmapTexture {
    /**
     * The full box is COEFFICIENT dp scaled by each ratio, which makes it 60 dp wide and 40 dp
     * high.
     */
    private static final float WIDTH_RATIO = 1.5f;
    private static final float HEIGHT_RATIO = 1.0f;
    private static final float COEFFICIENT = 40.0f;
    public final float mDensity;
    public final iGlComponent mGlComponent;
    /**
     * Raw bin values supplied by the caller; only their size relative to the largest value
     * matters, since each one is scaled against it.
     */
    public int[] mDataList;
    /**
     * Created by the first successful updateHistogram and reused after that, so each update
     * redraws the same pixels.
     */
    public Bitmap mHistogramBitmap;
    public final float mWidth;
    public final float mHeight;
    public final FadeOutRunnable mRotateRunnable;
    /**
     * 2 dp, in pixels, kept on each side between the box edge and the plotted area.
     */
    public final float mMargin;
    public final AnimationTracker mAnimationTracker;

    public HistogramTexture(iRenderer renderer, iGlComponent glComponent) {
        super(renderer);
        mAnimationTracker = new AnimationTracker();
        mRotateRunnable = new FadeOutRunnable(this, 5);
        mGlComponent = glComponent;
        // The cast requires the renderer to be a SurfaceTextureRenderer.
        mDensity = ((SurfaceTextureRenderer) mRenderer).getSurfaceDensity();
        // Padding of 2dp
        mMargin = 2.0f * mDensity;
        // The plot area is the box minus the margin on both sides; at density 2 the width is 120 −
        // 8 = 112 px and the height 80 − 8 = 72 px.
        mWidth = WIDTH_RATIO * COEFFICIENT * mDensity - 4.0f * mDensity;
        mHeight = HEIGHT_RATIO * COEFFICIENT * mDensity - 4.0f * mDensity;
    }

    @Override
    public synchronized void loadTexture() {
        super.loadTexture();
    }

    @Override
    public synchronized void unloadTexture() {
        // The bitmap is recycled before the base unload and then nulled, so the next update after
        // a reload allocates a fresh one.
        if (mHistogramBitmap != null) {
            mHistogramBitmap.recycle();
            mHistogramBitmap = null;
        }

        super.unloadTexture();
    }

    @Override
    public void onPreDraw(float[] mvpMatrix, float[] verticesBuffer) {
        mAnimationTracker.animationUpdate(mvpMatrix);
    }

    @Override
    public PointF getLayoutSize() {
        // Reports the inner plot size, not the full bitmap size.
        return new PointF(mWidth, mHeight);
    }

    public synchronized void hide() {
        setVisibility(false);
    }

    @Override
    public void setDisplayOrientation(int displayOrientation) {
        // The rotation runnable is queued on the GL thread rather than run on the caller's thread.
        super.setDisplayOrientation(displayOrientation);

        ((SurfaceTextureRenderer)mRenderer).runOnGlThread(mRotateRunnable);
    }

    public void updateHistogram() {
        // If the texture is not loaded, the call returns without drawing, and the data is not used
        // until the next call after loading.
        if (mTextureLoaded) {
            final int[] datalist = mDataList;
            if (datalist == null || datalist.length == 0) {
                return;
            }

            Bitmap bitmap = mHistogramBitmap;
            if (bitmap == null) {
                // The bitmap covers the full box, truncated to whole pixels; at density 2 that is
                // 120 × 80.
                bitmap = Bitmap.createBitmap(
                    (int) (COEFFICIENT * WIDTH_RATIO * mDensity),
                    (int) (COEFFICIENT * HEIGHT_RATIO * mDensity),
                    Bitmap.Config.ARGB_8888);
                mHistogramBitmap = bitmap;
            }

            Canvas canvas = new Canvas(bitmap);
            // Drawing transparent in SRC mode replaces every pixel, which wipes the previous
            // histogram from the reused bitmap.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.SRC);
            canvas.save();
            final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            paint.setColor(Color.BLACK);
            paint.setStrokeWidth(1.f);
            paint.setStyle(Paint.Style.FILL);
            paint.setAlpha(0x66);
            canvas.drawRect(
                new RectF(0.f, 0.f, 60.0f * mDensity, 60.0f * mDensity),
                paint);
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(0.f);
            // The following code loops through each index on the combined histogram array and
            // first normalize it so that it can be mapped to a point on the histogram graph where
            // (x, y) point on the graph can be calculated.
            int max = 0;
            // get the max value of values
            for (final int value : datalist) {
                // max starts at 0, so if no value is positive it stays 0 and only the backdrop is
                // drawn.
                max = value > max ? value : max;
            }
            // map each value to a point clamped inside the margins
            final float height = mHeight;
            final float margin = mMargin;
            Point[] points = new Point[datalist.length];
            // A max of 0 would divide by zero, so no points are built.
            if (max == 0) {
                points = null;
            } else {
                for (int i = 0; i < points.length; i++) {
                    int temp = i % datalist.length;
                    // The values are spaced evenly across the width; at density 2 with five
                    // values, x is 112 / 4 × i + 4, which gives 4, 32, 60, 88 and 116.
                    float x = mWidth / (datalist.length - 1) * temp + margin;
                    x = Math.min(Math.max(margin, x), mWidth + margin);
                    // The largest value maps to the top margin and zero to the baseline; with
                    // height 72, margin 4 and a value of max / 2, y = 72 − 36 + 4 = 40.
                    float y = height - (float) mDataList[i] / max * height + margin;
                    y = Math.min(Math.max(margin, y), height + margin);
                    points[i] = new Point((int) x, (int) y);
                }
            }

            if (null != points) {
                Point firstPoint = points[0];
                Point lastPoint = points[points.length - 1];

                final Path path = new Path();
                // The path starts on the baseline under the first point, runs through every point
                // and drops back to the baseline, so close() encloses the area under the curve for
                // the fill.
                path.moveTo(firstPoint.x, height + margin);
                for (final Point point : points) {
                    path.lineTo(point.x, point.y);
                }
                path.lineTo(lastPoint.x, height + margin);
                path.close();
                canvas.drawPath(path, paint);
            }
            // The base texture is given the redrawn bitmap even when only the backdrop was
            // painted.
            setBitmap(bitmap, false);
        }
    }
}
