/*
 * Immutable page size together with the layouts of the images placed on that page.
 */
package app.render;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class PageLayout {
    public final float pageWidth;
    public final float pageHeight;
    /**
     * Compared with List.equals, which means element by element in order through
     * ImageLayout.equals.
     */
    public final List<ImageLayout> imageLayouts;

    public PageLayout(float pageWidth, float pageHeight, List<ImageLayout> imageLayouts) {
        this.pageWidth = pageWidth;
        this.pageHeight = pageHeight;
        this.imageLayouts = imageLayouts;
    }

    public final boolean hasArea() {
        // False when either side is zero, negative or NaN, because every comparison with NaN is
        // false.
        return this.pageWidth > 0.0F && this.pageHeight > 0.0F;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof PageLayout)) {
            return false;
        } else {
            PageLayout layout = (PageLayout)other;
            // Float.compare is used, so NaN sizes compare as equal to each other and 0.0 and -0.0
            // compare as different.
            if (Float.compare(this.pageWidth, layout.pageWidth) != 0) {
                return false;
            } else if (Float.compare(this.pageHeight, layout.pageHeight) != 0) {
                return false;
            } else {
                return Intrinsics.areEqual(this.imageLayouts, layout.imageLayouts);
            }
        }
    }

    public int hashCode() {
        return (Float.hashCode(this.pageWidth) * 31 + Float.hashCode(this.pageHeight)) * 31 + this.imageLayouts.hashCode();
    }

    public String toString() {
        return "PageLayout(pageWidth=" + this.pageWidth + ", pageHeight=" + this.pageHeight + ", imageLayouts=" + this.imageLayouts + ')';
    }
}
