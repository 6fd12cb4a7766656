/*
 * Immutable holder for a named bitmap buffer with its width, height, format string and instance
 * identifier, read through getters; the only constructor shown sets every field to null or zero.
 */
package com.motorola.camera.mcf;

import androidx.annotation.Keep;

@Keep
public final class McfAuxBmpData {
  private static final String CNAME = "McfAuxBmpData";
  public static final String FORMAT_BMP = "BMP_DATA";

  private final String mName;
  private final String mFormat;
  private final int mWidth;
  private final int mHeight;
  private final McfInstanceIdentifier mInstance;
  private final byte[] mBuffer;

  public String getName() {
    return mName;
  }

  public int getWidth() {
    return mWidth;
  }

  public int getHeight() {
    return mHeight;
  }

  public String getFormat() {
    return mFormat;
  }

  public McfInstanceIdentifier getInstance() {
    return mInstance;
  }

  public byte[] getBuffer() {
    return mBuffer;
  }

  public int getBufferLength() {
    // Reads the array length directly, so the buffer must be non-null; toString calls it too.
    return mBuffer.length;
  }

  public String toString() {
    return "McfAuxBinData{mName='"
            + mName
            + '\''
            + ", mFormat='"
            + mFormat
            + '\''
            + ", mWidth="
            + mWidth
            + ", mHeight="
            + mHeight
            + ", mInstance="
            + mInstance
            + ", mBuffer size ="
            + getBufferLength()
            + '}';
  }

  private McfAuxBmpData() {
    mName = null;
    mFormat = null;
    mWidth = 0;
    mHeight = 0;
    mInstance = null;
    mBuffer = null;
  }
}
