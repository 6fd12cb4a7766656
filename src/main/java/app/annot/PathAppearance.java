/*
 * Maps every point of the visible path records through the display density, transform2 and an
 * image-to-page matrix, and feeds the result to a PdfPathBuilder. The built operator text is then
 * wrapped with stroke color, width and a bounding box to produce the stamp and appearance strings.
 * pathData is read by that pass, so with an empty list hasPoints is false and the content has no
 * drawing.
 */
package app.annot;

import app.pdf.AppContextHolder;
import app.pdf.CaptureTimings;
import app.pdf.PdfExporter;
import app.pdf.PdfWriter;
import app.render.ImageLayout;
import app.render.PageLayout;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import androidx.compose.runtime.ParcelableSnapshotMutableState;
import androidx.compose.runtime.State;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.Reflection;
import kotlin.collections.CollectionsKt;

/**
 * Path annotation; builds its PDF appearance from the recorded path operations.
 */
public final class PathAppearance extends AnnotBase {
    /**
     * Extra matrix applied to each point after the density scale and before the page matrix; it
     * starts as identity.
     */
    public final Matrix transform2 = new Matrix();

    public final float scale;

    public final boolean hasFill;
    public final boolean hasStroke;
    public final RectF bounds;

    /**
     * Holds AnnotPathData records; hasPoints is true only when there is at least one.
     */
    public final ArrayList pathData = new ArrayList();

    public static final String tag = Reflection.getOrCreateKotlinClass(PathAppearance.class).getSimpleName();

    public PathAppearance(int serialId, float scale, PointF firstPoint, Matrix imageToPdf, int pageNum, androidx.compose.runtime.MutableState color, androidx.compose.runtime.MutableState strokeWidth, boolean hasFill, boolean hasStroke, androidx.compose.runtime.MutableState bounds, androidx.compose.runtime.MutableState pathData) {
        super(imageToPdf, color, strokeWidth, pageNum);

        this.scale = scale;
        this.hasFill = hasFill;
        this.hasStroke = hasStroke;
        this.bounds = new RectF(0.0F, 0.0F, 0.0F, 0.0F);
    }

    @Override
    public final boolean hasPoints() {
        return !this.pathData.isEmpty();
    }

