package app.annot;

import kotlin.jvm.internal.Intrinsics;

/** Result container for PDF annotation appearance generation.
 *
 * Holds three PDF data structures generated from an annotation:
 * - annotInk: Annotation object (color, ink list, dates, rectangle)
 * - annotApparenceInk: XObject header describing the appearance with bounding box and resources
 * - incAPContents: Content stream with PDF drawing commands (RG color, w width, path ops)  */
public final
class
AnnotInk {
    public final String annotInk;
    public final String annotApparenceInk;
    public final String incAPContents;

    /** Create an appearance result with text representations of PDF object streams. */
    public
    AnnotInk(String annotInk, String annotApparenceInk, String incAPContents) {
        this.annotInk = annotInk;
        this.annotApparenceInk = annotApparenceInk;
        this.incAPContents = incAPContents;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof AnnotInk)) {
            return false;
        }
        AnnotInk ink = (AnnotInk) other;
        // All three strings must match; a null field throws in hashCode.
        if (!Intrinsics.areEqual(annotInk, ink.annotInk)) {
            return false;
        }
        if (!Intrinsics.areEqual(annotApparenceInk, ink.annotApparenceInk)) {
            return false;
        }
        if (!Intrinsics.areEqual(incAPContents, ink.incAPContents)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Mixes the fields in equals order, multiplying by 31 between steps.
        int result = annotInk.hashCode() * 31;
        result = (annotApparenceInk.hashCode() + result) * 31;
        return incAPContents.hashCode() + result;
    }

    @Override
    public final String toString() {
        return "AnnotInk(annotInk=" + annotInk + ", annotApparenceInk=" + annotApparenceInk + ", incAPContents=" + incAPContents + ")";
    }
}
