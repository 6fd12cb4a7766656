/*
 * Immutable record of one filter change for debug output: the time spent cleaning, and the names
 * of the filter before and after the change. It is compared and hashed on all three fields.
 */
package app.render;

import kotlin.jvm.internal.Intrinsics;

public final class FilterDebugData {
    /**
     * Compared exactly as a long in equals.
     */
    public final long mcCleanTime;
    public final String fromFilter;
    public final String toFilter;

    public FilterDebugData(long mcCleanTime, String fromFilter, String toFilter) {
        this.mcCleanTime = mcCleanTime;
        this.fromFilter = fromFilter;
        this.toFilter = toFilter;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof FilterDebugData)) {
            return false;
        } else {
            FilterDebugData data = (FilterDebugData)other;
            if (this.mcCleanTime != data.mcCleanTime) {
                return false;
            } else if (!Intrinsics.areEqual(this.fromFilter, data.fromFilter)) {
                return false;
            } else {
                return Intrinsics.areEqual(this.toFilter, data.toFilter);
            }
        }
    }

    public int hashCode() {
        // Calls hashCode on both strings directly, so hashing needs them to be non-null. For
        // example, mcCleanTime 0 gives (0*31 + fromHash)*31 + toHash.
        return (Long.hashCode(this.mcCleanTime) * 31 + this.fromFilter.hashCode()) * 31 + this.toFilter.hashCode();
    }

    public String toString() {
        return "FilterDebugData(mcCleanTime=" + this.mcCleanTime + ", fromFilter=" + this.fromFilter + ", toFilter=" + this.toFilter + ')';
    }
}
