package com.motorola.camera.cli.onboard.model;

/**
 * Onboard item data class is designed to provide image and string ids.
 *
 * @param image resource ID for onboard image
 * @param text  resource ID for onboard text
 */
public final class Onboard {


    public final int image;
    public final int text;
    public final boolean isAnimation;

    public Onboard(int image, int text, boolean isAnimation) {
        this.image = image;
        this.text = text;
        this.isAnimation = isAnimation;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Onboard)) {
            return false;
        }
        Onboard onboard = (Onboard) obj;
        if (this.image != onboard.image) {
            return false;
        }
        if (this.text != onboard.text) {
            return false;
        }
        // Two items are equal only when image, text and isAnimation all match; resource ids are
        // compared by value.
        return this.isAnimation == onboard.isAnimation;
    }

    @Override
    public final int hashCode() {
        // Hash combines image, text and isAnimation in that order with multiplier 31, matching the
        // fields compared in equals so equal items hash equally.
        int hashCode = Integer.hashCode(this.image) * 31;
        int combined = (Integer.hashCode(this.text) + hashCode) * 31;
        return combined + (this.isAnimation ? 1 : 0);
    }

    @Override
    public final String toString() {
        return "Onboard(image=" + this.image + ", text=" + this.text + ", isAnimation=" + this.isAnimation + ')';
    }
}
