/*
 * Immutable pairing of a bounding rectangle with a raw list of marks to draw.
 */
package app.render;

import android.graphics.RectF;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class MarkDrawingPaths {
    public final RectF bounds;
    /**
     * Raw ArrayList shared with the caller, not copied. Equality and hashing follow the elements,
     * so changing the list after construction changes the result of both.
     */
    public final ArrayList marks;

    public MarkDrawingPaths(RectF bounds, ArrayList marks) {
        this.bounds = bounds;
        this.marks = marks;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof MarkDrawingPaths)) {
            return false;
        } else {
            MarkDrawingPaths paths = (MarkDrawingPaths)other;
            if (!Intrinsics.areEqual(this.bounds, paths.bounds)) {
                return false;
            } else {
                return Intrinsics.areEqual(this.marks, paths.marks);
            }
        }
    }

    public int hashCode() {
        // Dereferences both fields, so hashing needs non-null bounds and marks.
        return this.bounds.hashCode() * 31 + this.marks.hashCode();
    }

    public String toString() {
        return "MarkDrawingPaths(bounds=" + this.bounds + ", marks=" + this.marks + ')';
    }
}
