/*
 * Shows an editable quadrilateral over a document image and lets the user drag its four corners or
 * its four edge midpoints. Corner coordinates live in mPoints in the pixel space given by mSize.
 * onTouchEvent hit-tests a touch against those points scaled to view pixels. updateActivePoint
 * then moves one corner, or slides an edge's two corners along their neighboring edges, and
 * updatePoints redraws the overlay into mBitmap and displays it. During a drag, the listener, cast
 * to AdjustingMagnifier, receives a copy of the overlay and the active point, and on release its
 * drawing resources are cleared. mBitmap, mLastEventPoint, mActivePoint, mMidPoints and mSize are
 * assigned outside this class and must be ready before a drag is handled.
 */
package com.motorola.camera.editor.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Size;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.motorola.camera.Util;
import com.motorola.camera3.R;

import java.util.TreeMap;

public class DocRectangleView extends AppCompatImageView {
    private static final String TAG = "DocRectangleView";

    /**
     * Receives overlay updates while dragging; onTouchEvent and updatePoints cast it to
     * AdjustingMagnifier, so any other implementation fails at the cast.
     */
    public DocAdjustListener mListener;
    /**
     * Last touch position in view pixels, used to turn each move into an incremental delta; (-1,
     * -1) marks "no drag in progress" after ACTION_UP, and move or up events are then rejected.
     */
    public PointF mLastEventPoint;
    /**
     * Point the magnifier follows, in mSize coordinates: the dragged corner, or the midpoint of
     * the dragged edge.
     */
    public PointF mActivePoint;
    /**
     * True only between an ACTION_DOWN that hit a handle and the next ACTION_UP; move events are
     * ignored while false.
     */
    public boolean mDownHandled = false;
    /**
     * Handle being dragged: 0 to 3 select a corner in mPoints, 4 to 7 select an edge midpoint in
     * mMidPoints.
     */
    public int mAdjustId;

    /**
     * Only 0 and 180 are treated as horizontal; any other value makes edge drags follow the
     * vertical component of the finger motion instead.
     */
    public float mOrientation;
    /**
     * When set, getAdjustedPoints maps the corners through it; otherwise they are returned
     * unchanged.
     */
    public Matrix mInvertMatrix;
    /**
     * Size of the coordinate space of mPoints; onMeasure uses its aspect ratio and every drag is
     * clamped to it.
     */
    public Size   mSize;

    /**
     * Eight floats holding x, y for four corners in order around the quad; corner i is at indices
     * 2i and 2i+1.
     */
    public float[] mPoints;
    /**
     * Edge midpoints recomputed by updatePoints: pairs 0/1 lie between corners 0 and 3, 2/3
     * between 0 and 1, 4/5 between 1 and 2, 6/7 between 2 and 3.
     */
    public float[] mMidPoints;
    /**
     * Overlay target that updatePoints fully repaints each time: a tinted mask, a cleared quad
     * interior, the outline and the handles.
     */
    public Bitmap mBitmap;
    /**
     * Allocated once as a mutable copy of mBitmap and reused for every magnifier update.
     */
    public Bitmap mPostBitmap;

    /**
     * Set when a drag starts and never cleared in this class.
     */
    public boolean mAdjusted;

    /**
     * Called from updatePoints with the overlay copy (outline only, no handles) and mActivePoint
     * in mSize coordinates.
     */
    public interface DocAdjustListener {
        /** A corner or edge is being dragged: the post-adjust bitmap and the active point. */
        void onDocAdjusting(Bitmap bm, PointF point);
    }

    /**
     * The ordinal order matches mAdjustId: corners first, then LM, TM, RM, BM, which fit midpoint
     * pairs 0 to 3. onTouchEvent looks up mAdjustId in TP_MAP; a missing key gives null, and the
     * magnifier position is then left unchanged.
     */
    public enum TouchPoint {
        LT, RT, RB, LB, LM, TM, RM, BM;
        public static final TreeMap<Integer, TouchPoint> TP_MAP = new TreeMap<>();
    }

