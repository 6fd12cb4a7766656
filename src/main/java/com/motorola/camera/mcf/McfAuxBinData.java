/*
 * Immutable holder for a named binary block with a text tag, a format string, an instance
 * identifier and two byte buffers. The only constructor shown sets every field to null, and the
 * class offers read-only getters plus a check for JPEG APPx data.
 */
package com.motorola.camera.mcf;

import androidx.annotation.Keep;

@Keep
public final class McfAuxBinData {
  private static final String CNAME = "McfAuxBinData";
  public static final String FORMAT_APP6 = "BIN_DATA";
  public static final String FORMAT_JPEG = "JPEG_DATA";

  public static final String MTEXT_APPX_ID = "6";
  private static final String MNAME_APPX = "JPEG_APPX";

  private final String mName;
  private final String mText;
  private final String mFormat;
  private final McfInstanceIdentifier mInstance;

  private final byte[] mPrimaryBuffer;
  private final byte[] mAuxilaryBuffer;

  public int getAppXId() {
    // Parses the text tag as a decimal number, for example 6 for MTEXT_APPX_ID; null or
    // non-numeric text throws NumberFormatException.
    return Integer.parseInt(mText);
  }

  public String getName() {
    return mName;
  }

  public String getText() {
    return mText;
  }

  public String getFormat() {
    return mFormat;
  }

  public McfInstanceIdentifier getInstance() {
    return mInstance;
  }

  public byte[] getPrimary() {
    return mPrimaryBuffer;
  }

  public int getPrimaryLength() {
    // Reads the array length directly, so the buffer must be non-null; toString calls this and
    // getAuxiliaryLength as well.
    return mPrimaryBuffer.length;
  }

  public byte[] getAuxiliary() {
    return mAuxilaryBuffer;
  }

  public int getAuxiliaryLength() {
    return mAuxilaryBuffer.length;
  }

  public boolean isAppXData() {
    // Decides by the name alone, not by the format or the text tag.
    return mName.equals(MNAME_APPX);
  }

  public String toString() {
    return "McfAuxBinData{mName='"
            + mName
            + '\''
            + ", mText='"
            + mText
            + '\''
            + ", mFormat='"
            + mFormat
            + '\''
            + ", mInstance="
            + mInstance
            + ", mPrimary size ="
            + getPrimaryLength()
            + ", mAuxiliary size ="
            + getAuxiliaryLength()
            + '}';
  }

  private McfAuxBinData() {
    mName = null;
    mText = null;
    mFormat = null;
    mInstance = null;
    mPrimaryBuffer = null;
    mAuxilaryBuffer = null;
  }
}
