/*
 * Smooths a stream of input points into cubic Bézier segments sent to a PageCollection writer.
 * start binds the writer, records the first point and emits a move, and addPoint collects points.
 * curveTo damps each target toward the previous smoothed point and emits one cubic from the last
 * three smoothed points. finish ends the stroke with a dot or a final curve, and reset clears all
 * state; a second start is ignored until finish or reset releases the writer.
 */
package app.annot;

import android.graphics.Paint;
import android.graphics.PointF;

import java.util.ArrayList;

import kotlin.Lazy;
import kotlin.LazyKt;

/**
 * Builds a smoothed path from input points and writes it to a path recorder.
 */
public final class PathBuilder {
    public static final Lazy lazyInstance = LazyKt.lazy(AlwaysTrue.INSTANCE);

    /**
     * addPoint sets this to true once a second point differs from the first; while it is false,
     * finish draws a single dot.
     */
    public boolean isLinear;
    public PointF lastPoint;
    public ArrayList points = new ArrayList();
    /**
     * Sliding window of the last three smoothed points, oldest first; reset fills it with nulls,
     * which curveTo reads as 0.
     */
    public final ArrayList recentPoints = new ArrayList(3);
    public PageCollection pathWriter;
    /**
     * Motion carried over from the previous step and used to damp the next one.
     */
    public PointF velocity;

    public PathBuilder() {
        reset();
    }

    public final void finish() {
        if (pathWriter != null) {
            ArrayList points = this.points;
            PointF lastInputPoint = null;
            if (!points.isEmpty()) {
                lastInputPoint = (PointF) points.get(points.size() - 1);
            }

            // Nothing is written when no point was ever added.
            if (lastInputPoint != null) {
                PointF point = new PointF();
                point.x = lastInputPoint.x;
                point.y = lastInputPoint.y;
                if (!isLinear) {
                    PageCollection pathWriter = this.pathWriter;
                    if (pathWriter != null) {
                        // For a single point, a zero-length line to itself marks a dot.
                        pathWriter.lineTo(point.x, point.y);
                    }
                    PageCollection pathWriter2 = this.pathWriter;
                    if (pathWriter2 != null) {
                        pathWriter2.applyPaint((Paint) null);
                    }
                } else {
                    curveTo(point, true);
                }
            }
            // Runs only when a writer was set.
            reset();
        }
    }

    public final void reset() {
        points = new ArrayList();
        ArrayList recentPoints = this.recentPoints;
        recentPoints.clear();
        // Three slots, so curveTo can always shift the window by index.
        recentPoints.add(0, null);
        recentPoints.add(1, null);
        recentPoints.add(2, null);
        pathWriter = null;
        isLinear = false;
        lastPoint = new PointF(0.0F, 0.0F);
        velocity = new PointF(0.0F, 0.0F);
    }

    public final boolean addPoint(float x, float y) {
        PointF inputPoint = new PointF(x, y);
        boolean pointAdded = true;
        // Only the second point is checked: an exact repeat of the first is dropped and returns
        // false, while later repeats are kept.
        if (points.size() == 1) {
            PointF lastPoint = (PointF) points.get(points.size() - 1);
            if (inputPoint.x != lastPoint.x || inputPoint.y != lastPoint.y) {
                pointAdded = true;
            } else {
                pointAdded = false;
            }
            isLinear = pointAdded;
        }
        boolean result = pointAdded;
        if (pointAdded) {
            points.add(inputPoint);
        }
        return result;
    }

