/*
 * Immutable description of where one input image sits on a page: its bounds, current and maximum
 * scale, display transform, anchor point, and transform into PDF space. It is compared field by
 * field and hashed from every field.
 */
package app.render;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import kotlin.jvm.internal.Intrinsics;

public final class ImageLayout {
    public final InputImage inputImage;
    /**
     * Rectangle in the page's coordinate space; RectF compares by its four edges.
     */
    public final RectF bounds;
    public final float currentScale;
    /**
     * Upper limit for currentScale.
     */
    public final float maxScale;
    public final Matrix transform;
    public final PointF anchorPoint;
    /**
     * Kept apart from transform, so the PDF mapping can differ from the on-screen mapping.
     */
    public final Matrix pdfTransform;

    public ImageLayout(InputImage inputImage, RectF bounds, float currentScale, float maxScale, Matrix transform, PointF anchorPoint, Matrix pdfTransform) {
        this.inputImage = inputImage;
        this.bounds = bounds;
        this.currentScale = currentScale;
        this.maxScale = maxScale;
        this.transform = transform;
        this.anchorPoint = anchorPoint;
        this.pdfTransform = pdfTransform;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof ImageLayout)) {
            return false;
        } else {
            ImageLayout layout = (ImageLayout)other;
            if (!Intrinsics.areEqual(this.inputImage, layout.inputImage)) {
                return false;
            } else if (!Intrinsics.areEqual(this.bounds, layout.bounds)) {
                return false;
            } else if (Float.compare(this.currentScale, layout.currentScale) != 0) {
                return false;
            } else if (Float.compare(this.maxScale, layout.maxScale) != 0) {
                return false;
            } else if (!Intrinsics.areEqual(this.transform, layout.transform)) {
                return false;
            } else if (!Intrinsics.areEqual(this.anchorPoint, layout.anchorPoint)) {
                return false;
            } else {
                return Intrinsics.areEqual(this.pdfTransform, layout.pdfTransform);
            }
        }
    }

    public int hashCode() {
        // Calls hashCode on every object field directly, so all of them must be non-null to hash.
        // The seven field hashes are folded in declaration order with multiplier 31.
        return (((((this.inputImage.hashCode() * 31 + this.bounds.hashCode()) * 31 + Float.hashCode(this.currentScale)) * 31 + Float.hashCode(this.maxScale)) * 31 + this.transform.hashCode()) * 31 + this.anchorPoint.hashCode()) * 31 + this.pdfTransform.hashCode();
    }

    public String toString() {
        return "ImageLayout(inputImage=" + this.inputImage + ", bounds=" + this.bounds + ", currentScale=" + this.currentScale + ", maxScale=" + this.maxScale + ", transform=" + this.transform + ", anchorPoint=" + this.anchorPoint + ", pdfTransform=" + this.pdfTransform + ')';
    }
}
