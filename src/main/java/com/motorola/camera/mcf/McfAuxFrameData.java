/*
 * Immutable description of an auxiliary image frame: name, text, format, free-form extra JSON,
 * primary and auxiliary sizes and strides, the two pixel buffers with their file ids, and a good
 * region of interest. The public constructor fills it from a JSON object and loads the primary
 * buffer through FileDataContract by file id; the private one sets every field to null or zero.
 * The luma, chroma and data getters are format-oriented views of the same two buffers.
 */
package com.motorola.camera.mcf;

import android.content.Context;

import androidx.annotation.Keep;

import com.motorola.camera.background.provider.FileDataContract;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public final class McfAuxFrameData {
  private static final String CNAME = "McfAuxFrameData";

  public static final String FORMAT_JPEG = "JPEG";
  public static final String FORMAT_NV21 = "NV21";

  public static final String MNAME_DEPTH_MAP = "DepthMap";
  public static final String MNAME_POST_VIEW_FRAME = "PostViewFrame";
  public static final String MNAME_DOC_SCAN = "DOC_SCAN_BMP_DATA";

  private final String mName;
  private final String mText;
  private final String mFormat;
  private final String mExtraJson;

  private final McfInstanceIdentifier mInstance;

  private final int mWidth;
  private final int mHeight;
  /**
   * Stride of the primary buffer as given in bufferParams; the aux fields below describe the
   * auxiliary buffer the same way.
   */
  private final int mStride;

  private final int mAuxWidth;
  private final int mAuxHeight;
  private final int mAuxStride;

  private final byte[] mPrimaryBuffer;
  private final byte[] mAuxilaryBuffer;

  /**
   * File ids the buffers are fetched by; the JSON constructor sets the auxiliary one to 0.
   */
  private final int mPrimaryBufferFid;
  private final int mAuxilaryBufferFid;

  /**
   * Good region of interest, taken from the left, top, width and height of goodROI.
   */
  private final int mGoodRoiX;
  private final int mGoodRoiY;
  private final int mGoodRoiWidth;
  private final int mGoodRoiHeight;

  public int getAuxHeight() {
    return mAuxHeight;
  }

  public int getAuxStride() {
    return mAuxStride;
  }

  public int getAuxWidth() {
    return mAuxWidth;
  }

  public byte[] getAuxiliary() {
    return mAuxilaryBuffer;
  }

  public int getAuxiliaryLength() {
    return mAuxilaryBuffer.length;
  }

  public byte[] getChroma() {
    // Returns the same array as getAuxiliary, named for the chroma plane of NV21 data.
    return mAuxilaryBuffer;
  }

  public int getChromaLength() {
    return mAuxilaryBuffer.length;
  }

  public byte[] getData() {
    // Both NV21 and JPEG return the primary buffer, since getLuma and getPrimary read the same
    // field; any other format, or a null format, gives null.
    if(FORMAT_NV21.equals(getFormat())) {
      return getLuma();
    } else if(FORMAT_JPEG.equals(getFormat())) {
      return getPrimary();
    }

    return null;
  }

  public String getExtraJson() {
    return mExtraJson;
  }

  public String getFormat() {
    return mFormat;
  }

  public int getGoodRoiHeight() {
    return mGoodRoiHeight;
  }

  public int getGoodRoiWidth() {
    return mGoodRoiWidth;
  }

  public int getGoodRoiX() {
    return mGoodRoiX;
  }

  public int getGoodRoiY() {
    return mGoodRoiY;
  }

  public int getHeight() {
    return mHeight;
  }

  public McfInstanceIdentifier getInstance() {
    return mInstance;
  }

  public byte[] getLuma() {
    return mPrimaryBuffer;
  }

  public int getLumaLength() {
    return mPrimaryBuffer.length;
  }

  public String getName() {
    return mName;
  }

  public byte[] getPrimary() {
    return mPrimaryBuffer;
  }

  public int getPrimaryLength() {
    return mPrimaryBuffer.length;
  }

  public int getStride() {
    return mStride;
  }

  public String getText() {
    return mText;
  }

  public int getWidth() {
    return mWidth;
  }

  /**
   * Only the primary file id has a getter.
   */
  public int getmPrimaryBufferFid() {
    return mPrimaryBufferFid;
  }

  public String toString() {
    return "McfAuxFrameData{mName='"
            + mName
            + '\''
            + ", mText='"
            + mText
            + '\''
            + ", mFormat='"
            + mFormat
            + '\''
            + ", mExtraJson='"
            + mExtraJson
            + '\''
            + ", mInstance="
            + mInstance
            + ", mWidth="
            + mWidth
            + ", mHeight="
            + mHeight
            + ", mStride="
            + mStride
            + ", mAuxWidth="
            + mAuxWidth
            + ", mAuxHeight="
            + mAuxHeight
            + ", mAuxStride="
            + mAuxStride
            + ", mGoodRoiX="
            + mGoodRoiX
            + ", mGoodRoiY="
            + mGoodRoiY
            + ", mGoodRoiWidth="
            + mGoodRoiWidth
            + ", mGoodRoiHeight="
            + mGoodRoiHeight
            + '}';
  }

  public McfAuxFrameData(Context context, JSONObject json)
          throws JSONException {
    // name, text and format are required and getString throws JSONException if any is missing;
    // extraJson is optional and its absence does not throw.
    this.mName = json.getString("name");
    this.mText = json.getString("text");
    this.mFormat = json.getString("format");
    this.mExtraJson = json.optString("extraJson");
    this.mInstance = null;

    // bufferParams must hold all six size fields, the aux ones included, or getInt throws
    // JSONException.
    JSONObject bufferParams = json.getJSONObject("bufferParams");
    this.mWidth = bufferParams.getInt("width");
    this.mHeight = bufferParams.getInt("height");
    this.mStride = bufferParams.getInt("stride");
    this.mAuxWidth = bufferParams.getInt("auxWidth");
    this.mAuxHeight = bufferParams.getInt("auxHeight");
    this.mAuxStride = bufferParams.getInt("auxStride");

    JSONObject primary = json.getJSONObject("primary");
    this.mPrimaryBufferFid = primary.getInt("fid");
    // Fetches the primary pixel data by its file id through the supplied context, which this
    // constructor uses for nothing else.
    this.mPrimaryBuffer = FileDataContract.retrieveFileInBuffer(context, this.mPrimaryBufferFid);
    // JSON input carries no auxiliary buffer, so getAuxiliary and getChroma return null for frames
    // built here.
    this.mAuxilaryBufferFid = 0;
    this.mAuxilaryBuffer = null;

    JSONObject goodRoi = json.getJSONObject("goodROI");
    // left and top become the X and Y origin of the region.
    this.mGoodRoiX = goodRoi.getInt("left");
    this.mGoodRoiY = goodRoi.getInt("top");
    this.mGoodRoiWidth = goodRoi.getInt("width");
    this.mGoodRoiHeight = goodRoi.getInt("height");
  }

  private McfAuxFrameData() {
    mName = null;
    mText = null;
    mFormat = null;
    mExtraJson = null;
    mInstance = null;
    mWidth = 0;
    mHeight = 0;
    mStride = 0;
    mAuxWidth = 0;
    mAuxHeight = 0;
    mAuxStride = 0;
    mPrimaryBuffer = null;
    mAuxilaryBuffer = null;
    mPrimaryBufferFid = 0;
    mAuxilaryBufferFid = 0;
    mGoodRoiX = 0;
    mGoodRoiY = 0;
    mGoodRoiWidth = 0;
    mGoodRoiHeight = 0;
  }
}
