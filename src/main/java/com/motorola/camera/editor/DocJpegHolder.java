/*
 * Mutable container for one photo being edited: its source URIs, raw and decoded JPEG bytes,
 * derived bitmaps, corner points, orientation, size and filter mode. LoadDocJpegTask fills it on a
 * background thread and hands it to the editor activity, which then owns it.
 */
package com.motorola.camera.editor;

import android.graphics.Bitmap;
import android.net.Uri;

import com.motorola.camera.Util;

import java.util.Arrays;

public final class DocJpegHolder
{
    public final Uri mJpegUri;
    public final Uri mCropUri;
    public Bitmap mAdjustedBitmap;
    public Bitmap mMonoBitmap;
    public Bitmap mEnhancedBitmap;
    public byte[] mJpegBuffer;
    public byte[] mCropBuffer;
    /**
     * Eight values as x,y pairs for four corners, read from maker notes or given default values by
     * LoadDocJpegTask.
     */
    public float[] mOriginalPoints;
    public float[] mAdjustedPoints;
    /**
     * Rotation in degrees; LoadDocJpegTask sets it to 0, 90, 180 or 270.
     */
    public float mOrientation = 0.0f;
    public int mJpegWidth;
    public int mJpegHeight;
    public int mFilterMode;

    public DocJpegHolder(final Uri jpegUri, final Uri cropUri)
    {
        mJpegUri = jpegUri;
        mCropUri = cropUri;
    }

    /**
     * The field is nulled after recycling so the holder stops referring to the recycled bitmap; a
     * repeated call then passes null to recycleBitmap.
     */
    public void releaseEnhanced()
    {
        Util.recycleBitmap(mEnhancedBitmap);
        mEnhancedBitmap = null;
    }

    public void releaseMono()
    {
        Util.recycleBitmap(mMonoBitmap);
        mMonoBitmap = null;
    }

    /**
     * Byte arrays print as identities, not contents; each bitmap's width and height follow it only
     * when the bitmap is non-null.
     */
    @Override
    public String toString()
    {
        return "DocJpegHolder{" +
                "mJpegUri=" + mJpegUri +
                ", mCropUri=" + mCropUri +
                ", " + "mAdjustedBitmap= " + mAdjustedBitmap + " " +
                ((mAdjustedBitmap == null) ? "" : (mAdjustedBitmap.getWidth() + " " + mAdjustedBitmap.getHeight())) +
                ", " + "mMonoBitmap= " + mMonoBitmap + " " +
                ((mMonoBitmap == null) ? "" : (mMonoBitmap.getWidth() + " " + mMonoBitmap.getHeight())) +
                ", " + "mEnhancedBitmap= " + mEnhancedBitmap + " " +
                ((mEnhancedBitmap == null) ? "" : (mEnhancedBitmap.getWidth() + " " + mEnhancedBitmap.getHeight())) +
                ", mJpegBuffer=" + mJpegBuffer +
                ", mCropBuffer=" + mCropBuffer +
                ", mOriginalPoints=" + Arrays.toString(mOriginalPoints) +
                ", mAdjustedPoints=" + Arrays.toString(mAdjustedPoints) +
                ", mOrientation=" + mOrientation +
                ", mJpegWidth=" + mJpegWidth +
                ", mJpegHeight=" + mJpegHeight +
                ", mFilterMode=" + mFilterMode +
                '}';
    }
}
