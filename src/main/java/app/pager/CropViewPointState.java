/*
 * Immutable value pairing a rotation with a CropQuad, a list of scaled offsets and a size packed
 * into a long. Equality and hashing cover all four fields, and toString unpacks the size through
 * PackedGeometry.
 */
package app.pager;

import androidx.compose.ui.geometry.Size;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class CropViewPointState {
    public final float rotation;
    public final CropQuad crop;
    public final List scaledOffsets;
    public final long scaledSize;

    /**
     * crop and scaledOffsets must be non-null. The list reference is stored as given, so later
     * changes to that list show up in equals and hashCode.
     */
    public CropViewPointState(float rotation, CropQuad crop, List scaledOffsets, long scaledSize) {
        Intrinsics.checkNotNullParameter(crop, "crop");
        Intrinsics.checkNotNullParameter(scaledOffsets, "scaledOffsets");
        this.rotation = rotation;
        this.crop = crop;
        this.scaledOffsets = scaledOffsets;
        this.scaledSize = scaledSize;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CropViewPointState)) {
            return false;
        }
        CropViewPointState other = (CropViewPointState) o;
        // Float.compare treats NaN as equal to itself and treats 0.0 and -0.0 as different, unlike
        // ==.
        if (Float.compare(rotation, other.rotation) != 0) {
            return false;
        }
        if (!Intrinsics.areEqual(crop, other.crop)) {
            return false;
        }
        if (!Intrinsics.areEqual(scaledOffsets, other.scaledOffsets)) {
            return false;
        }
        if (scaledSize != other.scaledSize) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Uses a 31-multiplier chain: rotation, crop and the offsets each get a multiply, and the
        // packed size's hash is added last.
        int result = Float.hashCode(rotation) * 31;
        result = (crop.hashCode() + result) * 31;
        result = (scaledOffsets.hashCode() + result) * 31;
        return Long.hashCode(scaledSize) + result;
    }

    @Override
    public final String toString() {
        return "CropViewPointState(rotation=" + rotation + 
               ", crop=" + crop + 
               ", scaledOffsets=" + scaledOffsets + 
               ", scaledSize=" + PackedGeometry.sizeString(scaledSize) + ")";
    }
}
