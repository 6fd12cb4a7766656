/*
 * Immutable pairing of a bitmap with its rotation value, compared and hashed on both fields.
 */
package app.render;

import android.graphics.Bitmap;

import kotlin.jvm.internal.Intrinsics;

public final class BitmapInfo {
    public final Bitmap bitmap;
    public final int rotation;

    public BitmapInfo(Bitmap bitmap, int rotation) {
        this.bitmap = bitmap;
        this.rotation = rotation;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof BitmapInfo)) {
            return false;
        } else {
            BitmapInfo info = (BitmapInfo)other;
            if (!Intrinsics.areEqual(this.bitmap, info.bitmap)) {
                return false;
            } else {
                return this.rotation == info.rotation;
            }
        }
    }

    public int hashCode() {
        // Dereferences bitmap directly, so hashing needs a non-null bitmap, even though equals
        // tolerates null.
        return this.bitmap.hashCode() * 31 + Integer.hashCode(this.rotation);
    }

    public String toString() {
        return "BitmapInfo(bitmap=" + this.bitmap + ", rotation=" + this.rotation + ')';
    }
}
