/*
 * Copies the three planes of a camera Image into one byte array laid out Y, then U, then V. It
 * records each plane's length and the strides needed to find pixels within it. A previous frame
 * can be passed in so its array is reused when the total size matches.
 */
package app.pdf;

import android.media.Image;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class YuvFrame {
    public final boolean hasAllPlanes;
    public final byte[] data;
    public final int width;
    public final int height;
    public final int rowStride;
    public final int uvRowStride;
    public final int uvPixelStride;
    public final int yLength;
    public final int uLength;
    public final int vLength;

    public YuvFrame(Image image, YuvFrame reuse) {
        this.width = image.getWidth();
        this.height = image.getHeight();

        ByteBuffer yPlane = image.getPlanes()[0].getBuffer();
        int yRowStride = image.getPlanes()[0].getRowStride();
        image.getPlanes()[0].getPixelStride();

        ByteBuffer uPlane = image.getPlanes()[1].getBuffer();
        int uvRowStride = image.getPlanes()[1].getRowStride();
        // Only the U plane's row and pixel strides are stored; the V plane's are not.
        int uvPixelStride = image.getPlanes()[1].getPixelStride();

        ByteBuffer vPlane = image.getPlanes()[2].getBuffer();
        image.getPlanes()[2].getRowStride();
        image.getPlanes()[2].getPixelStride();

        // When reused, the array is shared: the new frame overwrites the bytes the old frame still
        // points to, so the old frame must no longer be read.
        byte[] buffer = (reuse == null) ? null : reuse.data;

        this.rowStride = yRowStride;
        this.uvRowStride = uvRowStride;
        this.uvPixelStride = uvPixelStride;

        ((Buffer) yPlane).rewind();
        ((Buffer) uPlane).rewind();
        ((Buffer) vPlane).rewind();

        yLength = yPlane.remaining();
        uLength = uPlane.remaining();
        vLength = vPlane.remaining();

        // Coalesce all planar data into a single buffer
        final int totalLength = yLength + uLength + vLength;

        // Allocate new only if required
        final int bufferLen = totalLength;

        // For example, plane lengths 100, 50 and 50 need exactly 200 bytes: a reused 200-byte
        // array is overwritten in place, while a 256-byte one is replaced by a new array.
        if (buffer == null || buffer.length != bufferLen) {
            buffer = new byte[bufferLen];
        }

        // The offsets put U right after Y and V right after U, so V starts at yLength + uLength.
        yPlane.get(buffer, 0, yLength);
        uPlane.get(buffer, yLength, uLength);
        vPlane.get(buffer, yLength + uLength, vLength);

        ((Buffer) yPlane).rewind();
        ((Buffer) uPlane).rewind();
        ((Buffer) vPlane).rewind();

        this.data = buffer;
        // True only when every plane gave at least one byte.
        this.hasAllPlanes = (yLength > 0) && (uLength > 0) && (vLength > 0);
    }
}
