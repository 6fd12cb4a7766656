package app.annot;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import androidx.compose.runtime.ParcelableSnapshotMutableState;
import androidx.core.app.BundleCompat;

import app.pdf.PdfExporter;
import app.pdf.PdfWriter;
import app.render.ImageLayout;
import app.render.PageLayout;

import java.util.ArrayList;
import java.util.Locale;

import kotlin.jvm.internal.Reflection;
import kotlin.collections.CollectionsKt;

/** Ink annotation data for handwritten or drawn annotations.
 *
 * Stores the styling (color, stroke width), shape type, points and transform
 * matrix of an ink annotation, and generates its PDF appearance when exporting.
 *
 * Shape types:
 * - 0: Freehand ink stroke
 * - 1: Straight line
 * - 2: Filled rectangle
 *
 * Fill modes:
 * - 0: Painted with the renderer's bitmap shader
 * - 2: Erases what is below (CLEAR transfer mode)
 * - other: Painted with the annotation color
 *
 * Extends AnnotBase which provides common properties for all annotations.  */
public final
class
InkAnnot extends AnnotBase {
    public static final int marker = 0;
    public final int shape, fillMode;
    public final float strokeWidth, scale;
    public final ArrayList points;

    /** Generates complete PDF appearance streams for this ink annotation.
     *
     * Smooths the transformed points into a path, calculates the bounding box, and
     * generates the annotation object, the appearance XObject and the content stream.
     * Converts page coordinates from top-left origin to PDF bottom-left origin
     * with a Y-axis flip.
     *
     * @param imageLayout Image layout with its transform matrix
     * @param pageLayout Page layout with height for coordinate conversion
     * @param imagePerspective Base perspective matrix for coordinate transformation
     * @param resourceName Date string written as /CreationDate and /M
     * @param objectIndex Base object number for PDF serialization
     * @return AnnotInk containing annotInk, annotApparenceInk, and incAPContents
     * @see AnnotBase#inkFormat
     * @see AnnotBase#xObjectFormat */
    @Override
    public
    AnnotInk
    toAppearance(ImageLayout imageLayout, PageLayout pageLayout, Matrix imagePerspective, String resourceName, int objectIndex) {
        Matrix unTransform = new Matrix();
        transform.invert(unTransform);
        // Maps points from the mark's recorded space into the current perspective.
        unTransform.postConcat(imagePerspective); // The annot transform map to current perspective,

        unTransform.postConcat(imageLayout.transform); // then to the page
        // PDF has a bottom-left origin; flip y, then shift by page height. Example: height 800, y
        // 100 becomes 700.
        unTransform.postScale(1,-1);   // flip PDF y axis
        unTransform.postTranslate(0,pageLayout.pageHeight);

        PathBuilder pathBuilder = new PathBuilder();
        PdfPathBuilder inkPath = new PdfPathBuilder();
        float x, y;
        float[] pts = new float[2];
        // Throws if points is empty; callers are expected to check hasPoints first.
        pts[0] = ((PointF) points.get(0)).x;
        pts[1] = ((PointF) points.get(0)).y;
        unTransform.mapPoints(pts);
        x = pts[0];
        y =  pts[1];
        pathBuilder.start(x, y, inkPath); // Beginning of curve
        for (Object data : points.subList(1, points.size())) {
            pts[0] = ((PointF) data).x;
            pts[1] =   ((PointF) data).y;
            unTransform.mapPoints(pts);
            x = pts[0];
            y = pts[1];
            // points are only added to a started stroke, and only if accepted
            if (pathBuilder.lastPoint != null) {
                PointF point = new PointF(x, y);
                if (pathBuilder.addPoint(point.x, point.y)) {
                    pathBuilder.curveTo(point, false);
                }
            }
        }
        pathBuilder.finish();

        // Width in unscaled units; example: stroke 4 at scale 2 gives 2.
        float width = strokeWidth / scale;
        String ink = inkPath.approximatePoints();
        // Calculate bounding box from path
        Path path = (Path) inkPath.path;
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        // A negative inset grows the box by one stroke width on each side so the stroke is not
        // clipped.
        float inset = -width;
        bounds.inset(inset, inset);
        PdfExporter formatter = PdfWriter.formatter;
        String bboxStr = formatter.joinWithBrackets(CollectionsKt.listOf(new Float[]{bounds.left, bounds.top, bounds.right, bounds.bottom}), FloatScaler.INSTANCE);
        float r = (Color.red(((Number) colorState.getValue()).intValue()) / 255.0f);
        float g =  (Color.green(((Number) colorState.getValue()).intValue()) / 255.0f);
        float b =    (Color.blue(((Number) colorState.getValue()).intValue()) / 255.0f);
        String colorStr = formatter.formatFloat(r) + " " + formatter.formatFloat(g) + " " + formatter.formatFloat(b);

        // Translation moves the box's bottom-left corner to the form origin.
        String matrixStr = formatter.formatFloat(-bounds.left) + " " + formatter.formatFloat(-bounds.top);
        float opacity = Color.alpha(((Number) colorState.getValue()).intValue()) / 255.0f;
        // Generate ink annotation
        String annotInk = String.format(Locale.ROOT, inkFormat,
                objectIndex, objectIndex + 1, width, colorStr, opacity, resourceName, ink, bboxStr);

        // Generate annotation appearance
        String incAPContents = colorStr + " RG\r\n" +
                width +" w 1 J 1 j\r\n/" +
                "R0 gs\r\n" +
                inkPath.buffer.toString();
        // Length is the character count of the content, which matches the byte count only for
        // single-byte text.
        String annotApparenceInk = String.format(Locale.ROOT, xObjectFormat, objectIndex + 1, incAPContents.length(), bboxStr, matrixStr, opacity);
        return new AnnotInk(annotInk, annotApparenceInk, incAPContents);
    }


    public
    InkAnnot(
            int shape,
            int fillMode,
            androidx.compose.runtime.MutableState colorState,
            float strokeWidth,
            float scale,
            ArrayList points,
            Matrix matrix, int matrixIndex)
    {
        // Ink marks start with opacity state 0; their alpha is taken from the color.
        super(matrix, colorState, androidx.compose.runtime.SnapshotIntStateKt.mutableIntStateOf(0), matrixIndex);
        this.shape = shape;
        this.fillMode = fillMode;
        this.strokeWidth = strokeWidth;
        this.scale = scale;
        this.points = points;
        // Result unused; the call has no effect on this object.
        Reflection.getOrCreateKotlinClass(InkAnnot.class).getSimpleName();
    }

    @Override
    public boolean hasPoints() {
        return !points.isEmpty();
    }
}