    @Override
    public final AnnotInk toAppearance(ImageLayout imageLayout, PageLayout pageLayout, Matrix imagePerspective, String opacitySetting, int index) {
        Matrix transform = new Matrix();
        // Starts from the inverse of the annotation's own transform, then applies the image
        // perspective and the image layout.
        this.transform.invert(transform);
        transform.postConcat(imagePerspective);
        transform.postConcat(imageLayout.transform);
        // Flips y and shifts by the page height so top-down image coordinates become bottom-up PDF
        // ones; with pageHeight 792, y 100 becomes 692.
        transform.postScale(1.0F, -1.0F);
        transform.postTranslate(0.0F, pageLayout.pageHeight);

        new PathBuilder();

        PdfPathBuilder renderer = new PdfPathBuilder();
        // Copy of the full page matrix, applied last to each point.
        Matrix inkBuilder = new Matrix(transform);

        ActivityManager activityManager = DrawUtils.activityManager;
        Context context = AppContextHolder.getContext();
        // Same densityDpi/160 factor that DrawPathsOp applies on screen, so PDF geometry follows
        // the drawn scale.
        float displayDensityScale = context.getResources().getDisplayMetrics().densityDpi / 160.0F;
        Matrix matrix = new Matrix();
        matrix.postScale(displayDensityScale * 1.0F, displayDensityScale * 1.0F);

        for (Iterator<AnnotPathData> iterator = this.pathData.iterator(); iterator.hasNext(); ) {
            AnnotPathData annotPathData = iterator.next();

            // Hidden records add neither geometry nor paint to the output.
            if (annotPathData.shouldShow) {
                ArrayList<AnnotPathOperation> operations = annotPathData.operations;
                for (AnnotPathOperation operation : operations) {
                    char op = operation.operation;
                    List<PointF> points = operation.points;

                    if (op == 'M') {
                        // A move reads only the first point; each point goes through the density
                        // scale, then transform2, then the page matrix.
                        float[] startPoint = new float[]{points.get(0).x, points.get(0).y};
                        matrix.mapPoints(startPoint);
                        this.transform2.mapPoints(startPoint);
                        inkBuilder.mapPoints(startPoint);
                        renderer.moveTo(startPoint[0], startPoint[1]);

                    } else if (op == 'L') {
                        float[] linePoint = new float[]{points.get(0).x, points.get(0).y};
                        matrix.mapPoints(linePoint);
                        this.transform2.mapPoints(linePoint);
                        inkBuilder.mapPoints(linePoint);
                        renderer.lineTo(linePoint[0], linePoint[1]);

                    } else if (op == 'C') {
                        // Two control points and the end point, mapped together in each call.
                        float[] controlPoints = new float[]{
                                points.get(0).x, points.get(0).y,
                                points.get(1).x, points.get(1).y,
                                points.get(2).x, points.get(2).y
                        };
                        matrix.mapPoints(controlPoints);
                        this.transform2.mapPoints(controlPoints);
                        inkBuilder.mapPoints(controlPoints);
                        renderer.cubicTo(
                                controlPoints[0], controlPoints[1], controlPoints[2],
                                controlPoints[3], controlPoints[4], controlPoints[5]
                        );

                    } else if (op == 'Z') {
                        ((Path) renderer.path).close();
                        // Closes the subpath both in the Android path, which later gives the
                        // bounds, and in the PDF text, where h is the close-path operator.
                        renderer.buffer.append("h\r\n");

                    } else {
                        CaptureTimings.log(tag, "unknown path operator");
                    }
                }

                // Called once per visible record, after all of its operations.
                renderer.applyPaint(annotPathData.paint);
            }
        }

        // Line width in PDF units shrinks as scale grows; a scale of 2 gives 18.
        float strokeWidth = 36.0F / this.scale;

        renderer.approximatePoints();

        String content = renderer.buffer.toString();

        RectF rectF = new RectF();
        ((Path) renderer.path).computeBounds(rectF, true);
        // A negative inset grows the box by the stroke width on every side so thick strokes aren't
        // cut off; a span from 10 to 50 with width 18 becomes -8 to 68.
        rectF.inset(-strokeWidth, -strokeWidth);

        PdfExporter exporter = PdfWriter.exporter;

        Float left = rectF.left;
        Float top = rectF.top;
        Float right = rectF.right;
        Float bottom = rectF.bottom;

        // Bounding box as left, top, right, bottom, each formatted through FloatDimensionScaler.
        String bboxString = PdfExporter.joinWithBrackets(CollectionsKt.listOf(new Float[]{left, top, right, bottom}), FloatDimensionScaler.INSTANCE);
        State colorState = this.colorState;

        // Channels of the ARGB color state scaled to 0..1 for PDF; 255 gives 1.0 and 128 about
        // 0.502.
        float redFloat = Color.red(((Number) colorState.getValue()).intValue()) / 255.0F;
        float greenFloat = Color.green(((Number) colorState.getValue()).intValue()) / 255.0F;
        float blueFloat = Color.blue(((Number) colorState.getValue()).intValue()) / 255.0F;

        String colorString = PdfExporter.formatFloat(redFloat) + " " + PdfExporter.formatFloat(greenFloat) + " " + PdfExporter.formatFloat(blueFloat);

        float alphaFloat = Color.alpha(((Number) colorState.getValue()).intValue()) / 255.0F;
        int xObjectIndex = index + 1;

        // Arguments fill AnnotBase.stampFormat in this order.
        Object[] stampArgs = new Object[6];
        stampArgs[0] = index;
        stampArgs[1] = xObjectIndex;
        stampArgs[2] = alphaFloat;
        stampArgs[3] = opacitySetting;
        stampArgs[4] = bboxString;
        stampArgs[5] = "unknown";
        String stamp = String.format(AnnotBase.stampFormat, stampArgs);

        // RG sets the stroke color, w the width, 1 J and 1 j give round caps and joins, and /R0 gs
        // selects a named graphics state before the path text.
        String ops = colorString + " RG\r\n" + strokeWidth + " w 1 J 1 j\r\n/R0 gs\r\n" + content;

        // Negated box left and top, passed to the appearance format as an offset.
        String originString = PdfExporter.formatFloat(-rectF.left) + " " + PdfExporter.formatFloat(-rectF.top);

        Object[] xObjectArgs = new Object[5];
        xObjectArgs[0] = xObjectIndex;
        // Length of the operator text, counted in characters.
        xObjectArgs[1] = ops.length();
        xObjectArgs[2] = bboxString;
        xObjectArgs[3] = originString;
        xObjectArgs[4] = alphaFloat;
        String appearance = String.format(AnnotBase.xObjectFormat, xObjectArgs);

        return new AnnotInk(stamp, appearance, ops);
    }
}
