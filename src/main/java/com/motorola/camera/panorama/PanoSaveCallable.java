/*
 * Saves a finished panorama in one of two ways: the active engine writes the encoded image
 * straight into the capture's media file, or the stitched NV21 output is pulled from MorphoEngine,
 * compressed to JPEG at the configured quality and handed to SaveImageService as bytes. call()
 * picks the path from the PANO_SAVE_OUTPUT_BY_ENGINE flag in the record's metadata and records the
 * image size there. On failure it marks the metadata as canceled or failed. On every outcome it
 * stores the elapsed save time and logs post-capture analytics before returning. The static
 * createMosaic and postProcessMosaic are chained on the second path, and MosaicJpeg carries their
 * result or an invalid marker.
 */
package com.motorola.camera.panorama;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.SystemClock;
import android.util.Log;
import android.util.Size;

import com.motorola.camera.CameraApp;
import com.motorola.camera.capturedmediadata.CapturedImageMediaData;
import com.motorola.camera.fsm.camera.record.ImageCaptureRecord;
import com.motorola.camera.panorama.lenovo.WideSelfieEngine;
import com.motorola.camera.panorama.morpho.MorphoEngine;
import com.motorola.camera.saving.ImageDataHolder;
import com.motorola.camera.saving.SaveImageService;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.storage.StorageUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Locale;

public final class PanoSaveCallable extends PanoCallable
{
    /**
     * Built from the caller's record by the ImageCaptureRecord constructor; every metadata key
     * that call() writes goes to this instance.
     */
    public final ImageCaptureRecord mCaptureRecord;

    public PanoSaveCallable(final ImageCaptureRecord record, final PanoListener listener)
    {
        super(listener);
        mCaptureRecord = new ImageCaptureRecord(record);
    }

    @Override
    public final String getTag()
    {
        return "PanoSaveCallable";
    }
    
    @Override
    public final PanoCallableReturn call()
    {
        // elapsedRealtime is monotonic, so the measured duration is unaffected by wall-clock
        // changes during the save.
        final long saveStartTime = SystemClock.elapsedRealtime();
        // Declared outside the try so the finally block can reuse it for analytics; if saving
        // fails before it is built, finally builds one from the record alone.
        CapturedImageMediaData capturedImageMediaData = null;
        // Set only by the outer catch and returned after finally, so analytics are logged before
        // the failure result leaves.
        PanoCallableReturn failureReturn = null;
        try
        {
            // The engine writes the output image directly into the media file
            if (mCaptureRecord.mMetaData.getBoolean("PANO_SAVE_OUTPUT_BY_ENGINE"))
            {
                // MorphoEngine fills this with width then height; the mode 9 branch does not pass
                // it on, so there the stored width and height are both 0.
                final int[] size = new int[2];
                final boolean saveAnyways;
                final int outputFileDescriptor = mCaptureRecord.mMediaFile.getWriteFd();
                // In mode 9 WideSelfieEngine encodes the JPEG and receives the front-mirror
                // setting as 1 or 0; in every other mode MorphoEngine writes its output.
                if(SettingsHelper.isCurrentMode(9))
                {
                    final Size size2 = PanoHelper.sSurfaceSize;
                    // A null or non-Boolean setting value makes the cast or unboxing below throw,
                    // and the outer catch turns that into a PANO_FAILURE result.
                    final Object value = SettingsManager.get(SettingsManager.FRONT_MIRROR).mValue;
                    saveAnyways = WideSelfieEngine.getInstance().saveJpeg(outputFileDescriptor, ((Boolean) value).booleanValue() ? 1 : 0);
                }
                else
                {
                    saveAnyways = MorphoEngine.getInstance().saveOutputImage(outputFileDescriptor, size);
                }
                // A false result means an error or a cancel, so the partly written file is
                // deleted. Because this return sits inside the try, finally still records the save
                // time and logs analytics.
                if(!saveAnyways)
                {
                    Log.e("PanoSaveCallable", "Error saving Panorama image or operation was cancelled");
                    StorageUtils.deleteSilently(mCaptureRecord.mMediaFile);
                    mCaptureRecord.mMetaData.putBoolean("PANO_CANCELED", true);
                    return new PanoCallableReturn(new Exception("Error saving Panorama image"));
                }
                capturedImageMediaData = new CapturedImageMediaData(mCaptureRecord);
                mCaptureRecord.mMetaData.putInt("PANO_IMAGE_WIDTH", size[0]);
                mCaptureRecord.mMetaData.putInt("PANO_IMAGE_HEIGHT", size[1]);
                SaveImageService.saveImage(capturedImageMediaData);
            }
            else
            {
                PanoSaveCallable.MosaicJpeg mosaicJpeg;
                try
                {
                    // Any exception from createMosaic or from compression is swallowed into an
                    // invalid MosaicJpeg. This path then reports PANO_CANCELED rather than
                    // PANO_FAILURE, and the media file is not deleted.
                    mosaicJpeg = postProcessMosaic(createMosaic(), mCaptureRecord);
                }
                catch(Exception e)
                {
                    mosaicJpeg = new PanoSaveCallable.MosaicJpeg();
                }
                if(!mosaicJpeg.isValid)
                {
                    Log.e("PanoSaveCallable", "Error creating hi res Mosaic image or operation was cancelled");
                    mCaptureRecord.mMetaData.putBoolean("PANO_CANCELED", true);
                    return new PanoCallableReturn(new Exception("Error creating hi res image"));
                }
                // ByteBuffer.wrap shares the JPEG array rather than copying it.
                final ImageDataHolder imageDataHolder = new ImageDataHolder(
                        ByteBuffer.wrap(mosaicJpeg.data), mosaicJpeg.width, mosaicJpeg.height, null, null);
                capturedImageMediaData = new CapturedImageMediaData(mCaptureRecord,
                        mCaptureRecord.mShotSlot, imageDataHolder);
                SaveImageService.saveImage(capturedImageMediaData);
            }
        }
        catch(Exception ex)
        {
            // Reached by exceptions from the engine save, the settings lookups or
            // SaveImageService: the media file is deleted, PANO_FAILURE is set, and the exception
            // is returned once finally has run.
            StorageUtils.deleteSilently(mCaptureRecord.mMediaFile);
            mCaptureRecord.mMetaData.putBoolean("PANO_FAILURE", true);
            failureReturn = new PanoCallableReturn(ex);
        }
        finally 
        {
            // The same duration goes under both keys for success, cancel and failure alike, since
            // returns inside the try still pass through here.
            final long saveTime = SystemClock.elapsedRealtime() - saveStartTime;
            mCaptureRecord.mMetaData.putLong("PROCESSING_SAVE_TIME", saveTime);
            mCaptureRecord.mMetaData.putLong("SAVE_TIME", saveTime);
            if (capturedImageMediaData == null)
            {
                capturedImageMediaData = new CapturedImageMediaData(mCaptureRecord);
            }
            CameraApp.sInstance.getAnalytics().logPostCapture(capturedImageMediaData);
        }
        if (failureReturn != null)
        {
            return failureReturn;
        }
        // A null payload is the success result.
        return new PanoCallableReturn((Object) null);
    }
    
