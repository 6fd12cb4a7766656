/*
 * Tests a Size against the target fixed at construction. Kind 0 compares true aspect ratios and
 * kind 1 requires equality. Any other kind accepts the target or its transpose, for example
 * 1080x1920 for a 1920x1080 target.
 */
package com.motorola.camera;

import android.util.Size;

import java.util.function.Predicate;

import com.motorola.camera.utility.SizeUtility;

public final class VideoHelperSizePredicate implements Predicate {
    public final /* synthetic */ int kind;
    public final /* synthetic */ Size targetSize;

    public /* synthetic */ VideoHelperSizePredicate(Size size, int kind) {
        this.kind = kind;
        this.targetSize = size;
    }

    @Override
    public final boolean test(Object obj) {
        // The cast lets null through; only the default branch checks for it, returning false.
        Size size = (Size) obj;
        switch (kind) {
            case 0:
                return SizeUtility.isSameAspectRatio(SizeUtility.getTrueAspectRatio(this.targetSize),
                        SizeUtility.getTrueAspectRatio(size));
            case 1:
                return size.equals(this.targetSize);
            default:
                // True when the size equals the target, or equals the target with its
                // width and height swapped.
                return size != null && ((size.getWidth() == this.targetSize.getWidth() && size.getHeight() == this.targetSize.getHeight())
                        || (size.getWidth() == this.targetSize.getHeight() && size.getHeight() == this.targetSize.getWidth()));
        }
    }
}
