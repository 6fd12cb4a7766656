/*
 * Immutable record of one drawn path: the Android path, its paint, the recorded operations that
 * rebuild it, and flags for fill and visibility. Equality and hashing cover all five fields, so
 * two records match only when each field does.
 */
package app.annot;

import app.pdf.CaptureTimings;

import android.graphics.Paint;
import android.graphics.Path;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class AnnotPathData {
    public final Path path;
    public final Paint paint;
    /**
     * Holds AnnotPathOperation entries, which PathAppearance replays in order to rebuild this path
     * in PDF coordinates.
     */
    public final ArrayList operations;
    public final boolean isFill;
    public final boolean shouldShow;

    public AnnotPathData(Path path, Paint paint, ArrayList operations, boolean isFill, boolean shouldShow) {
        this.path = path;
        this.paint = paint;
        this.operations = operations;
        this.isFill = isFill;
        this.shouldShow = shouldShow;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AnnotPathData)) {
            return false;
        }
        AnnotPathData annotPathData = (AnnotPathData) obj;
        if (!Intrinsics.areEqual(this.path, annotPathData.path)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.paint, annotPathData.paint)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.operations, annotPathData.operations)) {
            return false;
        }
        if (this.isFill != annotPathData.isFill) {
            return false;
        }
        if (this.shouldShow != annotPathData.shouldShow) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Folds path, paint and operations with the usual multiply-by-31 chain, hands that value
        // and isFill to combineHash, then adds the hash of shouldShow.
        return Boolean.hashCode(this.shouldShow) + CaptureTimings.combineHash((this.operations.hashCode() + ((this.paint.hashCode() + (this.path.hashCode() * 31)) * 31)) * 31, this.isFill);
    }

    @Override
    public final String toString() {
        return "AnnotPathData(path=" + this.path + ", paint=" + this.paint + ", operations=" + this.operations + ", isFill=" + this.isFill + ", shouldShow=" + this.shouldShow + ")";
    }
}
