package app.annot;

import kotlin.jvm.internal.Intrinsics;

/**
 * Operation that carries an annotation and its deserializer without describing a change; equality
 * and hashing depend on both fields.
 */
public final class NoOp extends AnnotOp {
    public final AnnotationDeserializer annotOpManager;
    public final AnnotBase annot;

    public NoOp(AnnotationDeserializer annotOpManager, AnnotBase annot) {
        // The annotation's serialId is reused as opId, while serial comes fresh from the shared
        // counter.
        super(annot.serialId);
        this.annotOpManager = annotOpManager;
        this.annot = annot;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof NoOp)) {
            return false;
        }
        NoOp noOp = (NoOp) obj;
        if (!Intrinsics.areEqual(this.annotOpManager, noOp.annotOpManager)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.annot, noOp.annot)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Annotation hash plus the manager hash times 31, the same fields equals checks.
        return this.annot.hashCode() + (this.annotOpManager.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "NoOp(annotOpManager=" + this.annotOpManager + ", annot=" + this.annot + ")";
    }
}
