/*
 * Operation recording a visibility change for one paint style (stroke or fill) of an annotation,
 * tied to the deserializer that manages it.
 */
package app.annot;

import app.pdf.CaptureTimings;

import kotlin.jvm.internal.Intrinsics;

public final class ColorVisibilityOp extends AnnotOp {
    public final AnnotationDeserializer annotOpManager;
    public final AnnotBase annot;
    public final boolean newVisibility;
    public final PaintStyle colorType;

    public ColorVisibilityOp(AnnotationDeserializer annotOpManager, AnnotBase annot, boolean newVisibility, PaintStyle colorType) {
        // The annotation's serialId becomes opId, so operations on one annotation share an opId
        // while each still gets a fresh serial from the base class.
        super(annot.serialId);
        this.annotOpManager = annotOpManager;
        this.annot = annot;
        this.newVisibility = newVisibility;
        this.colorType = colorType;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ColorVisibilityOp)) {
            return false;
        }
        ColorVisibilityOp colorVisibilityOp = (ColorVisibilityOp) obj;
        if (!Intrinsics.areEqual(this.annotOpManager, colorVisibilityOp.annotOpManager)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.annot, colorVisibilityOp.annot)) {
            return false;
        }
        if (this.newVisibility != colorVisibilityOp.newVisibility) {
            return false;
        }
        // Enum constants are singletons, so comparing by identity is enough.
        return this.colorType == colorVisibilityOp.colorType;
    }

    @Override
    public final int hashCode() {
        // Chains the manager and annotation hashes by 31, passes that value and the visibility
        // flag through combineHash, then adds the style's hash.
        return this.colorType.hashCode() + CaptureTimings.combineHash((this.annot.hashCode() + (this.annotOpManager.hashCode() * 31)) * 31, this.newVisibility);
    }

    @Override
    public final String toString() {
        return "ColorVisibilityOp(annotOpManager=" + this.annotOpManager + ", annot=" + this.annot + ", newVisibility=" + this.newVisibility + ", colorType=" + this.colorType + ")";
    }
}
