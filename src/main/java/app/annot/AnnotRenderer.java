package app.annot;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import java.util.List;
import java.util.concurrent.Executors;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.ExecutorCoroutineDispatcherImpl;
import kotlinx.coroutines.ExecutorCoroutineDispatcher;
import kotlin.collections.CollectionsKt;

/** Renderer for ink marks and stamps using Android graphics.
 *
 * Builds Android Path/Paint drawables from annotation data and replays the
 * operations of the AnnotOpManager into an offscreen buffer. The buffer is
 * cleared when replay has to start over (going back or resetting).
 *
 * Features:
 * - Replay up to a given operation index with a cached offscreen buffer
 * - Transform matrix support for page coordinates
 * - Android Paint with BitmapShader for patterns
 * - Path smoothing via PathBuilder  */
public final
class
AnnotRenderer {

    /** Single-thread dispatcher. */
    public static final ExecutorCoroutineDispatcherImpl dispatcher = new ExecutorCoroutineDispatcherImpl(Executors.newSingleThreadExecutor());
    /** The same dispatcher under its public type, for Kotlin callers ({@code withContext}). */
    public static final ExecutorCoroutineDispatcher DISPATCHER = dispatcher;
    public final float baseScale;
    public boolean scaleStroke;
    public DrawableBitmap buffer;
    public BitmapShader shader;
    public boolean dirty;
    /**
     * Starts with one identity matrix so a mark whose matrixIndex is 0 resolves to identity before
     * any matrices are added.
     */
    public List matrices = CollectionsKt.listOf(new Matrix());
    public final AnnotationDeserializer annotOps;
    public final PathBuilder pathSmoother;
    public int currentIndex;

    /** Creates a renderer with an 8x8 placeholder buffer. */
    public
    AnnotRenderer() {
        baseScale = 1.0f;
        new Paint();
        pathSmoother = new PathBuilder();
        // 8x8 placeholder keeps buffer non-null; drawing into it before a real buffer is assigned
        // is clipped to 8x8 pixels.
        Bitmap bm = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        buffer = new DrawableBitmap(bm, canvas);
        annotOps = new AnnotationDeserializer();
        // -1 means nothing has been replayed yet, so the first renderUpTo starts from item 0.
        currentIndex = -1;
        bounds = new RectF();
    }
    public final RectF bounds;

    /**
     * The background that marks with fill mode 0 show through: a copy of the given bitmap scaled
     * to {@link #bounds}, or null when the bounds are empty. The given bitmap is left as it is.
     */
    public Bitmap prepareBackground(Bitmap source) {
        int width = (int) bounds.width();
        int height = (int) bounds.height();
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap background = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        new Canvas(background).drawBitmap(source, null, new RectF(0f, 0f, width, height), paint);
        return background;
    }


    /** Builds an Android Path and Paint for rendering an InkAnnot.
     *
     * Converts ink annotation data (points, stroke width, colors) into Android
     * graphics primitives. When strokes are scaled, the path is transformed into
     * the current matrix space directly; otherwise the transform is returned as
     * the drawable's matrix (with an inverse for the shader in fill mode 0).
     *
     * @param mark InkAnnot with points, stroke width, colorState and fillMode
     * @return PathRenderable with path, paint, matrix, and shaderMatrix
     * @see #buildStampDrawable */
    public
    PathRenderable
    buildInkDrawable(InkAnnot mark) {
        Matrix contentMatrix;
        Matrix shaderMatrix = null;
        int color;
        Path path = new Path();

        PorterDuffXfermode XFERMODE = null;
        // Fill mode 2 erases the buffer below the mark instead of painting.
        if (mark.fillMode == 2) {
            XFERMODE = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        }
        if (mark.fillMode == 0) {
            // Opaque white, so the bitmap shader's colors pass through unchanged instead of being
            // tinted.
            color = 0xFFFFFFFF; // (will be a bitmap shader, would be black if transparent)
        } else {
            color = ((Number) mark.colorState.getValue()).intValue();
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle((mark.shape == 2) ? Paint.Style.FILL : Paint.Style.STROKE);
        paint.setStrokeCap((mark.shape == 0) ? Paint.Cap.ROUND : Paint.Cap.BUTT);
        paint.setStrokeWidth(mark.strokeWidth);
        paint.setColor(color);
        if (XFERMODE != null) {
            paint.setXfermode(XFERMODE);
        }
        if (mark.fillMode == 0) {
            // The shader field may be null, in which case fill mode 0 paints plain white.
            paint.setShader(shader);
        }

        if (scaleStroke) {
            // scale the stroke from the mark's scale to the base scale
            if (baseScale != mark.scale) {
                // Example: baseScale 1, mark.scale 2 gives w 0.5, halving the stroke width.
                float w = baseScale / mark.scale;
                paint.setStrokeWidth(w * paint.getStrokeWidth());
            }
        }
        if ((mark.points.size() != 0)) {
            if ((mark.shape == 0)) {
                float x = ((PointF) mark.points.get(0)).x; // Beginning of curve
                float y = ((PointF) mark.points.get(0)).y;
                pathSmoother.start(x, y, new PageCollection(path));
                // Skips the first point, which started the curve; a single-point mark yields only
                // start and finish.
                for (PointF p : (List<PointF>) mark.points.subList(1, mark.points.size())) {
                    x = p.x;
                    y = p.y;
                    // points are only added to a started stroke, and only if accepted
                    if (pathSmoother.lastPoint != null) {
                        PointF point = new PointF(x, y);
                        if (pathSmoother.addPoint(point.x, point.y)) {
                            pathSmoother.curveTo(point, false);
                        }
                    }
                }
                pathSmoother.finish();
            } else {
                float x0, y0, x1, y1;
                // Lines and rectangles need a start and an end; with one point the path stays
                // empty.
                if (mark.points.size() >= 2) {
                    PointF p0 = (PointF) CollectionsKt.first(mark.points);  // start
                    PointF p1 = (PointF) CollectionsKt.last(mark.points); // end
                    x0 = p0.x;
                    y0 = p0.y;
                    x1 = p1.x;
                    y1 = p1.y;
                    if ((mark.shape == 1)) {
                        path.reset();// line
                        path.moveTo(x0, y0);
                        path.lineTo(x1, y1);
                    } else {
                        if (mark.shape == 2) {
                            // rect
                            path.reset();
                            float minX = Math.min(x0, x1);
                            float minY = Math.min(y0, y1);
                            float maxX = Math.max(x0, x1);
                            float maxY = Math.max(y0, y1);
                            path.moveTo(minX, minY);
                            path.lineTo(maxX, minY);
                            path.lineTo(maxX, maxY);
                            path.lineTo(minX, maxY);
                            path.close();
                        }
                    }
                }
            }
        }

        Matrix renderMatrix = (Matrix) CollectionsKt.getOrNull(matrices, mark.matrixIndex);
        Matrix fixParent = renderMatrix != null ? renderMatrix : new Matrix();
        Matrix MTM = mark.transform;
        // When the mark's transform already equals the current matrix no mapping is needed and
        // contentMatrix stays null.
        if  (!Intrinsics.areEqual(fixParent, MTM)) {
            contentMatrix = new Matrix();
            // Maps from the mark's recorded space back through its transform, then into the
            // current matrix.
            MTM.invert(contentMatrix);
            contentMatrix.postConcat(fixParent);

            if  (!scaleStroke) {
                if  (mark.fillMode == 0) {
                    shaderMatrix = new Matrix();
                    // The shader is set on the paint in canvas space; the inverse undoes the
                    // canvas concat so the pattern stays fixed on the page.
                    contentMatrix.invert(shaderMatrix);
                }
            } else {
                // Baking the transform into the path keeps stroke width unscaled, so no canvas
                // matrix is returned.
                path.transform(contentMatrix);
                contentMatrix = null;
            }
        } else {
            contentMatrix = null;
        }
        return new PathRenderable(path, paint, contentMatrix, shaderMatrix);
    }

    /** Builds the drawable for a stamp annotation.
     *
     * Combines the stamp's path data, optional fill and stroke values and the
     * matrix that maps the stamp's transform to the current matrix space.
     *
     * @param stamp PathAppearance with path data and colors
     * @return DrawPathsOp ready for rendering
     * @see #buildInkDrawable */
    public
    DrawPathsOp
    buildStampDrawable(PathAppearance stamp) {
        Matrix invCorrect = new Matrix();
        Matrix MTM = stamp.transform;

        Matrix renderMatrix = (Matrix) CollectionsKt.getOrNull(matrices, stamp.matrixIndex);
        Matrix fixParent = renderMatrix != null ? renderMatrix : new Matrix();
        if  (!Intrinsics.areEqual(fixParent, MTM)) {
            MTM.invert(invCorrect);
            invCorrect.postConcat(fixParent);
        }

        // Fill and stroke values are passed only when the flag is false; a true flag passes null.
        return new DrawPathsOp(stamp.pathData,
                stamp.hasFill ? null : (Integer) stamp.colorState.getValue(),
                stamp.hasStroke ? null : (Integer) stamp.opacityState.getValue(),
                invCorrect, stamp.transform2);
    }

    /** Draws the operations before {@code index} into the buffer, starting over when going back. */
    public
    void
    renderUpTo(int index) {
        final int previousIndex = currentIndex;
        int count = annotOps.getAnnotData().size();
        // Clamps to the range -1..count, so an index past the end replays every item.
        int end = Math.max(-1, Math.min(index, count));
        // Check if we need to clear first
        if ((end < previousIndex) || (-1 == end)) {
            currentIndex = -1;
            buffer.canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        }
        int i = 0;
        for (Object element : annotOps.getAnnotData()) {
            // Guards against int overflow of the running index, which would break the range check
            // below.
            if ((i++ < 0)) CollectionsKt.throwIndexOverflow();
            // Draws only items from currentIndex up to end, exclusive, so moving forward draws
            // just the new items.
            if ((currentIndex <= i - 1 && i - 1 < end)) {
                AnnotBase annotData = (AnnotBase) element;
                AnnotDrawable renderable = null;
                if (annotData instanceof InkAnnot) {
                    // Built once and cached on the annotation; later replays reuse the same
                    // drawable even if matrices change.
                    renderable = (renderable == null && ((InkAnnot) annotData).renderable == null) ? this.buildInkDrawable((InkAnnot) annotData) : (((InkAnnot) annotData).renderable);
                    ((InkAnnot) annotData).renderable = renderable;
                } else if (annotData instanceof PathAppearance) {
                    renderable = (renderable == null && ((PathAppearance) annotData).renderable == null) ? this.buildStampDrawable((PathAppearance) annotData) : (((PathAppearance) annotData).renderable);
                    ((PathAppearance) annotData).renderable = renderable;
                }
                if (annotData.renderable!=null) {
                    annotData.renderable.draw(buffer.canvas);
                }

            }
        }
        // Records how far the buffer reflects the list, for the next incremental call.
        currentIndex = end;
    }
}