    public DocRectangleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Must be an AdjustingMagnifier; see the casts in onTouchEvent.
     */
    public void setDocAdjustListener(DocAdjustListener listener) {
        mListener = listener;
    }

    /**
     * Scales a length by mSize width over view width before passing it to Util.dp2px, so sizes
     * drawn in mSize coordinates keep a steady on-screen size. For example, with mSize width 3000,
     * view width 1000 and px 5, the value passed is 15. Before layout, when the width is 0, the
     * display width is used instead.
     */
    public final int adjustPx(float px) {
        int viewWidth = getWidth();
        if (viewWidth == 0) {
            viewWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        }
        return Util.dp2px(getContext(), (px * mSize.getWidth()) / viewWidth);
    }

    /**
     * Returns a fresh array each call, so callers may keep or change it without touching mPoints.
     */
    public float[] getAdjustedPoints() {
        float[] adjustedPoints = new float[8];
        if (mInvertMatrix != null) {
            mInvertMatrix.mapPoints(adjustedPoints, mPoints);
        } else {
            System.arraycopy(mPoints, 0, adjustedPoints, 0, 8);
        }

        return adjustedPoints;
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Height follows the mSize aspect ratio using integer math: width 1080 with mSize
        // 3000x4000 gives 1080*4000/3000 = 1440.
        int height = mSize == null ? MeasureSpec.getSize(heightMeasureSpec) :
            (width * mSize.getHeight() / mSize.getWidth());
        setMeasuredDimension(width, height);
    }

