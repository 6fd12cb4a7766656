package app.annot;

import app.pdf.CaptureTimings;

import kotlin.jvm.internal.Intrinsics;

/** An operation that changes the color of an annotation.
 *
 * @property annot
 *     The annotation whose color is being changed.
 *
 * @property newColor
 *     The new color to apply to the annotation, as an ARGB integer.
 *
 * @property colorType
 *     How newColor is interpreted.
 *
 * @property overrideOldColor
 *     A color to use for undo instead of the current annot color;
 *     null when created by this constructor.
 */
public final
class
ColorOp
extends
AnnotOp {
    public final
    AnnotBase annot;
    public final int newColor;
    public final
    PaintStyle colorType;
    public final Integer overrideOldColor;
    public final AnnotationDeserializer annotOpManager;

    /** Create a color operation.
     * @param annotOpManager
     *     The operation manager
     * @param annot
     *     The annotation whose color will be changed
     * @param newColor
     *     The new color to apply (as an ARGB integer)
     * @param colorType
     *     How to interpret newColor */
    public
    ColorOp(
            AnnotationDeserializer annotOpManager,
            AnnotBase annot,
            int newColor,
            PaintStyle colorType) {
        // Keyed by the annotation's serial id, so the operation follows that annotation.
        super(annot.serialId);
        this.annotOpManager = annotOpManager;
        this.annot = annot;
        this.newColor = newColor;
        this.colorType = colorType;
        // Always null from this constructor, so undo falls back to the annotation's color.
        this.overrideOldColor = null;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ColorOp)) {
            return false;
        }
        ColorOp op = (ColorOp) other;
        // Compares the manager too, so equal color changes under different managers differ.
        if (!Intrinsics.areEqual(annotOpManager, op.annotOpManager)) {
            return false;
        }
        if (!Intrinsics.areEqual(annot, op.annot)) {
            return false;
        }
        if (newColor != op.newColor) {
            return false;
        }
        if (colorType != op.colorType) {
            return false;
        }
        if (!Intrinsics.areEqual(overrideOldColor, op.overrideOldColor)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int result = annotOpManager.hashCode() * 31;
        result = (annot.hashCode() + result) * 31;
        // The color is folded in by mixHash instead of the plain multiply-by-31 step used for the
        // other fields.
        result = CaptureTimings.mixHash(newColor, result);
        result = (colorType.hashCode() + result) * 31;
        // A null overrideOldColor contributes 0, matching equals treating two nulls as equal.
        return result + (overrideOldColor == null ? 0 : overrideOldColor.hashCode());
    }

    @Override
    public final String toString() {
        return "ColorOp(annotOpManager=" + annotOpManager + ", annot=" + annot + ", newColor=" + newColor + ", colorType=" + colorType
                + ", overrideOldColor=" + overrideOldColor + ")";
    }
}
