/*
 * Holds a page-to-image index list and an image-to-position list. Equality and hashing use both
 * lists, while imageAt bounds-checks against the first list only.
 */
package app.pager;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class PageImageLookup {
    public final ArrayList<Integer> pageToImageIndex;
    public final ArrayList<DocumentPosition> imageToPositionIndex;

    public PageImageLookup(ArrayList<Integer> pageToImageIndex, ArrayList<DocumentPosition> imageToPositionIndex) {
        this.pageToImageIndex = pageToImageIndex;
        this.imageToPositionIndex = imageToPositionIndex;
    }

    /**
     * Returns null for any index outside 0 to pageToImageIndex.size() - 1. Otherwise it returns a
     * new DocumentPosition built from the index itself with fixed arguments 2 and 0; for example,
     * with three entries, imageAt(2) gives a position and imageAt(3) gives null.
     */
    public final DocumentPosition imageAt(int index) {
        return index >= 0 && index < pageToImageIndex.size() ? new DocumentPosition(index, 2, 0) : null;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PageImageLookup)) {
            return false;
        }
        PageImageLookup other = (PageImageLookup) o;
        if (!Intrinsics.areEqual(pageToImageIndex, other.pageToImageIndex)) {
            return false;
        }
        if (!Intrinsics.areEqual(imageToPositionIndex, other.imageToPositionIndex)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int result = pageToImageIndex.hashCode() * 31;
        return imageToPositionIndex.hashCode() + result;
    }

    @Override
    public final String toString() {
        return "PageImageLookup(pageToImageIndex=" + pageToImageIndex +
               ", imageToPositionIndex=" + imageToPositionIndex + ")";
    }
}
