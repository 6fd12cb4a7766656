/*
 * Operation recording a matrix applied to one annotation, along with the deserializer that manages
 * it; equality and hashing cover all three fields.
 */
package app.annot;

import android.graphics.Matrix;

import kotlin.jvm.internal.Intrinsics;

public final class TransformOp extends AnnotOp {
    public final AnnotationDeserializer annotOpManager;
    public final AnnotBase annot;
    /**
     * Compared with equals through areEqual rather than by identity.
     */
    public final Matrix matrix;

    public TransformOp(AnnotationDeserializer annotOpManager, AnnotBase annot, Matrix matrix) {
        // opId comes from the annotation's serialId, while serial still comes from the shared
        // counter.
        super(annot.serialId);
        this.annotOpManager = annotOpManager;
        this.annot = annot;
        this.matrix = matrix;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TransformOp)) {
            return false;
        }
        TransformOp transformOp = (TransformOp) obj;
        if (!Intrinsics.areEqual(this.annotOpManager, transformOp.annotOpManager)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.annot, transformOp.annot)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.matrix, transformOp.matrix)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Manager, annotation and matrix hashes chained with factor 31, in the same field order as
        // equals.
        return this.matrix.hashCode() + ((this.annot.hashCode() + (this.annotOpManager.hashCode() * 31)) * 31);
    }

    @Override
    public final String toString() {
        return "TransformOp(annotOpManager=" + this.annotOpManager + ", annot=" + this.annot + ", matrix=" + this.matrix + ")";
    }
}
