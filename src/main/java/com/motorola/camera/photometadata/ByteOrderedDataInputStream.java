/*
 * Reads integers of a chosen byte order from an in-memory byte array, in the manner of a
 * DataInputStream. Every read goes to one ByteArrayInputStream, and the multi-byte readers fetch
 * one byte at a time and combine the bytes by mByteOrder. Callers may switch mByteOrder between
 * reads. The read* and skipBytes methods throw EOFException when too few bytes remain, while the
 * plain InputStream overrides return -1 at the end as usual.
 */
package com.motorola.camera.photometadata;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteOrder;

/**
 * Class to read from a byte array.
 *
 * Calling methods for multi-byte integer types reads input in the byte order of |mByteOrder|,
 * big endian unless changed.
 */
public final class ByteOrderedDataInputStream extends InputStream {
    private final ByteArrayInputStream mInputStream;
    public ByteOrder mByteOrder = ByteOrder.BIG_ENDIAN;

    public ByteOrderedDataInputStream(final byte[] bytes) {
        mInputStream = new ByteArrayInputStream(bytes);
    }

    @Override
    public int available() {
        return mInputStream.available();
    }

    @Override
    public int read() {
        return mInputStream.read();
    }

    @Override
    public int read(final byte[] b, final int off, final int len) {
        return mInputStream.read(b, off, len);
    }

    public void readFully(final byte[] buffer) throws IOException {
        // At the end of the array read returns fewer bytes or -1; a partial read still moves the
        // stream on before the throw, and an empty buffer reads 0 and passes.
        if (mInputStream.read(buffer, 0, buffer.length) != buffer.length) {
            throw new EOFException();
        }
    }

    public byte readByte() throws IOException {
        final int ch = mInputStream.read();
        if (ch < 0) {
            throw new EOFException();
        }
        return (byte) ch;
    }

    public short readShort() throws IOException {
        return (short) readUnsignedShort();
    }

    public int readUnsignedShort() throws IOException {
        final int ch1 = mInputStream.read();
        final int ch2 = mInputStream.read();
        // read gives -1 at the end, so the OR is negative when any byte was missing; a lone
        // trailing byte is still used up before the throw.
        if ((ch1 | ch2) < 0) {
            throw new EOFException();
        }
        // Example: bytes 0x12 0x34 give 0x1234 big endian and 0x3412 little endian.
        return mByteOrder == ByteOrder.LITTLE_ENDIAN ? (ch2 << 8) + ch1 : (ch1 << 8) + ch2;
    }

    public int readInt() throws IOException {
        final int ch1 = mInputStream.read();
        final int ch2 = mInputStream.read();
        final int ch3 = mInputStream.read();
        final int ch4 = mInputStream.read();
        if ((ch1 | ch2 | ch3 | ch4) < 0) {
            throw new EOFException();
        }
        return mByteOrder == ByteOrder.LITTLE_ENDIAN
                ? (ch4 << 24) + (ch3 << 16) + (ch2 << 8) + ch1
                : (ch1 << 24) + (ch2 << 16) + (ch3 << 8) + ch4;
    }

    public long readLong() throws IOException {
        // The masks stop a set high bit of either half from sign-extending into the long before
        // the halves are combined.
        final long first = readInt() & 0xFFFFFFFFL;
        final long second = readInt() & 0xFFFFFFFFL;
        return mByteOrder == ByteOrder.LITTLE_ENDIAN ? (second << 32) + first : (first << 32) + second;
    }

    /**
     * Skips exactly n bytes, or throws when fewer remain.
     */
    public int skipBytes(final int n) throws IOException {
        // ByteArrayInputStream.skip stops at the end of the array and returns 0 for a negative n,
        // so a short end or a negative count both throw; the bytes that did remain are still
        // skipped.
        if (mInputStream.skip(n) != n) {
            throw new EOFException();
        }
        return n;
    }
}