    public final void curveTo(PointF targetPoint, boolean isFinalCurve) {
        PointF smoothedPoint;
        // A repeat of the previous target skips damping and uses the point as it is.
        if (targetPoint.x == lastPoint.x && targetPoint.y == lastPoint.y) {
            smoothedPoint = targetPoint;
        } else {
            // damped movement towards the new point
            PointF lastInputPoint = (PointF) recentPoints.get(2);
            float lastX = lastInputPoint != null ? lastInputPoint.x : 0.0F;
            float lastY = lastInputPoint != null ? lastInputPoint.y : 0.0F;
            // From last (0,0) with velocity 0 and target (10,0): delta 6, step 3.6, smoothed x
            // 3.6, new velocity 2.16.
            PointF delta = new PointF((targetPoint.x - lastX) * 0.6F, (targetPoint.y - lastY) * 0.6F);
            PointF step = new PointF((velocity.x + delta.x) * 0.6F, (velocity.y + delta.y) * 0.6F);
            smoothedPoint = new PointF(lastX + step.x, lastY + step.y);
            velocity = new PointF(step.x * 0.6F, step.y * 0.6F);
        }
        lastPoint = targetPoint;

        // Shifts the window left so slot 2 holds the newest smoothed point.
        recentPoints.set(0, recentPoints.get(1));
        recentPoints.set(1, recentPoints.get(2));
        recentPoints.set(2, smoothedPoint);

        PointF point0 = (PointF) recentPoints.get(0);
        PointF point1 = (PointF) recentPoints.get(1);
        PointF point2 = (PointF) recentPoints.get(2);
        float x0 = point0 != null ? point0.x : 0.0F;
        float y0 = point0 != null ? point0.y : 0.0F;
        float x1 = point1 != null ? point1.x : 0.0F;
        float y1 = point1 != null ? point1.y : 0.0F;
        float x2 = point2 != null ? point2.x : 0.0F;
        float y2 = point2 != null ? point2.y : 0.0F;

        // uniform B-spline segment converted to Bezier control points
        PointF midPointStart = new PointF((x0 * 2.0F + x1) * 0.33333334F, (y0 * 2.0F + y1) * 0.33333334F);
        PointF midPointEnd = new PointF((x1 * 2.0F + x0) * 0.33333334F, (y1 * 2.0F + y0) * 0.33333334F);
        // With x0 0, x1 3 and x2 6, the controls are 1 and 2 and the end is 3.
        float endX = (x1 * 4.0F + x0 + x2) * 0.16666667F;
        float endY = (y1 * 4.0F + y0 + y2) * 0.16666667F;

        PointF endPoint = targetPoint;
        // Non-final segments end on the spline point; the final one ends exactly at the target so
        // the stroke finishes where the input did.
        if (!isFinalCurve) {
            endPoint = new PointF(endX, endY);
        }

        PageCollection pathWriter = this.pathWriter;
        if (pathWriter != null) {
            pathWriter.cubicTo(midPointStart.x, midPointStart.y, midPointEnd.x, midPointEnd.y, endPoint.x, endPoint.y);
        }

        // Paint is applied only after the last segment.
        if (isFinalCurve) {
            PageCollection pathWriter2 = this.pathWriter;
            if (pathWriter2 != null) {
                pathWriter2.applyPaint((Paint) null);
            }
        }
    }

    public final void start(float x, float y, PageCollection pathWriter) {
        // Ignored while a stroke is active; finish or reset clears the writer.
        if (this.pathWriter == null) {
            this.pathWriter = pathWriter;

            PointF point1 = new PointF(x, y);
            addPoint(point1.x, point1.y);

            velocity = new PointF();
            velocity.x = 0.0F;
            velocity.y = 0.0F;
            lastPoint = new PointF();
            lastPoint.x = 0.0F;

            lastPoint.y = 0.0F;
            // Seeding all three slots with the first point makes the first cubic start from it.
            recentPoints.set(0, point1);
            recentPoints.set(1, point1);
            recentPoints.set(2, point1);
            PageCollection cgPdfContext = this.pathWriter;

            if (cgPdfContext != null) {
                cgPdfContext.moveTo(point1.x, point1.y);
            }

            // Stays false until addPoint sees a second, distinct point.
            isLinear = false;
        }
    }
}
