/*
 * Wraps an OutputStream and writes raw bytes or 16, 32 and 64-bit integers to it in the byte order
 * held in mByteOrder, keeping a running byte count in pos. writeLong splits the value into two
 * writeInt calls, so pos for longs is advanced inside writeInt. mByteOrder is public and
 * non-final, so the order can be switched between writes, and each call uses whatever order is
 * current.
 */
package com.motorola.camera.photometadata;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteOrder;

/**
 * Class to write to an OutputStream.
 *
 * Calling methods for multi-byte integer types writes output in the byte order of
 * |mByteOrder|.
 *
 */
public final class ByteOrderedDataOutputStream extends FilterOutputStream {

    public final OutputStream mOutputStream;
    public ByteOrder mByteOrder;
    /**
     * Starts at zero and grows by the number of bytes each method declared here sends, giving the
     * offset of the next byte relative to construction.
     */
    public int pos = 0;

    public ByteOrderedDataOutputStream(final OutputStream out, final ByteOrder byteOrder) {
        super(out);
        mOutputStream = out;
        mByteOrder = byteOrder;
    }

    @Override
    public void write(final byte[] bytes) throws IOException {
        mOutputStream.write(bytes);
        pos += bytes.length;
    }

    @Override
    public void write(final byte[] bytes, final int offset, final int length) throws IOException {
        mOutputStream.write(bytes, offset, length);
        pos += length;
    }

    public void writeByte(final int val) throws IOException {
        mOutputStream.write(val);
        pos += 1;
    }

    public void writeShort(final short val) throws IOException {
        // For val 0x1234, little endian emits 0x34 then 0x12 and big endian emits 0x12 then 0x34;
        // the 0xFF mask keeps only the low byte after each shift.
        if (mByteOrder == ByteOrder.LITTLE_ENDIAN) {
            mOutputStream.write((val >>> 0) & 0xFF);
            mOutputStream.write((val >>> 8) & 0xFF);
        } else if (mByteOrder == ByteOrder.BIG_ENDIAN) {
            mOutputStream.write((val >>> 8) & 0xFF);
            mOutputStream.write((val >>> 0) & 0xFF);
        }
        pos += 2;
    }

    public void writeInt(final int val) throws IOException {
        // Example: 0x12345678 goes out as 78 56 34 12 in little endian and as 12 34 56 78 in big
        // endian.
        if (mByteOrder == ByteOrder.LITTLE_ENDIAN) {
            mOutputStream.write((val >>> 0) & 0xFF);
            mOutputStream.write((val >>> 8) & 0xFF);
            mOutputStream.write((val >>> 16) & 0xFF);
            mOutputStream.write((val >>> 24) & 0xFF);
        } else if (mByteOrder == ByteOrder.BIG_ENDIAN) {
            mOutputStream.write((val >>> 24) & 0xFF);
            mOutputStream.write((val >>> 16) & 0xFF);
            mOutputStream.write((val >>> 8) & 0xFF);
            mOutputStream.write((val >>> 0) & 0xFF);
        }
        pos = pos + 4;
    }

    public void writeLong(final long val) throws IOException {
        // Two ints in the stream's order: the low half first for little endian.
        if (mByteOrder == ByteOrder.LITTLE_ENDIAN) {
            // The int cast keeps the low 32 bits, and the unsigned shift brings the high 32 bits
            // down for the other half.
            writeInt((int) val);
            writeInt((int) (val >>> 32));
        } else if (mByteOrder == ByteOrder.BIG_ENDIAN) {
            writeInt((int) (val >>> 32));
            writeInt((int) val);
        } else {
            pos = pos + 8;
        }
    }

}
