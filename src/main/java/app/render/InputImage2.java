package app.render;

import app.pdf.CaptureTimings;

/**
 * Dimensions and rotation of a source image; its toString reports the name InputImage.
 */
public final class InputImage2 {
    public final int width;
    public final int height;
    public final int rotation;

    public InputImage2(int width, int height, int rotation) {
        this.width = width;
        this.height = height;
        this.rotation = rotation;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof InputImage2)) {
            return false;
        } else {
            InputImage2 image = (InputImage2)other;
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
