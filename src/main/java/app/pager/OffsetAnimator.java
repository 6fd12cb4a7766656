package app.pager;

import androidx.compose.animation.core.Animatable;
import androidx.compose.animation.core.VectorConvertersKt;
import androidx.compose.ui.geometry.Offset;

import kotlin.jvm.internal.Intrinsics;

/**
 * Wraps one Offset animatable that starts at PointAnimation.CENTER_OFFSET; equality and hashing
 * defer entirely to that animatable instance.
 */
public final class OffsetAnimator {
    public final Animatable offsetAnimatable;

    public OffsetAnimator() {
        // OffsetToVector lets the animatable interpolate the two coordinates of an Offset as a
        // vector.
        offsetAnimatable = new Animatable(
            new Offset(PointAnimation.CENTER_OFFSET),
            VectorConvertersKt.OffsetToVector,
            null, 12
        );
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