    /**
     * Adds value to one coordinate and clamps it to [0, max]. For example, 1990 + 20 with max 2000
     * stores 2000, and 5 - 12 stores 0.
     */
    public final void updateValue(int index, float value, int max) {
        mPoints[index] += value;
        if (mPoints[index] > max) {
            mPoints[index] = max;
        }
        if (mPoints[index] < 0f) {
            mPoints[index] = 0f;
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Without an overlay or a last-point holder no drag can be tracked, and returning false
        // declines the whole gesture.
        if (mBitmap == null || mLastEventPoint == null) {
            Log.w(TAG, "View not fully initialized, ignoring event");
            return false;
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            boolean handeled;
            if (mSize == null) {
                handeled = false;
            } else {
                // Ratio of view pixels to mSize pixels, used to turn stored points into view
                // positions for hit testing.
                float scaleX = ((float) getWidth()) / mSize.getWidth();
                float scaleY = ((float) getHeight()) / mSize.getHeight();
                int index = 0;
                // Tests the four corners first and then the four midpoints, each against a 200x200
                // view-pixel square centered on it. The first hit wins, so a corner beats an
                // overlapping midpoint.
                while (true) {
                    if (index >= 4) {
                        index = 0;
                        while (true) {
                            if (index >= 4) {
                                handeled = false;
                                break;
                            }
                            RectF mrc = new RectF(mMidPoints[index * 2] * scaleX - 100, mMidPoints[index * 2 + 1] * scaleY - 100,
                                    mMidPoints[index * 2] * scaleX + 100, mMidPoints[index * 2 + 1] * scaleY + 100);
                            if (!mrc.contains(event.getX(), event.getY())) {
                                index++;
                            } else {
                                // Midpoints map to ids 4 to 7 so that updateActivePoint can tell
                                // them apart from corners.
                                mAdjustId = 4 + index;
                                handeled = true;
                                break;
                            }
                        }
                        break;
                    } else {
                        RectF pview = new RectF(mPoints[index * 2] * scaleX - 100, mPoints[index * 2 + 1] * scaleY - 100,
                                mPoints[index * 2] * scaleX + 100, mPoints[index * 2 + 1] * scaleY + 100);
                        if (!pview.contains(event.getX(), event.getY())) {
                            index++;
                        } else {
                            mAdjustId = index;
                            handeled = true;
                            break;
                        }
                    }
                }
            }
            if (handeled) {
                mAdjusted = true;
                // Starts the drag delta from the press position, so the first move does not jump.
                mLastEventPoint.set(event.getX(), event.getY());
                if (mListener != null) {
                    DocAdjustListener docAdjustListener = mListener;
                    int i = mAdjustId;
                    TouchPoint obj = (TouchPoint) TouchPoint.TP_MAP.get(i);
                    DocAdjustListener listener = docAdjustListener;
                    Rect rect = getTargetArea();
                    AdjustingMagnifier adjustingMagnifier = (AdjustingMagnifier) listener;
                    adjustingMagnifier.mTouchPoint = obj;
                    adjustingMagnifier.mTargetRect = rect;
                    // Picks the magnifier position from the handle: top handles get 1 when the
                    // quad's bounding top is below 40% of the magnifier bitmap height, otherwise
                    // 2. Bottom handles get 2 when the bounding bottom is above 60%, otherwise 1;
                    // LM gets 4 and RM gets 3. For example, height 1000 and top 500 gives 500 >
                    // 400, so 1.
                    if (obj != TouchPoint.LT && obj != TouchPoint.RT && obj != TouchPoint.TM) {
                        if (obj != TouchPoint.LB && obj != TouchPoint.RB && obj != TouchPoint.BM) {
                            if (obj == TouchPoint.LM) {
                                adjustingMagnifier.mPosition = 4;
                            } else if (obj == TouchPoint.RM) {
                                adjustingMagnifier.mPosition = 3;
                            }
                        } else if (rect.bottom < ((float) adjustingMagnifier.mBitmap.getHeight()) * 0.6f) {
                            adjustingMagnifier.mPosition = 2;
                        } else {
                            adjustingMagnifier.mPosition = 1;
                        }
                    } else if (rect.top > ((float) adjustingMagnifier.mBitmap.getHeight()) * 0.39999998f) {
                        adjustingMagnifier.mPosition = 1;
                    } else {
                        adjustingMagnifier.mPosition = 2;
                    }
                    adjustingMagnifier.setVisibility(VISIBLE);
                    // The first update uses a zero delta, so it only sets mActivePoint and pushes
                    // the current overlay to the magnifier.
                    updateActivePoint(event);
                    updatePoints(mPoints);
                }
                // Set even when no listener exists, so moves still drag points.
                mDownHandled = true;
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (mLastEventPoint.x == -1.0f && mLastEventPoint.y == -1.0f) {
                return false;
            }
            // Without a listener the points still change but are not redrawn until updatePoints is
            // called elsewhere.
            if (mDownHandled) {
                updateActivePoint(event);
                updatePoints(mPoints);
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (mLastEventPoint.x == -1.0f && mLastEventPoint.y == -1.0f) {
                return false;
            }
            if (mListener != null && mDownHandled) {
                // Releases the magnifier's compose bitmap, canvases and paint and clears its drag
                // fields, so the next drag starts from a clean state.
                AdjustingMagnifier adjustingMagnifier = (AdjustingMagnifier) mListener;
                adjustingMagnifier.setVisibility(GONE);
                Util.recycleBitmap(adjustingMagnifier.mComposeBitmap);
                adjustingMagnifier.mComposeBitmap = null;
                if (adjustingMagnifier.mComposeCanvas != null) {
                    adjustingMagnifier.mComposeCanvas.setBitmap(null);
                    adjustingMagnifier.mComposeCanvas = null;
                }
                if (adjustingMagnifier.mFinalCanvas != null) {
                    adjustingMagnifier.mFinalCanvas.setBitmap(null);
                    adjustingMagnifier.mFinalCanvas = null;
                }
                if (adjustingMagnifier.mPaint != null) {
                    adjustingMagnifier.mPaint.clearShadowLayer();
                    adjustingMagnifier.mPaint.reset();
                    adjustingMagnifier.mPaint = null;
                }
                adjustingMagnifier.mTouchPoint = null;
                adjustingMagnifier.mTargetRect = null;
                adjustingMagnifier.mPosition = 0;
            }
            mDownHandled = false;
            // Resets both points to the sentinel that makes later move and up events return false
            // until a handle is pressed again.
            mLastEventPoint.set(-1.0f, -1.0f);
            mActivePoint.set(-1.0f, -1.0f);
        }
        return true;
    }

    /**
     * @param event Touch event
     */
    public final void updateActivePoint(MotionEvent event) {
        Rect safe = new Rect();
        getGlobalVisibleRect(safe);

        // Make safe rectangle relative to current View
        safe.offsetTo(0, 0);

        int compensation = adjustPx(5);
        safe.inset(compensation, compensation);

        float pointX = event.getX();
        float pointY = event.getY();

        // Converts the finger delta from view pixels into mSize pixels. For example, with view
        // width 1000 and mSize width 3000, the scale is 1/3, so a 10 px move becomes 30.
        float scaleX = ((float) getWidth()) / mSize.getWidth();
        float scaleY = ((float) getHeight()) / mSize.getHeight();

        float moveX = (pointX - mLastEventPoint.x) / scaleX;
        float moveY = (pointY - mLastEventPoint.y) / scaleY;

        // A corner simply follows the finger on both axes, clamped to mSize.
        if (mAdjustId < 4) {
            updateValue(2 * mAdjustId, moveX, mSize.getWidth());
            updateValue(2 * mAdjustId + 1, moveY, mSize.getHeight());
            mActivePoint.set(mPoints[2 * mAdjustId], mPoints[2 * mAdjustId + 1]);
        } else {
            // For edge handles, each end corner slides along its neighboring edge, with k and m as
            // that edge's dx/dy. Orientation only picks which axis of the finger motion drives it.
            boolean horizontal = mOrientation == 0 || mOrientation == 180;
            if (mAdjustId == 4) {
                float dx = mPoints[0] - mPoints[2];
                float dy = mPoints[1] - mPoints[3];
                // Slope of the line through corners 0 and 1. For example, corners (100,100) and
                // (300,120) give k = -200/-20 = 10, so moveX 10 moves corner 0 to (110,101), still
                // on that line.
                float k = dx / dy;

                dx = mPoints[6] - mPoints[4];
                dy = mPoints[7] - mPoints[5];
                float m = dx / dy;

                if (horizontal) {
                    updateValue(0, moveX, mSize.getWidth());
                    updateValue(1, moveX / k, mSize.getHeight());

                    updateValue(6, moveX, mSize.getWidth());
                    updateValue(7, moveX / m, mSize.getHeight());

                } else {
                    updateValue(0, moveY * k, mSize.getWidth());
                    updateValue(1, moveY, mSize.getHeight());

                    updateValue(6, moveY * m, mSize.getWidth());
                    updateValue(7, moveY, mSize.getHeight());
                }
                // The active point is recomputed as the new midpoint of the dragged edge, matching
                // mMidPoints after updatePoints.
                mActivePoint.set((mPoints[0] + mPoints[6]) / 2, (mPoints[1] + mPoints[7]) / 2);
            } else if (mAdjustId == 5) {
                float dx = mPoints[0] - mPoints[6];
                float dy = mPoints[1] - mPoints[7];
                float k = dx / dy;

                dx = mPoints[2] - mPoints[4];
                dy = mPoints[3] - mPoints[5];
                float m = dx / dy;

                if (horizontal) {
                    updateValue(0, moveY * k, mSize.getWidth());
                    updateValue(1, moveY, mSize.getHeight());

                    updateValue(2, moveY * m, mSize.getWidth());
                    updateValue(3,  moveY, mSize.getHeight());
                } else {
                    updateValue(0, moveX, mSize.getWidth());
                    updateValue(1, moveX / k, mSize.getHeight());

                    updateValue(2, moveX, mSize.getWidth());
                    updateValue(3, moveX / m, mSize.getHeight());
                }
                mActivePoint.set((mPoints[0] + mPoints[2]) / 2, (mPoints[1] + mPoints[3]) / 2);
            } else if (mAdjustId == 6) {
                float dx = mPoints[2] - mPoints[0];
                float dy = mPoints[3] - mPoints[1];
                float k = dx / dy;

                dx = mPoints[4] - mPoints[6];
                dy = mPoints[5] - mPoints[7];
                float m = dx / dy;

                if (horizontal) {
                    updateValue(2, moveX, mSize.getWidth());
                    updateValue(3, moveX / k, mSize.getHeight());

                    updateValue(4, moveX, mSize.getWidth());
                    updateValue(5, moveX / m, mSize.getHeight());

                } else {
                    updateValue(2, moveY * k, mSize.getWidth());
                    updateValue(3, moveY, mSize.getHeight());

                    updateValue(4, moveY * m, mSize.getWidth());
                    updateValue(5, moveY, mSize.getHeight());
                }
                mActivePoint.set((mPoints[2] + mPoints[4]) / 2, (mPoints[3] + mPoints[5]) / 2);
            } else if (mAdjustId == 7) {
                float dx = mPoints[4] - mPoints[2];
                float dy = mPoints[5] - mPoints[3];
                float k = dx / dy;

                dx = mPoints[6] - mPoints[0];
                dy = mPoints[7] - mPoints[1];
                float m = dx / dy;

                if (horizontal) {
                    updateValue(4, moveY * k, mSize.getWidth());
                    updateValue(5, moveY, mSize.getHeight());

                    updateValue(6, moveY * m, mSize.getWidth());
                } else {
                    updateValue(4, moveX, mSize.getWidth());
                    updateValue(5, moveX / k, mSize.getHeight());

                    updateValue(6, moveX, mSize.getWidth());
                    // Reuses moveY so the shared update of index 7 below works for both
                    // orientations.
                    moveY = moveX / m;
                }
                updateValue(7, moveY, mSize.getHeight());
                mActivePoint.set((mPoints[4] + mPoints[6]) / 2, (mPoints[5] + mPoints[7]) / 2);
            } else {
                // Ids above 7 move nothing.
                mActivePoint.set(0f, 0f);
            }
        }

        // Storing the current position makes the next move event an increment from here.
        mLastEventPoint.set(pointX, pointY);
    }

    public final void updatePoints(float[] viewPoints) {
        // Keeps the passed array itself, not a copy, as the live corner state.
        mPoints = viewPoints;
        mMidPoints[0] = (viewPoints[0] + viewPoints[6]) / 2;
        mMidPoints[1] = (viewPoints[1] + viewPoints[7]) / 2;

        mMidPoints[2] = (viewPoints[0] + viewPoints[2]) / 2;
        mMidPoints[3] = (viewPoints[1] + viewPoints[3]) / 2;

        mMidPoints[4] = (viewPoints[2] + viewPoints[4]) / 2;
        mMidPoints[5] = (viewPoints[3] + viewPoints[5]) / 2;

        mMidPoints[6] = (viewPoints[4] + viewPoints[6]) / 2;
        mMidPoints[7] = (viewPoints[5] + viewPoints[7]) / 2;

        // Draw rectangle
        Canvas canvas = new Canvas(mBitmap);
        // SRC mode replaces every pixel, so the previous outline and handles are fully erased
        // before redrawing.
        canvas.drawColor(getContext().getColor(R.color.doc_adjust_non_detected_color), PorterDuff.Mode.SRC);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.primary_main));
        paint.setStrokeWidth(adjustPx(1.5f));
        paint.setStyle(Paint.Style.STROKE);

        Path mPath = new Path();
        mPath.moveTo(viewPoints[0], viewPoints[1]);
        mPath.lineTo(viewPoints[2], viewPoints[3]);
        mPath.lineTo(viewPoints[4], viewPoints[5]);
        mPath.lineTo(viewPoints[6], viewPoints[7]);
        mPath.lineTo(viewPoints[0], viewPoints[1]);
        mPath.close();

        canvas.save();
        // Clearing inside the clip makes the quad's interior transparent, so the image shows
        // through while the outside stays tinted.
        canvas.clipPath(mPath);
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        canvas.restore();

        canvas.drawPath(mPath, paint);

        // Pass a copy of the overlay to the magnifier
        if (mListener != null) {
            // Copies mBitmap here, before any handles are drawn, so the magnifier sees only the
            // mask and the outline.
            if (mPostBitmap == null) {
                mPostBitmap = mBitmap.copy(Bitmap.Config.ARGB_8888, true);
            }

            Canvas postCanvas = new Canvas(mPostBitmap);
            postCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

            // Scales the full mSize area onto mPostBitmap; both are the same size unless mBitmap
            // differs from mSize.
            Rect src = new Rect(0, 0, mSize.getWidth(), mSize.getHeight());
            Rect dst = new Rect(0, 0, mPostBitmap.getWidth(), mPostBitmap.getHeight());

            postCanvas.drawBitmap(mBitmap, src, dst, (Paint) null);
            ((AdjustingMagnifier) mListener).onDocAdjusting(mPostBitmap, mActivePoint);
        }

        // Handles are drawn after the magnifier copy, so they appear only in this view.
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        // Draw center points
        int centerRadius = adjustPx(4);
        canvas.drawCircle(mMidPoints[0], mMidPoints[1], centerRadius, paint);
        canvas.drawCircle(mMidPoints[2], mMidPoints[3], centerRadius, paint);
        canvas.drawCircle(mMidPoints[4], mMidPoints[5], centerRadius, paint);
        canvas.drawCircle(mMidPoints[6], mMidPoints[7], centerRadius, paint);

        // Draw outer circle around corner points
        int pointFullRadius = adjustPx(10);
        // Filled corner discs use a separate handle color; inner dots and outer rings then switch
        // back to primary_main.
        paint.setColor(getContext().getColor(R.color.doc_corner_handle_full_color));
        canvas.drawCircle(viewPoints[0], viewPoints[1], pointFullRadius, paint);
        canvas.drawCircle(viewPoints[2], viewPoints[3], pointFullRadius, paint);
        canvas.drawCircle(viewPoints[4], viewPoints[5], pointFullRadius, paint);
        canvas.drawCircle(viewPoints[6], viewPoints[7], pointFullRadius, paint);

        // Draw inner circle around corner points
        int pointInnerRadius = adjustPx(2);
        paint.setColor(getContext().getColor(R.color.primary_main));
        canvas.drawCircle(viewPoints[0], viewPoints[1], pointInnerRadius, paint);
        canvas.drawCircle(viewPoints[2], viewPoints[3], pointInnerRadius, paint);
        canvas.drawCircle(viewPoints[4], viewPoints[5], pointInnerRadius, paint);
        canvas.drawCircle(viewPoints[6], viewPoints[7], pointInnerRadius, paint);

        // Draw outer point circle stroke
        int pointOuterRadius = adjustPx(10);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(viewPoints[0], viewPoints[1], pointOuterRadius, paint);
        canvas.drawCircle(viewPoints[2], viewPoints[3], pointOuterRadius, paint);
        canvas.drawCircle(viewPoints[4], viewPoints[5], pointOuterRadius, paint);
        canvas.drawCircle(viewPoints[6], viewPoints[7], pointOuterRadius, paint);
        // Detaching the bitmap keeps this short-lived canvas from holding mBitmap.
        canvas.setBitmap(null);
        // Update image
        setImageBitmap(mBitmap);
    }

    /**
     * Bounding box of the four corners in mSize coordinates, truncated toward zero. For example,
     * corner x values 100.7, 300, 290 and 95.2 give left 95 and right 300.
     */
    private Rect getTargetArea() {
        float left, right, top, bottom;
        left = right = mPoints[0];
        top = bottom = mPoints[1];
        for (int i = 0; i < 4; i++) {
            if (left > mPoints[i * 2]) {
                left = mPoints[i * 2];
            }
            if (right < mPoints[i * 2]) {
                right = mPoints[i * 2];
            }
            if (top > mPoints[i * 2 + 1]) {
                top = mPoints[i * 2 + 1];
            }
            if (bottom < mPoints[i * 2 + 1]) {
                bottom = mPoints[i * 2 + 1];
            }
        }
        return new Rect((int) left ,(int) top,(int) right, (int) bottom);
    }
}
