/*
 * Wraps a crop quad as a value. equals compares quads with a null-safe equals, while hashCode
 * hashes the quad's corner array, and a null crop hashes to 0.
 */
package app.live;

import app.render.CropQuad;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

public final class CropImpl {
    public final CropQuad crop;

    public CropImpl(CropQuad crop) {
        this.crop = crop;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CropImpl)) {
            return false;
        }
        CropImpl other = (CropImpl) o;
        if (!Intrinsics.areEqual(crop, other.crop)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        CropQuad crop = this.crop;
        return crop == null ? 0 : Arrays.hashCode(crop.getCorners());
    }

    @Override
    public final String toString() {
        return "CropImpl(crop=" + crop + ")";
    }
}
