/*
 * Wraps one Animatable built by PackedGeometry from PointAnimation.CENTER_OFFSET. equals, hashCode
 * and toString all delegate to that animatable.
 */
package app.pager;

import androidx.compose.animation.core.Animatable;

import kotlin.jvm.internal.Intrinsics;

public final class OffsetAnimator {
    public final Animatable offsetAnimatable;

    /**
     * Each construction creates a new animatable from the same center offset.
     */
    public OffsetAnimator() {
        offsetAnimatable = PackedGeometry.offsetAnimatable(PointAnimation.CENTER_OFFSET);
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof OffsetAnimator)) {
            return false;
        }
        OffsetAnimator other = (OffsetAnimator) o;
        if (!Intrinsics.areEqual(offsetAnimatable, other.offsetAnimatable)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return offsetAnimatable.hashCode();
    }

    @Override
    public final String toString() {
        return "OffsetAnimator(offset=" + offsetAnimatable + ")";
    }
}
