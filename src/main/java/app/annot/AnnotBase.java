package app.annot;

import android.graphics.Matrix;

import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.ParcelableSnapshotMutableState;

import app.render.ImageLayout;
import app.render.PageLayout;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/** Base class for all annotations (InkAnnot and PathAppearance).
 *
 * Represents common properties: color, opacity, page transform, and serial ID.
 * Serial IDs come from a shared atomic counter. Provides abstract methods
 * for PDF appearance generation and points availability checking.
 *
 * Subclasses:
 * - InkAnnot: Hand-drawn ink marks
 * - PathAppearance: Stamps  */
public abstract
class
AnnotBase {
    public int serialId;
    public final ArrayList pointList;
    public final MutableState colorState;
    public final Matrix transform;
    public final MutableState opacityState;
    public final int matrixIndex;
    /**
     * Arguments: object number, appearance reference, width, color, opacity, date used for both
     * dates, ink list, rect.
     */
    public static final String inkFormat =
            """
            %1$d 0 obj\r
            <</AP <</N %2$d 0 R>> /BS <</S /S /Type /Border /W %3$.6f >> /C [%4$s] /CA %5$.6f /CreationDate (%6$s) /F 4 /InkList \t[%7$s] /M (%6$s) /Rect %8$s /Subtype /Ink /Type /Annot>>\r
            endobj\r
            """;
    /**
     * Date argument 4 is used for both /CreationDate and /M.
     */
    public static final String stampFormat =
            """
            %1$d 0 obj\r
            <</AP <</N %2$d 0 R>> /CA %3$.6f /CreationDate (%4$s) /F 4 /M (%4$s) /Rect %5$s /Name /%6$s /Subtype /Stamp /Type /Annot>>\r
            endobj\r
            """;
    /**Appearance format string for PDF appearance streams. */
    public static final String xObjectFormat =
            """
            %1$d 0 obj\r
            <</Length %2$d/Type/XObject/Subtype/Form/FormType 1/BBox%3$s/Matrix[ 1 0 0 1 %4$s]/Resources<</ProcSet[/PDF]/ExtGState<</R0 <</Type/ExtGState/AIS false/BM/Normal/ca %5$.6f/CA %5$.6f>>>>>>>>stream\r
            """;
    /**
     * Shared across all annotation types; ids start at 1 and are unique per process run.
     */
    public static final AtomicInteger idCounter = new AtomicInteger();
    // Cached drawable, built on first render
    public AnnotDrawable renderable = null;


    public abstract
    AnnotInk
    toAppearance(ImageLayout imageLayout, PageLayout pageLayout, Matrix imagePerspective, String resourceName, int objectIndex);

    /** Constructor for creating annotation base.
     * @param transform Page coordinate transform matrix
     * @param colorState Color state
     * @param opacityState Opacity state
     * @param matrixIndex Index of the matrix the transform belongs to
     */
    public AnnotBase(
            Matrix transform,
            MutableState colorState,
            MutableState opacityState,
            int matrixIndex)
    {
        this.transform = transform;
        this.colorState = colorState;
        this.opacityState =   opacityState;
        this.matrixIndex = matrixIndex;
        // Each new instance takes the next id, including copies made during deserialization.
        this.serialId = idCounter.incrementAndGet();
        this.pointList = new ArrayList();
    }

    /** Check if the annotation has any points.
     *
     * @return true if there is at least one point */
    public abstract
    boolean
    hasPoints();
}
