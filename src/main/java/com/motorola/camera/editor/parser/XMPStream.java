/*
 * Serves the XMP packet embedded in a JPEG as an InputStream. The first read checks the
 * start-of-image marker, then walks markers until an APP1 segment whose payload starts with the
 * standard XMP namespace, or until an end or frame marker stops the search. The bytes after the
 * namespace become the chunk; status and chunk carry the position between calls, so once it
 * drains, reads return -1.
 */
package com.motorola.camera.editor.parser;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public final class XMPStream extends InputStream {

    private static final byte[] STANDARD_NS_STRING = "http://ns.adobe.com/xap/1.0/\0".getBytes(
            StandardCharsets.UTF_8);

    private static final byte[] EXTENDED_NS_STRING = "http://ns.adobe.com/xmp/extension/\0".getBytes(
            StandardCharsets.UTF_8);

    /**
     * Markers compare as signed shorts; every 0xffXX value is negative, so range checks between
     * them keep their unsigned order.
     */
    private static final short JPEG_SOI = (short) 0xffd8;

    private static final short JPEG_EOI = (short) 0xffd9;

    private static final short JPEG_SOF0 = (short) 0xffc0;

    private static final short JPEG_SOF15 = (short) 0xffcf;

    private static final short JPEG_DHT = (short) 0xffc4;

    private static final short JPEG_JPG = (short) 0xffc8;

    private static final short JPEG_DAC = (short) 0xffcc;

    private static final short JPEG_MARKER_APP1 = (short) 0xffe1;

    // Size of the segment length field, which the segment length includes.
    private static final int JPEG_APP1_LENGTH_SIZE = 2;

    /**
     * Extended segment header after the namespace: a 32-byte GUID, a 4-byte full length and a
     * 4-byte chunk offset.
     */
    private static final int JPEG_EXT_HEADER_GUID_LENGTH = 32;

    private static final int JPEG_EXT_HEADER_TOTAL_LENGTH = 4;

    private static final int JPEG_EXT_HEADER_CHUNK_OFFSET = 4;

    private static final int STATUS_INIT = 0;

    private static final int STATUS_STANDARD = 1;

    private static final int STATUS_EOI = 3;

    public final CountedDataInputStream stream;

    public int status = STATUS_INIT;

    /**
     * GUID that extended segments must carry, compared as a 32-byte UTF-8 string; while null,
     * meeting an extended segment ends the read with -1.
     */
    public String extended = null;

    /**
     * Bytes of the current payload still to hand out; zero or less starts the marker walk or ends
     * the stream.
     */
    public int chunk = 0;

    public XMPStream(ByteArrayInputStream stream) {
        this.stream = new CountedDataInputStream(stream);
    }

    @Override
    public final int read() throws IOException {
        final byte[] b = new byte[1];
        final int result = read(b, 0, 1);
        // Masks the signed byte to 0–255 so a data byte such as 0xE1 is not mistaken for -1.
        return result != -1 ? b[0] & 0xff : result;
    }

    @Override
    public final int read(byte[] b, int off, int len) throws IOException {
        if (chunk <= 0) {
            // Only the first call checks the start-of-image marker; anything else ends the stream
            // at once.
            if (status == STATUS_INIT) {
                short header = stream.readShort();
                if (header != JPEG_SOI) {
                    return -1;
                }
                status = STATUS_STANDARD;
            } else if (status == STATUS_EOI || status == STATUS_STANDARD) {
                return -1;
            }

            byte[] header;

            // Walk the JPEG segments up to the APP1 block holding the XMP data.
            while (true) {
                short marker = stream.readShort();
                // Ends the search at end-of-image or any SOFn frame marker, 0xffc0 to 0xffcf
                // except DHT, JPG and DAC, which share that range.
                if (marker == JPEG_EOI || (marker >= JPEG_SOF0 && marker <= JPEG_SOF15
                        && marker != JPEG_DHT && marker != JPEG_JPG && marker != JPEG_DAC)) {
                    status = STATUS_EOI;
                    break;
                }

                if (marker != JPEG_MARKER_APP1) {
                    continue;
                }

                // Unsigned segment length, which counts its own two bytes: a value of 1000 leaves
                // 998 payload bytes.
                final int size = stream.readShort() & 0xffff;
                if (status == STATUS_STANDARD) {
                    header = STANDARD_NS_STRING;
                    // Compares the namespace only if the length is at least 29; shorter segments
                    // are skipped whole.
                    if (size >= header.length) {
                        byte[] originalHeader = new byte[header.length];
                        if (stream.read(originalHeader, 0, originalHeader.length) != originalHeader.length) {
                            throw new EOFException();
                        }
                        if (Arrays.equals(header, originalHeader)) {
                            // Payload after the namespace, e.g. 1000 - 2 - 29 = 969 bytes of XMP.
                            chunk = size - JPEG_APP1_LENGTH_SIZE - header.length;
                            break;
                        }
                        // Not XMP: skips the rest of this segment after the 29 bytes already read,
                        // so the next readShort lands on a marker.
                        if (stream.skip(size - JPEG_APP1_LENGTH_SIZE - header.length) != size
                                - JPEG_APP1_LENGTH_SIZE - header.length) {
                            throw new EOFException();
                        }
                        continue;
                    }

                    if (stream.skip(size - JPEG_APP1_LENGTH_SIZE) != size - JPEG_APP1_LENGTH_SIZE) {
                        throw new EOFException();
                    }
                    continue;
                }

                header = EXTENDED_NS_STRING;
                if (size >= header.length) {
                    byte[] originalHeader = new byte[header.length];
                    if (stream.read(originalHeader, 0, originalHeader.length) != originalHeader.length) {
                        throw new EOFException();
                    }

                    if (Arrays.equals(header, originalHeader)) {
                        if (extended == null) {
                            return -1;
                        } else {
                            header = new byte[JPEG_EXT_HEADER_GUID_LENGTH];
                            if (stream.read(header, 0, header.length) != header.length) {
                                throw new EOFException();
                            }

                            if (!extended.equals(new String(header, StandardCharsets.UTF_8))) {
                                continue;
                            }

                            if (stream.skip(JPEG_EXT_HEADER_TOTAL_LENGTH + JPEG_EXT_HEADER_CHUNK_OFFSET)
                                    != JPEG_EXT_HEADER_TOTAL_LENGTH + JPEG_EXT_HEADER_CHUNK_OFFSET) {
                                throw new EOFException();
                            }

                            // Remaining payload, e.g. size 65535 gives 65535 - 2 - 35 - 32 - 8 =
                            // 65458 bytes.
                            chunk = size - JPEG_APP1_LENGTH_SIZE - EXTENDED_NS_STRING.length
                                    - JPEG_EXT_HEADER_GUID_LENGTH
                                    - (JPEG_EXT_HEADER_TOTAL_LENGTH + JPEG_EXT_HEADER_CHUNK_OFFSET);
                            break;
                        }
                    }

                    if (stream.skip(size - JPEG_APP1_LENGTH_SIZE - header.length) != size
                            - JPEG_APP1_LENGTH_SIZE - header.length) {
                        throw new EOFException();
                    }
                    continue;
                }
                if (stream.skip(size - JPEG_APP1_LENGTH_SIZE) != size - JPEG_APP1_LENGTH_SIZE) {
                    throw new EOFException();
                }
            }

            // A stopped search, or a matched segment with no payload left, ends the stream.
            if (status == STATUS_EOI || chunk <= 0) {
                return -1;
            }
        }

        // Caps the read at the chunk: with 969 left and len 1024 it reads 969, chunk drops to 0,
        // and the next call returns -1.
        len = Math.min(chunk, len);
        chunk -= len;
        return stream.read(b, off, len);
    }
}
