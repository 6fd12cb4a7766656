/*
 * Immutable value holding the result of a full clean: the output bitmap, the detected document
 * colour, a caller object passed through untouched, and the elapsed time. The equals, hashCode and
 * toString methods each use all four fields, so two results that differ only in timing are
 * unequal.
 */
package app.clean;

import android.graphics.Bitmap;

import kotlin.jvm.internal.Intrinsics;

public final class CleanResults {
    /**
     * May be null; equals and hashCode both accept a null bitmap.
     */
    public final Bitmap bitmap;
    public final DocumentColor docColor;
    /**
     * Never read here; it only takes part in equality through its own equals and hashCode.
     */
    public final Object clientData;
    /**
     * Elapsed time in milliseconds, compared exactly in equals.
     */
    public final long durationMs;

    public CleanResults(Bitmap bitmap, DocumentColor docColor, Object clientData, long durationMs) {
        this.bitmap = bitmap;
        this.docColor = docColor;
        this.clientData = clientData;
        this.durationMs = durationMs;
    }

    public final Bitmap getBitmap() {
        return this.bitmap;
    }

    /**
     * Fields are compared in declaration order and the first mismatch returns false; object fields
     * go through Intrinsics.areEqual, so two nulls count as equal.
     */
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof CleanResults)) {
            return false;
        } else {
            CleanResults results = (CleanResults)other;
            if (!Intrinsics.areEqual(this.bitmap, results.bitmap)) {
                return false;
            } else if (!Intrinsics.areEqual(this.docColor, results.docColor)) {
                return false;
            } else if (!Intrinsics.areEqual(this.clientData, results.clientData)) {
                return false;
            } else {
                return this.durationMs == results.durationMs;
            }
        }
    }

    public int hashCode() {
        // Folds the field hashes with a multiplier of 31 in declaration order, and a null field
        // adds 0. Example: with all three object fields null and durationMs 5, the result is
        // ((0*31+0)*31+0)*31 + Long.hashCode(5) = 5.
        return (((this.bitmap == null ? 0 : this.bitmap.hashCode()) * 31 + (this.docColor == null ? 0 : this.docColor.hashCode())) * 31 + (this.clientData == null ? 0 : this.clientData.hashCode())) * 31 + Long.hashCode(this.durationMs);
    }

    public String toString() {
        return "CleanResults(bitmap=" + this.bitmap + ", docColor=" + this.docColor + ", clientData=" + this.clientData + ", durationMs=" + this.durationMs + ')';
    }
}
