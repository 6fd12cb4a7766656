/*
 * Renders a document-scan overlay into one reusable ARGB bitmap and hands it to the base
 * BitmapTexture. updateTexture takes the bitmap size and a state. In state 2 it draws a
 * translucent mask with the quadrilateral from mPoints cut out and outlined; in state 3 it draws
 * four rounded corner brackets inset from the edges. The bitmap is reallocated only when the size
 * changes, and mState records the last drawing so that state 3 is redrawn only on entering it or
 * after a resize. unloadTexture releases the base texture and recycles the bitmap.
 */
package com.motorola.camera.ui.widgets.gl.textures;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import com.motorola.camera.CameraApp;
import com.motorola.camera.ui.widgets.gl.SurfaceTextureRenderer;
import com.motorola.camera.ui.widgets.gl.iRenderer;
import com.motorola.camera3.R;

import java.util.ArrayList;

/**
 * DocScanRectTexture is used to draw a rect on document.
 */
public final class DocScanRectTexture extends BitmapTexture {

    /** A list of points */
    public final ArrayList mPoints = new ArrayList(4);

    /** LineWidth */
    public final int mLineWidth;

    /** Bitmap holding the drawn mask or corner marks */
    public Bitmap mFixedBitmap;

    /** backColor to mask the whole screen */
    public final int mBackColor;

    /**
     * Size of mFixedBitmap, compared with each requested size to decide whether to reallocate.
     */
    public int mWidth;

    public int mHeight;

    /**
     * Last drawing made. It starts at 1, so the first state 3 request always draws.
     */
    public int mState = 1;

    /**
     * Scales the stroke width and the bracket dimensions.
     */
    public final float mDensity;

    /**
     * Create a new DocScanRectTexture
     * @param renderer The renderer for this texture.
     */
    public DocScanRectTexture(final iRenderer renderer) {
        super(renderer);

        SurfaceTextureRenderer str = (SurfaceTextureRenderer) renderer;

        mDensity = str.getSurfaceDensity();

        // Truncated to an int; for example, density 3 gives 4.5, which becomes 4.
        mLineWidth = (int) (1.5f * mDensity);

        mBackColor = CameraApp.sInstance.getColor(R.color.black_50);
    }

    /** Nothing to update before drawing */
    @Override
    public final void onPreDraw(float[] vpMatrix, float[] mvpMatrix) {}

    @Override
    public final synchronized void unloadTexture() {
        super.unloadTexture();

        // The bitmap is still null if updateTexture never ran.
        if(mFixedBitmap != null) {
            mFixedBitmap.recycle();
            mFixedBitmap = null;
        }
    }

