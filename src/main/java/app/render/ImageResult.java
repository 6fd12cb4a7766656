/*
 * Immutable pairing of a rendered bitmap with the ImageState it was rendered from. Both are
 * required to be non-null.
 */
package app.render;

import android.graphics.Bitmap;

import kotlin.jvm.internal.Intrinsics;

public final class ImageResult {
    public final ImageState state;
    public final Bitmap bitmap;

    public ImageResult(ImageState state, Bitmap bitmap) {
        // Fails fast on a null state or bitmap, which keeps hashCode and the getters free of null
        // checks.
        Intrinsics.checkNotNullParameter(state, "state");
        Intrinsics.checkNotNullParameter(bitmap, "bitmap");
        this.state = state;
        this.bitmap = bitmap;
    }

    public final Bitmap getBitmap() {
        return this.bitmap;
    }

    public final ImageState getState() {
        return this.state;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof ImageResult)) {
            return false;
        } else {
            ImageResult result = (ImageResult)other;
            if (!Intrinsics.areEqual(this.state, result.state)) {
                return false;
            } else {
                return Intrinsics.areEqual(this.bitmap, result.bitmap);
            }
        }
    }

    public int hashCode() {
        // Example: with a state hash of 2 and a bitmap hash of 3, the result is 2*31 + 3 = 65.
        return this.state.hashCode() * 31 + this.bitmap.hashCode();
    }

    public String toString() {
        return "ImageResult(state=" + this.state + ", bitmap=" + this.bitmap + ')';
    }
}
