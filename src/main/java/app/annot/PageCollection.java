package app.annot;

import android.graphics.Paint;
import android.graphics.Path;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The object works in one of two modes, chosen by the constructor: a byte-array pool (no-arg) or a
 * Path holder. Path methods and pool methods cast path and fail with ClassCastException in the
 * other mode.
 */
public class PageCollection {
    // Either a pool of reusable byte arrays or a Path, depending on the constructor used.
    public final Object path;

    public PageCollection() {
        path = new ArrayList<>();
    }

    public void applyPaint(Paint paint) {}

    public PageCollection(Path path) {
        this.path = path;
    }

    /** The pooled byte arrays (pool mode only); lock on it while changing it. */
    public final ArrayList getBuffers() {
        return (ArrayList) path;
    }

    public final void releaseBuffer(byte[] byteArray) {
        // Null and empty arrays are never pooled, so obtainBuffer never hands out a zero-length
        // array from the pool.
        if (byteArray != null && byteArray.length != 0) {
            synchronized ((ArrayList) path) {
                ((ArrayList) path).add(byteArray);
            }
        }
    }

    /** Hands a frame's bytes back to the pool, see {@link #releaseBuffer(byte[])}. */
    public final void release(byte[] byteArray) {
        releaseBuffer(byteArray);
    }

    /**
     * Returns a pooled array of exactly bufferSize bytes, or a new zeroed one. A reused array
     * keeps its old contents.
     */
    public final byte[] obtainBuffer(int bufferSize) {
        byte[] result;
        synchronized ((ArrayList) path) {
            Iterator iterator = ((ArrayList) path).iterator();
            while (true) {
                if (!iterator.hasNext()) {
                    result = null;
                    break;
                }
                result = (byte[]) iterator.next();
                if (result.length == bufferSize) {
                    ((ArrayList) path).remove(result);
                    // The loop breaks right after remove, so the iterator is not advanced after a
                    // structural change.
                    break;
                }
            }
        }
        return result == null ? new byte[bufferSize] : result;
    }

    public void cubicTo(float x1, float y1, float x2, float y2, float x3, float y3) {
        ((Path) path).cubicTo(x1, y1, x2, y2, x3, y3);
    }

    public void lineTo(float x, float y) {
        ((Path) path).lineTo(x, y);
    }

    public void moveTo(float x, float y) {
        ((Path) path).moveTo(x, y);
    }
}
