/*
 * Describes one final page image: its file, width and height, rotation and scale. It is a value
 * type whose equals and hashCode cover all five fields. toString always prints ocrResults=null, a
 * value this class does not store.
 */
package app.pdf;

import java.io.File;

import kotlin.jvm.internal.Intrinsics;

public final class FinalPageImageData {
    public final File file;
    public final int imageWidth;
    public final int imageHeight;
    public final int rotation;
    public final float imageScale;

    /**
     * Parameter order differs from field order: imageScale comes first and file last, and the
     * three ints sit in between. Swapping width, height or rotation compiles without any warning.
     */
    public FinalPageImageData(float imageScale, int imageWidth, int imageHeight, int rotation, File file) {
        this.file = file;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.rotation = rotation;
        this.imageScale = imageScale;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FinalPageImageData)) {
            return false;
        }
        FinalPageImageData other = (FinalPageImageData) o;
        if (!Intrinsics.areEqual(file, other.file)) {
            return false;
        }
        if (imageWidth != other.imageWidth) {
            return false;
        }
        if (imageHeight != other.imageHeight) {
            return false;
        }
        if (rotation != other.rotation) {
            return false;
        }
        // Float.compare treats NaN as equal to itself and 0.0f as unequal to -0.0f, which matches
        // Float.hashCode in hashCode.
        if (Float.compare(imageScale, other.imageScale) != 0) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int result = (file == null ? 0 : file.hashCode()) * 31;
        result = HashCodes.addInt(imageWidth, result);
        result = HashCodes.addInt(imageHeight, result);
        result = HashCodes.addInt(rotation, result);
        // Unlike the other fields, imageScale's hash is added and then multiplied by 31 once more
        // at the end.
        return (Float.hashCode(imageScale) + result) * 31;
    }

    @Override
    public final String toString() {
        return "FinalPageImageData(file=" + file + ", imageWidth=" + imageWidth + ", imageHeight=" + imageHeight
                + ", rotation=" + rotation + ", imageScale=" + imageScale + ", ocrResults=null)";
    }
}
