package app.annot;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import kotlin.jvm.internal.Intrinsics;

/** Drawable bitmap with canvas for offscreen rendering.
 *
 * Encapsulates a Bitmap and its Canvas. Used by AnnotRenderer as the
 * offscreen buffer that annotations are replayed into.  */
public final
class
DrawableBitmap {
    public final Bitmap bitmap;
    public final Canvas canvas;

    /** Creates a drawable bitmap with canvas.
     * @param bitmap The bitmap for offscreen rendering
     * @param canvas The canvas wrapping the bitmap */
    public
    DrawableBitmap(Bitmap bitmap, Canvas canvas) {
        this.bitmap = bitmap;
        this.canvas = canvas;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof DrawableBitmap)) {
            return false;
        }
        DrawableBitmap drawable = (DrawableBitmap) other;
        // Fields are compared by equality, not identity, so two wrappers over equal bitmap and
        // canvas objects count as equal.
        if (!Intrinsics.areEqual(bitmap, drawable.bitmap)) {
            return false;
        }
        if (!Intrinsics.areEqual(canvas, drawable.canvas)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Uses the same two fields as equals, so equal instances hash alike; a null bitmap or
        // canvas throws here.
        int result = bitmap.hashCode() * 31;
        return canvas.hashCode() + result;
    }

    @Override
    public final String toString() {
        return "DrawableBitmap(bitmap=" + bitmap + ", canvas=" + canvas + ")";
    }
}
