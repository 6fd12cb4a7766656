package com.motorola.camera.mcf;

import android.graphics.Point;
import android.util.Log;

import androidx.annotation.Keep;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * Data representation of a barcode
 */
@Keep
public final class McfBarcode {
    private static final String CNAME = "McfBarcode";
    private static final String TAG = "McfBarcode";

    // Private constructor so external client can not create McfBarcode instances.
    private McfBarcode() {
        // Every field is final and only ever set to null or zero here, so instances must be filled
        // in from outside the Java constructor path, for example by native code writing the fields
        // directly.
        mFormat = null;
        mRawText = null;
        mEncoding = null;
        mPosition = null;
        mDataLength = 0;
        mData = null;
    }

    /**
     * Returns a byte array of non-text data from the barcode. Will return null if no data
     * is present.
     * @return Barcode data
     */
    public byte[] getData() {
        return mData;
    }

    /**
     * Returns the size of the data field returned by {@link #getData()} method.
     * @return Length of data
     */
    public int getDataLength() {
        return mDataLength;
    }

    /**
     * Returns the format of the barcode.
     * @return Format
     */
    public String getFormat() {
        return mFormat;
    }

    /**
     * Returns position of barcode as an array of {@link android.graphics.Point}
     * @return Array of Position
     */
    public Point[] getPosition() {
        return mPosition;
    }

    /**
     * Returns the processing time for decoding the barcode in milliseconds, read as a
     * little-endian long from the data, or -1 if the data is not 8 bytes long.
     * @return Processing time
     */
    public long getProcessingTime() {
        // Any data length other than exactly 8 bytes, including null data, gives -1 rather than a
        // partial value.
        if (mData == null || mData.length != Long.BYTES) {
            return -1;
        }
        // Byte 0 is the least significant. Each byte is masked with 0xFF so that negative bytes do
        // not sign-extend into the higher bits; for example bytes {0xE8, 0x03, 0, 0, 0, 0, 0, 0}
        // give 1000.
        return  (((long)mData[7]&0xFF) << 56) |
                (((long)mData[6]&0xFF) << 48) |
                (((long)mData[5]&0xFF) << 40) |
                (((long)mData[4]&0xFF) << 32) |
                (((long)mData[3]&0xFF) << 24) |
                (((long)mData[2]&0xFF) << 16) |
                (((long)mData[1]&0xFF) << 8)  |
                (((long)mData[0]&0xFF));
    }

    /**
     * Returns the decoded text data. Will return null if the text can not be decoded.
     * @return Decoded text data
     */
    public String getText() {
        try {
            // A null or unknown encoding name leads to the US-ASCII fallback. A null mRawText is
            // not caught here and throws from the String constructor.
            return new String(mRawText, mEncoding);
        } catch (UnsupportedEncodingException ex) {
            try {
                // Fall back to US-ASCII encoding to return the byte array as String object.
                return new String(mRawText, "US-ASCII");
            } catch (UnsupportedEncodingException e) {
                // US-ASCII is a standard charset that every Java platform must support, so in
                // practice this branch is not reached.
                Log.e(TAG, e.getMessage(), e);
                return null;
            }
        }
    }

    /**
     * String representation of this instance
     * @return Contents of Barcode instance as a String
     */
    @Override
    public String toString() {
        // raw_text prints the array's identity string, not its contents, and this line throws if
        // mRawText is null.
        return CNAME + ": [" +
                "format=" + mFormat +
                ",raw_text=" + mRawText.toString() +
                ",position=" + Arrays.toString(mPosition) +
                ",dataLength=" + mDataLength +
                ",processingTime=" + getProcessingTime() + "ms]";
    }

    private final String mFormat;
    private final byte[] mRawText;
    private final String mEncoding;
    private final Point[] mPosition;
    private final byte[] mData;
    private final int mDataLength;
}
