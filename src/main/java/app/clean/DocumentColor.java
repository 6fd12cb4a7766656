/*
 * Immutable value describing a page's colour after cleaning: whether a tint was removed, an int
 * colour type, and the tint as a LAB pixel. It is compared and hashed on all three fields.
 */
package app.clean;

import app.pdf.CaptureTimings;

import com.adobe.magic_clean.CameraCleanUtils;

import kotlin.jvm.internal.Intrinsics;

public final class DocumentColor {
    public final boolean tintRemoved;
    public final int type;
    /**
     * Declared as Object, but the constructor only accepts a LABColorPixel. It may be null, and
     * hashCode then adds 0.
     */
    public final Object tintPixel;

    public DocumentColor(boolean tintRemoved, int type, CameraCleanUtils.LABColorPixel tintPixel) {
        this.tintRemoved = tintRemoved;
        this.type = type;
        this.tintPixel = tintPixel;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof DocumentColor)) {
            return false;
        } else {
            DocumentColor color = (DocumentColor)other;
            if (this.tintRemoved != color.tintRemoved) {
                return false;
            } else if (this.type != color.type) {
                return false;
            } else {
                return Intrinsics.areEqual(this.tintPixel, color.tintPixel);
            }
        }
    }

    public int hashCode() {
        // Starts from Boolean.hashCode(tintRemoved) * 31 (1231 or 1237 times 31; for example false
        // gives 38347), merges in type through CaptureTimings.combineInt, then adds the pixel's
        // hash.
        return CaptureTimings.combineInt(this.type, Boolean.hashCode(this.tintRemoved) * 31) + (this.tintPixel == null ? 0 : this.tintPixel.hashCode());
    }

    public String toString() {
        return "DocumentColor(tintRemoved=" + this.tintRemoved + ", type=" + this.type + ", tintPixel=" + this.tintPixel + ')';
    }
}