    /**
     * Update Scan Rect
     *
     * @param w Width
     * @param h Height
     * @param state State
     */
    public final void updateTexture(int w, int h, int state) {

        boolean sizeChanged = false;

        // True on the first call and on any size change; sizeChanged then forces a redraw below.
        if(mFixedBitmap == null || mWidth != w || mHeight!= h) {
            sizeChanged = true;
            mWidth = w;
            mHeight = h;

            if(mFixedBitmap != null) mFixedBitmap.recycle();

            mFixedBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        }

        // Both branches clear the whole bitmap with SRC mode first, so nothing from an earlier
        // drawing survives.
        Canvas canvas = new Canvas(mFixedBitmap);
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth((float) mLineWidth);

        // Redrawn on every state 2 call so that moved points show up. mPoints must hold at least
        // four Point objects, otherwise get throws IndexOutOfBoundsException.
        if (state == 2) {
            canvas.drawColor(mBackColor, PorterDuff.Mode.SRC);

            Path polygonPath = new Path();

            polygonPath.moveTo(((Point) mPoints.get(0)).x, ((Point) mPoints.get(0)).y);
            polygonPath.lineTo(((Point) mPoints.get(1)).x, ((Point) mPoints.get(1)).y);
            polygonPath.lineTo(((Point) mPoints.get(2)).x, ((Point) mPoints.get(2)).y);
            polygonPath.lineTo(((Point) mPoints.get(3)).x, ((Point) mPoints.get(3)).y);
            polygonPath.lineTo(((Point) mPoints.get(0)).x, ((Point) mPoints.get(0)).y);
            polygonPath.close();

            // erase bound color
            paint.setColor(Color.TRANSPARENT);
            // SRC_IN scales the source by the destination alpha, and the source here is fully
            // transparent, so every pixel inside the polygon becomes transparent and punches a
            // hole in the mask.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            paint.setStyle(Paint.Style.FILL);
            canvas.drawPath(polygonPath, paint);
            // draw boundary
            paint.setColor(CameraApp.sInstance.getColor(R.color.doc_scan_border_color));
            // SRC replaces the pixels along the outline with the border color instead of blending
            // them with the mask.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(polygonPath, paint);

            mState = 2;

            setBitmap(mFixedBitmap, false);
        } else if(mState != 3 && state == 3
                || sizeChanged) {
            // Precedence is (mState != 3 && state == 3) || sizeChanged, so a fresh or resized
            // bitmap gets brackets even when another state is requested, and mState becomes 3. Any
            // state other than 2 or 3 with an unchanged size leaves the bitmap as it was.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.SRC);
            paint.setColor(CameraApp.sInstance.getColor(R.color.white));
            paint.setStyle(Paint.Style.STROKE);

            // Sizes are divided by the texture's x scale so the brackets keep the same on-screen
            // size when the texture is scaled.
            float scale = getScale(3).x;

            // For example, density 2 and scale 2 give arm length 16, arc radius 4 and inset 48.
            float width = 16 * mDensity / scale;
            float height = 16 * mDensity / scale;
            float offset = 4 * mDensity / scale;
            float linePadding = 48 * mDensity / scale;

            RectF salon = new RectF();
            // Top-left bracket: each arm starts offset away from the inset corner, and a quarter
            // arc of radius offset joins them. With the numbers above, the horizontal arm runs
            // from x 52 to 68 at y 48, and the arc's box spans 48 to 56.
            float startX = linePadding + offset;
            canvas.drawLine(startX, linePadding, startX + width, linePadding, paint);
            canvas.drawLine(linePadding, startX, linePadding, startX + height, paint);
            salon.set(linePadding, linePadding,
                    linePadding + 2 * offset, linePadding + 2 * offset);
            canvas.drawArc(salon, 180, 90, false, paint);

            // Top-right bracket, mirrored about the inset right edge.
            float rs = mWidth - linePadding;
            float sx = rs - offset;
            canvas.drawLine(sx, linePadding, sx - width, linePadding, paint);
            canvas.drawLine(rs, startX, rs, startX + height, paint);
            salon.set(rs - 2 * offset, linePadding, rs, linePadding + 2 * offset);
            canvas.drawArc(salon, 270, 90, false, paint);

            // Bottom-right bracket; its horizontal arm reuses sx from the top-right bracket.
            float rb = mWidth - linePadding;
            float bs = mHeight - linePadding;
            float sy = bs - offset;
            canvas.drawLine(sx, bs, sx - width, bs, paint);
            canvas.drawLine(rb, sy, rb, sy - height, paint);
            salon.set(rb - 2 * offset, bs - 2 * offset, rb, bs);
            canvas.drawArc(salon, 0, 90, false, paint);

            // Bottom-left bracket, mirroring the top-left one about the inset bottom edge.
            float bb = mHeight - linePadding;
            sy = bb - offset;
            canvas.drawLine(startX, bb, startX + width, bb, paint);
            canvas.drawLine(linePadding, sy, linePadding, sy - height, paint);
            salon.set(linePadding, bb - 2 * offset, linePadding + 2 * offset, bb);
            canvas.drawArc(salon, 90, 90, false, paint);

            // Later state 3 requests skip redrawing until the size changes or state 2 has been
            // drawn.
            mState = 3;

            setBitmap(mFixedBitmap, false);
        }
    }
}
