/*
 * Describes the target points for an overlay and whether moving to them should animate. DEFAULT
 * places four points at the centre offset (0.5, 0.5) without animation.
 */
package app.pager;

import androidx.compose.ui.geometry.Offset;
import androidx.compose.ui.geometry.OffsetKt;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;

public final class PointAnimation {
    /**
     * Must stay declared before DEFAULT, because static initializers run in textual order and
     * DEFAULT reads this value while it is built.
     */
    public static final long CENTER_OFFSET = OffsetKt.Offset(0.5f, 0.5f);
    public static final PointAnimation DEFAULT = new PointAnimation(PackedGeometry.offsetList(CENTER_OFFSET, CENTER_OFFSET, CENTER_OFFSET, CENTER_OFFSET), false);
    /** No boundary to show: the overlay's corners rest at the default, not animated. */
    public static final PointAnimation NONE = DEFAULT;
    public final boolean animated;
    public final List targetPoints;

    public PointAnimation(List targetPoints, boolean animated) {
        this.targetPoints = targetPoints;
        this.animated = animated;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PointAnimation)) {
            return false;
        }
        PointAnimation pointAnimation = (PointAnimation) obj;
        // targetPoints is compared with List.equals, so order matters: the same points in a
        // different order make the two animations unequal.
        return Intrinsics.areEqual(this.targetPoints, pointAnimation.targetPoints) && this.animated == pointAnimation.animated;
    }

    public final int hashCode() {
        return Boolean.hashCode(this.animated) + (this.targetPoints.hashCode() * 31);
    }

    public final String toString() {
        return "PointAnimation(targetPoints=" + this.targetPoints + ", animated=" + this.animated + ")";
    }
}
