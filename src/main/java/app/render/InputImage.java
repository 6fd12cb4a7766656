/*
 * Holds a source image's width, height and rotation as a fixed value with value equality. equals
 * and hashCode both use all three fields, so two instances built from the same numbers compare
 * equal and hash alike, and toString prints all three.
 */
package app.render;

import app.pdf.CaptureTimings;

/**
 * Dimensions and rotation of a source image.
 */
public final class InputImage {
    public final int width;
    public final int height;
    public final int rotation;

    public InputImage(int width, int height, int rotation) {
        this.width = width;
        this.height = height;
        this.rotation = rotation;
    }

    /**
     * Returns false for null or any other class, and stops at the first field that differs,
     * checking width, then height, then rotation.
     */
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof InputImage)) {
            return false;
        } else {
            InputImage image = (InputImage)other;
            if (this.width != image.width) {
                return false;
            } else if (this.height != image.height) {
                return false;
            } else {
                return this.rotation == image.rotation;
            }
        }
    }

    public int hashCode() {
        // Combines width, height and rotation in that order.
        return Integer.hashCode(this.rotation) + CaptureTimings.combineInt(this.height, Integer.hashCode(this.width) * 31);
    }

    public String toString() {
        return "InputImage(width=" + this.width + ", height=" + this.height + ", rotation=" + this.rotation + ')';
    }
}
