/*
 * Pairs a caller-supplied commitCrop function with a fixed validateCrop function, and gives the
 * pair value equality, hashing and a readable toString.
 */
package app.pager;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function1;

public final class CropPointsCallbacks {
    public final Function1 commitCrop;
    public final Function1 validateCrop;

    /**
     * validateCrop is always the shared CropVisibilityPredicate.INSTANCE, so two instances are
     * equal exactly when their commitCrop functions are equal.
     */
    public CropPointsCallbacks(Function1 commitCrop) {
        CropVisibilityPredicate cropVisibilityPredicate = CropVisibilityPredicate.INSTANCE;
        this.validateCrop = cropVisibilityPredicate;
        this.commitCrop = commitCrop;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CropPointsCallbacks)) {
            return false;
        }
        CropPointsCallbacks cropPointsCallbacks = (CropPointsCallbacks) obj;
        return Intrinsics.areEqual(this.validateCrop, cropPointsCallbacks.validateCrop) && Intrinsics.areEqual(this.commitCrop, cropPointsCallbacks.commitCrop);
    }

    /**
     * Uses the 31-multiplier scheme with validateCrop first. hashCode dereferences both fields, so
     * commitCrop must be non-null, even though equals accepts nulls through Intrinsics.areEqual.
     */
    public final int hashCode() {
        return this.commitCrop.hashCode() + (this.validateCrop.hashCode() * 31);
    }

    public final String toString() {
        return "CropPointsCallbacks(validateCrop=" + this.validateCrop + ", commitCrop=" + this.commitCrop + ")";
    }
}
