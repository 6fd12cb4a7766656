/*
 * Draws a magnified crop of a photo into one half of its own bitmap on each DocRectangleView
 * adjusting callback. setupImage keeps a mutable copy of the photo, and setRect sizes the view and
 * derives an inset display rectangle. onDocAdjusting scales the callback's bitmap over that copy,
 * picks a crop from the touch point, mPosition, mTouchPoint and mTargetRect, and scales it into a
 * half with a gray outline. releaseResources clears everything, after which callbacks do nothing
 * until setupImage runs again.
 */
package com.motorola.camera.editor.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.motorola.camera.Util;
import com.motorola.camera3.R;

public class AdjustingMagnifier extends AppCompatImageView implements
        DocRectangleView.DocAdjustListener {

    /**
     * Boundary moved to the origin and inset 16 dp on each side; getDisplayRect cuts it in half.
     */
    public Rect mDisplayRect;

    /**
     * Rect in photo coordinates whose width or height, plus 200 px margins, sets the crop for
     * ordinals 5 and 7 and the TOP positions.
     */
    public Rect mTargetRect;

    /**
     * Sets the view and final bitmap size; null or empty makes onDocAdjusting just re-show the
     * last final bitmap.
     */
    public Rect mBoundary;

    // Position values; 0 means no position.
    private static final int BOTTOM_LEFT = 1;
    private static final int BOTTOM_RIGHT = 2;
    private static final int TOP_LEFT = 3;
    private static final int TOP_RIGHT = 4;

    public int mPosition = BOTTOM_RIGHT;

    public DocRectangleView.TouchPoint mTouchPoint;

    public Bitmap mBitmap;
    public Bitmap mComposeBitmap;
    public Bitmap mFinalBitmap;

    public Canvas mComposeCanvas;
    public Canvas mFinalCanvas;

    public Paint mPaint;

    public AdjustingMagnifier(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    /**
     * Returns a half of mDisplayRect, going by the code: BOTTOM_LEFT the upper half, BOTTOM_RIGHT
     * the lower, TOP_LEFT the left, TOP_RIGHT the right. It splits at half of bottom or right: for
     * (48,48,1032,1872) the cut is at y 936. Any other position gives an empty rect.
     */
    private Rect getDisplayRect() {
        int left = 0;
        int top = 0;
        int right = 0;
        int bottom = 0;
        switch(mPosition) {
            case BOTTOM_LEFT:
                left = mDisplayRect.left;
                top = mDisplayRect.top;
                right = mDisplayRect.right;
                bottom = mDisplayRect.bottom / 2;
                break;

            case BOTTOM_RIGHT:
                left = mDisplayRect.left;
                top = mDisplayRect.bottom / 2;
                right = mDisplayRect.right;
                bottom = mDisplayRect.bottom;
                break;

            case TOP_LEFT:
                left = mDisplayRect.left;
                top = mDisplayRect.top;
                right = mDisplayRect.right / 2;
                bottom = mDisplayRect.bottom;
                break;

            case TOP_RIGHT:
                left = mDisplayRect.right / 2;
                top = mDisplayRect.top;
                right = mDisplayRect.right;
                bottom = mDisplayRect.bottom;
                break;
        }
        return new Rect(left, top, right, bottom);
    }

    /**
     * Distance in photo pixels kept between the touch point and the nearer crop sides for corner
     * ordinals.
     */
    private static final int OFFSET = 600;

    @Override
    public final void onDocAdjusting(Bitmap bm, PointF point) {
        if (mBitmap == null) {
            return;
        }

        if (getVisibility() == View.GONE) {
            return;
        }

        if (mBoundary == null || mBoundary.width() <= 0 || mBoundary.height() <= 0) {
            setImageBitmap(mFinalBitmap);
            return;
        }

        if (mComposeBitmap == null) {
            mComposeBitmap = Bitmap.createBitmap(mBitmap.getWidth(), mBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        }

        if (mComposeCanvas == null) {
            mComposeCanvas = new Canvas(mComposeBitmap);
        }

        mComposeCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        Rect src, dst;

        src = new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        dst = new Rect(0, 0, mComposeBitmap.getWidth(), mComposeBitmap.getHeight());
        mComposeCanvas.drawBitmap(mBitmap, src, dst, null);

        src = new Rect(0, 0, bm.getWidth(), bm.getHeight());
        // Scaled to the full photo size, so the overlay lines up with the photo whatever its own
        // size.
        mComposeCanvas.drawBitmap(bm, src, dst, null);

        // Sized from mBoundary on first use only; a later setRect does not resize it until
        // releaseResources.
        if (mFinalBitmap == null) {
            mFinalBitmap = Bitmap.createBitmap(mBoundary.width(), mBoundary.height(), Bitmap.Config.ARGB_8888);
        }
        if (mFinalCanvas == null) {
            mFinalCanvas = new Canvas(mFinalBitmap);
        }

        mFinalCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        final Rect displayRect = getDisplayRect();
        Canvas outputCanvas = mFinalCanvas;
        Bitmap sourceBitmap = mComposeBitmap;
        final Rect aspectRect = getDisplayRect();
        // Aspect of the target half, used so the crop draws without stretching, e.g. 984 by 936
        // gives about 1.05.
        final float displayRatio = (float) aspectRect.width() / aspectRect.height();
        final int x = (int) point.x;
        final int y = (int) point.y;
        // Crop width is two thirds of the photo: 3000 px gives 2000 wide and 2000 / 1.05 ≈ 1904
        // high.
        final float ratio = 1.5f;

        final Rect area = new Rect();
        switch(mPosition) {
            case BOTTOM_LEFT:
                //fall through
            case BOTTOM_RIGHT:
                final float magWidth = mBitmap.getWidth() / ratio;
                final int magW = (int) magWidth;
                final int magH = (int) (magWidth / displayRatio);
                int left = 0, top = 0, right = 0, bottom = 0;
                // Cases are ordinals of DocRectangleView.TouchPoint.
                switch(mTouchPoint.ordinal()) {
                    case 0:
                        left = Math.max(0, x - OFFSET);
                        left = Math.min(left, mBitmap.getWidth() - magW);
                        top = Math.max(0, y - OFFSET);
                        top = Math.min(top, mBitmap.getHeight() - magH);
                        right = left + magW;
                        bottom = top + magH;
                        break;
                    case 1:
                        left = Math.max(0, x - (magW - OFFSET));
                        left = Math.min(left, mBitmap.getWidth() - magW);
                        top = Math.max(0, y - OFFSET);
                        top = Math.min(top, mBitmap.getHeight() - magH);
                        right = left + magW;
                        bottom = top + magH;
                        break;
                    case 2:
                        left = Math.max(0, x - (magW - OFFSET));
                        left = Math.min(left, mBitmap.getWidth() - magW);
                        top = Math.max(0, y - (magH - OFFSET));
                        top = Math.min(top, mBitmap.getHeight() - magH);
                        right = left + magW;
                        bottom = top + magH;
                        break;
                    case 3:
                        left = Math.max(0, x - OFFSET);
                        left = Math.min(left, mBitmap.getWidth() - magW);
                        top = Math.max(0, y - (magH - OFFSET));
                        top = Math.min(top, mBitmap.getHeight() - magH);
                        right = left + magW;
                        bottom = top + magH;
                        break;
                    case 5:
                        //fall through
                    case 7:
                        // Spans the target width plus 200 px each side, with height from the
                        // aspect, centred on y and clamped vertically.
                        final int targetHeight = (int) ((mTargetRect.width() + 400) / displayRatio);
                        left = mTargetRect.left - 200;
                        top = Math.max(0, y - targetHeight / 2);
                        top = Math.min(top, mBitmap.getHeight() - targetHeight);
                        right = mTargetRect.right + 200;
                        bottom = top + targetHeight;
                        break;
                }

                area.set(left, top, right, bottom);
                break;
            case TOP_LEFT:
                //fall through
            case TOP_RIGHT:
                // Spans the target height plus 200 px above and below, with width from the aspect,
                // centred on x and clamped horizontally.
                int l, t, r, b;
                final int margin = 200;
                final int width = (int) ((mTargetRect.height() + (2 * margin)) * displayRatio);
                l = Math.max(0, x - width / 2);
                l = Math.min(l, mBitmap.getWidth() - width);
                t = mTargetRect.top - margin;
                r = l + width;
                b = mTargetRect.bottom + margin;
                area.set(l, t, r, b);
                break;
        }
        // Trims margins that fall outside the photo, such as a left edge at target.left - 200
        // below 0; with no overlap at all Rect.intersect leaves area unchanged.
        area.intersect(new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight()));
        outputCanvas.drawBitmap(sourceBitmap, area, displayRect, null);
        if (mPaint == null) {
            mPaint = new Paint();
            mPaint.setAntiAlias(true);
            mPaint.setColor(ContextCompat.getColor(getContext(), R.color.gray));
            mPaint.setStrokeWidth(2.0f);
            mPaint.setStyle(Paint.Style.STROKE);
        }
        mFinalCanvas.drawRect(displayRect, mPaint);
        setImageBitmap(mFinalBitmap);
    }

    public final void releaseResources() {
        Util.recycleImageView(this);
        Util.recycleBitmap(mBitmap);
        mBitmap = null;
        Util.recycleBitmap(mComposeBitmap);
        mComposeBitmap = null;
        mComposeCanvas = null;
        Util.recycleBitmap(mFinalBitmap);
        mFinalBitmap = null;
        mFinalCanvas = null;
        mDisplayRect = null;
        mBoundary = null;
        mTargetRect = null;
        // 0 matches no position, so getDisplayRect returns an empty rect until mPosition is set
        // again.
        mPosition = 0;
        mTouchPoint = null;
    }

    public void setupImage(Bitmap bm) {
        mBitmap = bm.copy(Bitmap.Config.ARGB_8888, true);
    }

    private static final int MARGIN = 16;

    public void setRect(Rect rect) {
        mBoundary = rect;
        mDisplayRect = new Rect(rect);
        // Puts the rect in view coordinates and insets it: boundary (100, 200, 1180, 2120) at 48
        // px per 16 dp gives (48, 48, 1032, 1872).
        mDisplayRect.offsetTo(0, 0);
        mDisplayRect.inset(Util.dp2px(getContext(), MARGIN), Util.dp2px(getContext(), MARGIN));
        if (mBoundary != null) {
            // The parent must use RelativeLayout.LayoutParams, or this cast throws.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
            layoutParams.width = mBoundary.width();
            layoutParams.height = mBoundary.height();
            setLayoutParams(layoutParams);
        }
    }
}
