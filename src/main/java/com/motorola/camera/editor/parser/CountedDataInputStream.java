/*
 * Adds readShort to a byte-array stream: two bytes go into a reused array and are decoded
 * big-endian through a ByteBuffer wrapping it, while the other reads and skip forward to the
 * wrapped stream.
 */
package com.motorola.camera.editor.parser;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Filter stream that reads big-endian shorts through a reusable buffer.
 */
public final class CountedDataInputStream extends FilterInputStream {

    public final byte[] mByteArray = new byte[8];

    public final ByteBuffer mByteBuffer = ByteBuffer.wrap(mByteArray);

    /**
     * Creates a new CountedDataInputStream.
     *
     * @param in the InputStream to filter
     */
    public CountedDataInputStream(ByteArrayInputStream in) {
        super(in);
    }

    public final short readShort() throws IOException {
        // A short count, including -1 at end of input, throws EOFException instead of returning a
        // partial value.
        if (read(mByteArray, 0, 2) != 2) {
            throw new EOFException();
        }
        // getShort moves the position by two, so without this rewind the next call would decode
        // stale bytes 2 and 3.
        mByteBuffer.rewind();
        return mByteBuffer.getShort();
    }

    @Override
    public final int read() throws IOException {
        return in.read();
    }

    @Override
    public final int read(byte[] b) throws IOException {
        return in.read(b);
    }

    @Override
    public final int read(byte[] b, int off, int len) throws IOException {
        return in.read(b, off, len);
    }

    @Override
    public final long skip(long total) throws IOException {
        return in.skip(total);
    }
}
