/*
 * Holds the watermark's layout sizes, colours, text and template bitmaps in one shared instance
 * reached through LazyLoader. Other code fills the fields; the code here derives the signature
 * flag and the shot-on text and recycles bitmaps.
 */
package com.motorola.camera.service;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Util;
import com.motorola.camera3.R;

public final class WatermarkGenerator {
    public final Resources mResource = CameraApp.sInstance.getResources();

    public int mPreviewWidth;
    public int mPreviewHeight;
    public Bitmap mPreviewTemplate;
    public int mLineTop;
    public int mLineWidth;
    public int mShotOnTxtSize;
    public int mTsTxtSize;
    public int mByTxtSize;
    public int mLineHeight;
    public final int mLineColor = mResource.getColor(R.color.watermark_line_color, null);
    public int mTsXMargin;
    public int mTsYMargin;
    public int mTsTxtXStart;
    public int mTsTxtYStart;
    public int mSignXOffset;
    public Bitmap mTimestampTemplate;
    public int mAreaWidth;
    public int mAreaHeight;
    public int mLogoWidth;
    public int mLogoHeight;
    public int mLogoMarginH;
    public int mLogoMarginV;
    public Bitmap mLogoBitmap;
    public String mSignText;
    /**
     * Computed once when the instance is built: Lenovo-branded devices use the product display
     * name as it is, while others insert a converted product name into the shot-on string.
     */
    public final String mShotOnText = Util.isBrandLenovo() ?
                Util.getProductDisplay() :
                String.format(mResource.getString(R.string.watermark_shot_on),
                        WatermarkEditorService.convertProductName(Util.getProductDisplay()));
    public boolean mIsSignPresent;
    public Bitmap mLeftSignTemplate;
    public boolean mIsRtl;
    public boolean mIsTimestampOn;
    public boolean mIsSignatureOn;

    /**
     * mIsSignatureOn must be set before this call, because the presence flag is computed from it
     * at this moment; text that is only whitespace counts as absent.
     */
    public void setSignText(String text) {
        mSignText = text.trim();
        mIsSignPresent = mIsSignatureOn && !TextUtils.isEmpty(mSignText);
    }

    public static boolean isBitmapInvalid(Bitmap bitmap) {
        return bitmap == null || bitmap.isRecycled();
    }

    /**
     * Skips null and already recycled bitmaps, so releasing the same bitmap a second time does
     * nothing.
     */
    public static void releaseBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled())
            return;
        bitmap.recycle();
    }

/**
 * The instance is created on first access to this holder class, under the JVM's class
 * initialization guarantees.
 */
public static abstract class LazyLoader {
    public static final WatermarkGenerator INSTANCE = new WatermarkGenerator();
}
}
