/*
 * Pairs one annotation's data with the Matrix of its image perspective, as a value type whose
 * equality covers both. The annotation type is fixed to Ink, which shows only in toString and in
 * the hash constant.
 */
package app.pdf;

import android.graphics.Matrix;

import app.annot.AnnotBase;

import kotlin.jvm.internal.Intrinsics;

public final class PageAnnot {
    public final AnnotBase annotData;
    public final Matrix imagePerspective;

    public PageAnnot(AnnotBase annotData, Matrix imagePerspective) {
        // Only imagePerspective is null-checked here, yet hashCode also calls
        // annotData.hashCode(), so it needs annotData non-null too.
        Intrinsics.checkNotNullParameter(imagePerspective, "imagePerspective");
        this.annotData = annotData;
        this.imagePerspective = imagePerspective;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PageAnnot)) {
            return false;
        }
        PageAnnot other = (PageAnnot) o;
        // annotData is compared null-safely, so two annots with null data and equal matrices are
        // equal.
        if (!Intrinsics.areEqual(annotData, other.annotData)) {
            return false;
        }
        if (!Intrinsics.areEqual(imagePerspective, other.imagePerspective)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // 2283770 is the hash of the fixed "Ink" type, already multiplied by 31
        int result = (annotData.hashCode() + 2283770) * 31;
        return imagePerspective.hashCode() + result;
    }

    @Override
    public final String toString() {
        return "PageAnnot(type=Ink, annotData=" + annotData + ", imagePerspective=" + imagePerspective + ")";
    }
}
