/*
 * Immutable value holding a cleaned thumbnail bitmap and the time its cleaning took. It is
 * compared and hashed on both fields.
 */
package app.clean;

import android.graphics.Bitmap;

import kotlin.jvm.internal.Intrinsics;

public final class ThumbnailCleanResults {
    public final Bitmap bitmap;
    public final long durationMs;

    /**
     * Takes the duration first and the bitmap second, which is the reverse of the field order;
     * callers must pass the arguments in this order.
     */
    public ThumbnailCleanResults(long durationMs, Bitmap bitmap) {
        this.bitmap = bitmap;
        this.durationMs = durationMs;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof ThumbnailCleanResults)) {
            return false;
        } else {
            ThumbnailCleanResults results = (ThumbnailCleanResults)other;
            if (!Intrinsics.areEqual(this.bitmap, results.bitmap)) {
                return false;
            } else {
                return this.durationMs == results.durationMs;
            }
        }
    }

    public int hashCode() {
        // A null bitmap contributes 0. Example: a null bitmap with durationMs 7 hashes to 0*31 + 7
        // = 7.
        return (this.bitmap == null ? 0 : this.bitmap.hashCode()) * 31 + Long.hashCode(this.durationMs);
    }

    public String toString() {
        return "ThumbnailCleanResults(bitmap=" + this.bitmap + ", durationMs=" + this.durationMs + ')';
    }
}
