/*
 * Immutable value holding the output of corner detection: an array of detected corner sets, an
 * analytics string for the edge mask, and the time taken. Because the array field is used
 * directly, it is shared with the caller rather than copied here.
 */
package app.clean;

import com.adobe.magic_clean.CCornersInfo;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

public final class Results {
    /**
     * May be null. Arrays.hashCode and Arrays.toString both handle null, giving 0 and "null".
     */
    public final CCornersInfo[] cornerInfos;
    public final String edgeMaskAnalytics;
    public final long durationMs;

    public Results(CCornersInfo[] cornerInfos, String edgeMaskAnalytics, long durationMs) {
        this.cornerInfos = cornerInfos;
        this.edgeMaskAnalytics = edgeMaskAnalytics;
        this.durationMs = durationMs;
    }

    public final CCornersInfo[] getCornerInfos() {
        return this.cornerInfos;
    }

    public final String getEdgeMaskAnalytics() {
        return this.edgeMaskAnalytics;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof Results)) {
            return false;
        } else {
            Results results = (Results)other;
            // Intrinsics.areEqual falls back to the array's own equals, which is identity. Two
            // Results are therefore equal only when they hold the same array object, even if the
            // corner values match.
            if (!Intrinsics.areEqual(this.cornerInfos, results.cornerInfos)) {
                return false;
            } else if (!Intrinsics.areEqual(this.edgeMaskAnalytics, results.edgeMaskAnalytics)) {
                return false;
            } else {
                return this.durationMs == results.durationMs;
            }
        }
    }

    public int hashCode() {
        // Hashes the array element by element, then folds in the string hash (0 when null) and the
        // duration with multiplier 31.
        return (Arrays.hashCode(this.cornerInfos) * 31 + (this.edgeMaskAnalytics == null ? 0 : this.edgeMaskAnalytics.hashCode())) * 31 + Long.hashCode(this.durationMs);
    }

    public String toString() {
        // Arrays.toString prints each corner entry rather than the array reference.
        return "Results(cornerInfos=" + Arrays.toString(this.cornerInfos) + ", edgeMaskAnalytics=" + this.edgeMaskAnalytics + ", durationMs=" + this.durationMs + ')';
    }
}
