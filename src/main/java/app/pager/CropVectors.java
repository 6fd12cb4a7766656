/*
 * Bundles four Vector values, one per crop side, with equality, hashing and toString taken field
 * by field.
 */
package app.pager;

import kotlin.jvm.internal.Intrinsics;

public final class CropVectors {
    public final Vector bottom;
    public final Vector left;
    public final Vector right;
    public final Vector top;

    /**
     * Parameters run top, right, bottom, left, clockwise from the top, which differs from the
     * field declaration order, so callers must pass them in this order.
     */
    public CropVectors(Vector top, Vector right, Vector bottom, Vector left) {
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.left = left;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CropVectors)) {
            return false;
        }
        CropVectors cropVectors = (CropVectors) obj;
        return Intrinsics.areEqual(this.top, cropVectors.top) && Intrinsics.areEqual(this.right, cropVectors.right) && Intrinsics.areEqual(this.bottom, cropVectors.bottom) && Intrinsics.areEqual(this.left, cropVectors.left);
    }

    /**
     * Folds the fields with a multiplier of 31 in top, right, bottom, left order. Every field is
     * dereferenced, so none may be null.
     */
    public final int hashCode() {
        return this.left.hashCode() + ((this.bottom.hashCode() + ((this.right.hashCode() + (this.top.hashCode() * 31)) * 31)) * 31);
    }

    public final String toString() {
        return "CropVectors(top=" + this.top + ", right=" + this.right + ", bottom=" + this.bottom + ", left=" + this.left + ")";
    }
}
