/*
 * Pairs two MarkDrawingPaths values, markupPaths and markupPaths90, with equality, hashing and
 * toString over both.
 */
package app.pager;

import app.render.MarkDrawingPaths;

import kotlin.jvm.internal.Intrinsics;

public final class MarkupDrawingInfo {
    public final MarkDrawingPaths markupPaths;
    public final MarkDrawingPaths markupPaths90;

    public MarkupDrawingInfo(MarkDrawingPaths markupPaths, MarkDrawingPaths markupPaths90) {
        this.markupPaths = markupPaths;
        this.markupPaths90 = markupPaths90;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MarkupDrawingInfo)) {
            return false;
        }
        MarkupDrawingInfo markupDrawingInfo = (MarkupDrawingInfo) obj;
        return Intrinsics.areEqual(this.markupPaths, markupDrawingInfo.markupPaths) && Intrinsics.areEqual(this.markupPaths90, markupDrawingInfo.markupPaths90);
    }

    /**
     * Combines the hashes with multiplier 31, markupPaths first. Both fields are dereferenced, so
     * neither may be null, while equals accepts nulls through Intrinsics.areEqual.
     */
    public final int hashCode() {
        return this.markupPaths90.hashCode() + (this.markupPaths.hashCode() * 31);
    }

    public final String toString() {
        return "MarkupDrawingInfo(markupPaths=" + this.markupPaths + ", markupPaths90=" + this.markupPaths90 + ")";
    }
}