    /**
     * Compresses the full frame at the settings JPEG quality and records its size; for example, a
     * 4000 by 1000 image gives the rect (0, 0, 4000, 1000) and stores PANO_IMAGE_WIDTH 4000 and
     * PANO_IMAGE_HEIGHT 1000. The result is always valid, so failures surface only as exceptions.
     */
    public static PanoSaveCallable.MosaicJpeg postProcessMosaic(YuvImage yuvImage, ImageCaptureRecord captureRecord) {
        
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        final int quality = SettingsHelper.getJpegQuality();
        yuvImage.compressToJpeg(new Rect(0, 0, yuvImage.getWidth(), yuvImage.getHeight()), quality, baos);
        captureRecord.mMetaData.putInt("PANO_IMAGE_WIDTH", yuvImage.getWidth());
        captureRecord.mMetaData.putInt("PANO_IMAGE_HEIGHT", yuvImage.getHeight());
        return new PanoSaveCallable.MosaicJpeg(baos.toByteArray(), yuvImage.getWidth(), yuvImage.getHeight());
    }
    
    /**
     * Holds the MorphoEngine monitor while reading the clip rect and output, the same lock
     * PanoStopCaptureCallable takes, so GP3 state cannot change mid-read. It throws when there is
     * no GP3 instance, clipping fails or output fails, and any nonzero return code is logged in
     * hex.
     */
    public static YuvImage createMosaic() throws Exception {
        final MorphoEngine morphoEngine = MorphoEngine.getInstance();
        YuvImage yuvImage = null;
        synchronized (morphoEngine) {
            if (morphoEngine.mMorphoPanoramaGP3 != null) {
                final Rect rect = new Rect();
                final int clipResult = morphoEngine.mMorphoPanoramaGP3.getClippingRect(rect);
                if (clipResult != 0) {
                    Log.e("MorphoEngine", String.format(Locale.US,
                            "mMorphoPanoramaGP3.getClippingRect error ret:0x%08X", Integer.valueOf(clipResult)));
                } else {
                    final int width = rect.width();
                    final int height = rect.height();
                    // NV21 buffer: full-size luma plane plus half-size interleaved chroma
                    final byte[] buffer = new byte[width * height * 3 / 2];
                    // For a 4000 by 1000 clip the buffer is 4000*1000*3/2 = 6,000,000 bytes; only
                    // a return of 0 means it was filled.
                    final int outputResult = morphoEngine.mMorphoPanoramaGP3.getOutputImage(buffer, rect);
                    if (outputResult == 0) {
                        yuvImage = new YuvImage(buffer, ImageFormat.NV21, width, height, null);
                    } else {
                        Log.e("MorphoEngine", String.format(Locale.US,
                                "mMorphoPanoramaGP3.getOutputImage error ret:0x%08X", Integer.valueOf(outputResult)));
                    }
                }
            }
        }
        // Every failure inside the lock leaves yuvImage null, and this turns them all into one
        // exception, which call() converts to an invalid MosaicJpeg.
        if (yuvImage == null) {
            Log.e("PanoSaveCallable", "getOutputImage() returned null.");
            throw new Exception("Failed to generate image");
        }
        return yuvImage;
    }

/**
 * Immutable result holder: the three-argument constructor always marks data valid, while the
 * no-argument one is the failure marker with null data and zero size.
 */
public static final class MosaicJpeg {

    public final byte[] data;
    public final int width;
    public final int height;
    /**
     * call() checks only this flag before reading data, width and height.
     */
    public final boolean isValid;

    public MosaicJpeg(
            byte[] data,
            int width,
            int height) {
        this.data = data;
        this.width = width;
        this.height = height;
        isValid = true;
    }

    public MosaicJpeg() {
        data = null;
        width = 0;
        height = 0;
        isValid = false;
    }
}
}
