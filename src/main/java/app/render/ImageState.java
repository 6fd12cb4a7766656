/*
 * Immutable set of edit settings for one image: the crop quad, the filter mode, brightness,
 * contrast, and the time of the last eraser update. The bit-mask constructor and copy build new
 * states from defaults or from an existing state, choosing each value by its bit. The crop is
 * required to be non-null on every path.
 */
package app.render;

import app.pdf.CaptureTimings;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

public final class ImageState {
    /**
     * Mask 31 sets both bit 0 and bit 1, so this uses CaptureTimings.defaultCrop() and filter -1,
     * with brightness, contrast and eraser time all 0. The null crop argument is never used.
     */
    public static final ImageState DEFAULT = new ImageState(null, 0, 31);
    public final CropQuad crop;
    public final int filter;
    public final int brightness;
    public final int contrast;
    /**
     * Compared exactly in equals, so a new eraser time makes the states unequal even when the
     * other settings match.
     */
    public final long eraserUpdateTime;

    // Bit 0 of mask selects the default crop, bit 1 the default filter (-1).
    public ImageState(CropQuad crop, int filter, int mask) {
        // The passed crop is checked by the five-argument constructor, so a null crop is allowed
        // only when bit 0 is set.
        this((mask & 1) != 0 ? CaptureTimings.defaultCrop() : crop, (mask & 2) != 0 ? -1 : filter, 0, 0, 0L);
    }

    // Each value whose bit is set in mask is taken from source instead of the argument.
    public static ImageState copy(ImageState source, CropQuad crop, int filter, int brightness, int contrast, long eraserUpdateTime, int mask) {
        // Example: mask 6 sets bits 1 and 2, so filter and brightness come from source while crop,
        // contrast and eraser time come from the arguments.
        CropQuad newCrop = (mask & 1) != 0 ? source.crop : crop;
        int newFilter = (mask & 2) != 0 ? source.filter : filter;
        int newBrightness = (mask & 4) != 0 ? source.brightness : brightness;
        int newContrast = (mask & 8) != 0 ? source.contrast : contrast;
        long newEraserUpdateTime = (mask & 0x10) != 0 ? source.eraserUpdateTime : eraserUpdateTime;
        // The null check runs after the choice is made, so a null crop argument is accepted
        // whenever bit 0 pulls the crop from source.
        Intrinsics.checkNotNullParameter(newCrop, "crop");
        return new ImageState(newCrop, newFilter, newBrightness, newContrast, newEraserUpdateTime);
    }

    public ImageState(CropQuad crop, int filter, int brightness, int contrast, long eraserUpdateTime) {
        Intrinsics.checkNotNullParameter(crop, "crop");
        this.crop = crop;
        this.filter = filter;
        this.brightness = brightness;
        this.contrast = contrast;
        this.eraserUpdateTime = eraserUpdateTime;
    }

    public final CropQuad getCrop() {
        return this.crop;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof ImageState)) {
            return false;
        } else {
            ImageState state = (ImageState)other;
            if (!Intrinsics.areEqual(this.crop, state.crop)) {
                return false;
            } else if (this.filter != state.filter) {
                return false;
            } else if (this.brightness != state.brightness) {
                return false;
            } else if (this.contrast != state.contrast) {
                return false;
            } else {
                return this.eraserUpdateTime == state.eraserUpdateTime;
            }
        }
    }

    public int hashCode() {
        // Starts from the hash of the crop's corner array times 31, merges in filter, brightness
        // and contrast one at a time through CaptureTimings.combineInt, then adds the hash of the
        // eraser time.
        return Long.hashCode(this.eraserUpdateTime) + CaptureTimings.combineInt(this.contrast, CaptureTimings.combineInt(this.brightness, CaptureTimings.combineInt(this.filter, Arrays.hashCode(this.crop.getCorners()) * 31)));
    }

    public String toString() {
        return "ImageState(crop=" + this.crop + ", filter=" + this.filter + ", brightness=" + this.brightness + ", contrast=" + this.contrast + ", eraserUpdateTime=" + this.eraserUpdateTime + ')';
    }
}
