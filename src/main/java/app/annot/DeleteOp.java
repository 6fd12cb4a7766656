/*
 * Operation recording that an annotation was deleted, holding the annotation and the deserializer
 * that manages it; both decide equality and hash.
 */
package app.annot;

import kotlin.jvm.internal.Intrinsics;

public final class DeleteOp extends AnnotOp {
    public final AnnotationDeserializer annotOpManager;
    public final AnnotBase annot;

    public DeleteOp(AnnotationDeserializer annotOpManager, AnnotBase annot) {
        // Takes the annotation's serialId as opId, so every operation on the same annotation
        // carries the same opId but a distinct serial.
        super(annot.serialId);
        this.annotOpManager = annotOpManager;
        this.annot = annot;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DeleteOp)) {
            return false;
        }
        DeleteOp deleteOp = (DeleteOp) obj;
        if (!Intrinsics.areEqual(this.annotOpManager, deleteOp.annotOpManager)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.annot, deleteOp.annot)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Annotation hash plus the manager hash times 31, consistent with equals.
        return this.annot.hashCode() + (this.annotOpManager.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "DeleteOp(annotOpManager=" + this.annotOpManager + ", annot=" + this.annot + ")";
    }
}
