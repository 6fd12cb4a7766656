/*
 * Immutable timing record for producing one thumbnail: the filter mode, whether a cached result
 * was used, and the time taken.
 */
package app.render;

import app.pdf.CaptureTimings;

public final class ThumbTiming {
    public final int filter;
    public final boolean wasCached;
    public final long time;

    /**
     * Takes time first, unlike the field order, so callers must pass arguments as time, filter,
     * then wasCached.
     */
    public ThumbTiming(long time, int filter, boolean wasCached) {
        this.filter = filter;
        this.wasCached = wasCached;
        this.time = time;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof ThumbTiming)) {
            return false;
        } else {
            ThumbTiming timing = (ThumbTiming)other;
            if (this.filter != timing.filter) {
                return false;
            } else if (this.wasCached != timing.wasCached) {
                return false;
            } else {
                return this.time == timing.time;
            }
        }
    }

    public int hashCode() {
        // Starts from Integer.hashCode(filter) * 31, merges in wasCached through
        // CaptureTimings.combineBoolean, then adds the time's hash. For example, filter 2 starts
        // the fold at 62.
        return Long.hashCode(this.time) + CaptureTimings.combineBoolean(Integer.hashCode(this.filter) * 31, this.wasCached);
    }

    public String toString() {
        return "ThumbTiming(filter=" + this.filter + ", wasCached=" + this.wasCached + ", time=" + this.time + ')';
    }
}
