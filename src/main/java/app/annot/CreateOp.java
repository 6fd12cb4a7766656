/*
 * Operation recording that an annotation was created, holding the annotation and its deserializer;
 * equality and hashing use both.
 */
package app.annot;

import kotlin.jvm.internal.Intrinsics;

public final class CreateOp extends AnnotOp {
    public final AnnotationDeserializer annotOpManager;
    public final AnnotBase annot;

    public CreateOp(AnnotationDeserializer annotOpManager, AnnotBase annot) {
        // opId is the annotation's serialId, which links this operation to it; the serial still
        // comes fresh from the shared counter.
        super(annot.serialId);

        this.annotOpManager = annotOpManager;
        this.annot = annot;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CreateOp)) {
            return false;
        }
        CreateOp createOp = (CreateOp) obj;
        if (!Intrinsics.areEqual(this.annotOpManager, createOp.annotOpManager)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.annot, createOp.annot)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Annotation hash plus the manager hash times 31, matching the two fields that equals
        // compares.
        return this.annot.hashCode() + (this.annotOpManager.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "CreateOp(annotOpManager=" + this.annotOpManager + ", annot=" + this.annot + ")";
    }
}
