/*
 * Java front end to the MagicClean native library for document capture: corner detection, cropping
 * and cleaning, filter thumbnails, output size for a quad, and model preloading. The public
 * methods validate their input, write the error code into the output object on failure, and
 * otherwise pass the input and output objects to a matching native method. Corner detection also
 * prepares two downscaled copies of the input bitmap, may rotate one of them, and afterwards maps
 * the returned corners back to the unrotated frame.
 */
package com.adobe.magic_clean;

import android.graphics.Bitmap;
import android.graphics.PointF;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Vector;

/**
 * Used for cleaning images using Magic Clean.
 *
 */
public class CameraCleanAndroidShim {
    static {
        // Loaded once when the class initializes, before any native method can be called.
        System.loadLibrary("MagicClean");
    }

    /**
     * Undoes the -90 degree turn applied to book images by mapping each point (x, y) to (1 - y, x)
     * and moving it up one slot, so slot 0 takes the mapped value of slot 3. The formula treats
     * coordinates as fractions of the image in 0..1; for example (0.2, 0.1) in slot 0 becomes
     * (0.9, 0.2) in slot 1. All four slots must hold non-null points.
     */
    private void MapPointsToOriginalRotation(CCornersInfo pInCornerInfo)
    {
        PointF[] barr = pInCornerInfo.getPointsRef();
        // Reads come from a copy because the loop writes into the live array; reading from the
        // live array would pick up points that were already changed.
        PointF[] b_clone = pInCornerInfo.getClonedPoints();

        barr[1].x = 1.0f - b_clone[0].y;
        barr[1].y = b_clone[0].x;

        barr[2].x = 1.0f - b_clone[1].y;
        barr[2].y = b_clone[1].x;

        barr[3].x = 1.0f - b_clone[2].y;
        barr[3].y = b_clone[2].x;

        barr[0].x = 1.0f - b_clone[3].y;
        barr[0].y = b_clone[3].x;
    }

    public void PreloadMCModel(CameraCleanUtils.ModelType iModelType,
                                boolean iIsModelEnabled)
    {
            preLoadMCModel(iModelType, iIsModelEnabled);
    }


    /**
     * Keeps the ML analytics request on only for post-capture workflows and clears it for any
     * other capture type; the native call reads this flag, so this must run before it.
     */
    private void SetBDAnalyticsData(CameraCleanUtils.EdgeDetectionInput iEdgeDetectionInput)
    {
        if(iEdgeDetectionInput.mMLAnalyticsInput.mCalculateMLAnalyticsforBD)
        {
           iEdgeDetectionInput.mMLAnalyticsInput.mCalculateMLAnalyticsforBD = (iEdgeDetectionInput.mBDWorkflow.mCaptureType == CameraCleanUtils.BDWorkflow.CaptureType.kCaptureTypePost);
        }
    }
    /**
     * Get the corner detected for input bitmap image
     *
     * @param iEdgeDetectionInput input for edge detection
     * @param oEdgeDetectionOutput Output
     * @return error code
     */
    public CameraCleanUtils.CameraResult GetCorners(CameraCleanUtils.EdgeDetectionInput iEdgeDetectionInput, CameraCleanUtils.EdgeDetectionOutput oEdgeDetectionOutput) {
        CameraCleanUtils.CameraResult retcode = null;

        // Input Validation
        retcode = ValidateEdgeDetectionInput(iEdgeDetectionInput);
        if (retcode != CameraCleanUtils.CameraResult.kCameraResultSuccess) {
            oEdgeDetectionOutput.mErrorCode = retcode;
            return retcode;
        }
        
        // Resize based on DPI
        int iImageHeight = iEdgeDetectionInput.mInputImage.getHeight();
        int iImageWidth = iEdgeDetectionInput.mInputImage.getWidth();
        double bmpDPI = 0;
        boolean iIsImageRotated = false;

        // Target pixel count for the boundary-detection copy, smaller for books.
        double TARGET_DPI = (iEdgeDetectionInput.mDocSelectorType == CameraCleanUtils.DocSelectorType.kDocSelectorTypeBook) ?
                            128000.0 : 147456.0;

        // Get Bitmap DPI
        bmpDPI = iImageHeight * iImageWidth;

        // Calculate the ratio between actual DPI and resizing DPI
        bmpDPI = Math.floor(Math.sqrt(bmpDPI / TARGET_DPI));

        // Downsample image to TARGET_DPI
        if (bmpDPI < 1) {
            // The factor is the square root of pixels over target, rounded down; for 4000x3000
            // with a non-book type, 12,000,000 / 147456 is about 81.4, whose root 9.02 gives 9 and
            // a 444x333 copy. Images below the target give 0, so it is raised to 1 to avoid
            // dividing by zero.
            bmpDPI = 1;
        }

        // Capped at 255, so very large inputs are still shrunk by at most 255.
        if (bmpDPI > 255) {
            bmpDPI = 255;
        }

        iEdgeDetectionInput.mInputImageBD = Bitmap.createScaledBitmap(iEdgeDetectionInput.mInputImage, iImageWidth / (int) bmpDPI, iImageHeight / (int) bmpDPI, false);
        // Only book inputs expose the boundary-detection copy in the output.
        if(iEdgeDetectionInput.mDocSelectorType == CameraCleanUtils.DocSelectorType.kDocSelectorTypeBook){
            oEdgeDetectionOutput.mInputBmpBDSize = iEdgeDetectionInput.mInputImageBD;
        }
        
        // Second copy at a fixed 384x384 square, which stretches the input regardless of its
        // aspect ratio.
        iEdgeDetectionInput.mInputImageDC = Bitmap.createScaledBitmap(iEdgeDetectionInput.mInputImage, 384, 
                                                                      384, false);
        SetBDAnalyticsData(iEdgeDetectionInput);

        //check if we need to rotate the input bitmap image
        if(iEdgeDetectionInput.mDocSelectorType == CameraCleanUtils.DocSelectorType.kDocSelectorTypeBook &&
                iEdgeDetectionInput.mInputImage.getWidth() < iEdgeDetectionInput.mInputImage.getHeight()
                )
        {
            // Portrait book images are turned -90 degrees; only the boundary-detection copy is
            // rotated, and the rotated bitmap and flag are exposed so callers know the frame
            // changed.
            iIsImageRotated = true;
            iEdgeDetectionInput.mInputImageBD = CameraCleanUtils.RotateBitmap(iEdgeDetectionInput.mInputImageBD, -90);
            oEdgeDetectionOutput.mInputRotatedBmpForBD = iEdgeDetectionInput.mInputImageBD;
            oEdgeDetectionOutput.mIsImageRotated = true;
        }

        // Call native function
        retcode = getCorners(iEdgeDetectionInput, oEdgeDetectionOutput);
        // Corners of the first two entries come back in the rotated frame and are mapped back to
        // the original orientation; each entry the native call filled is mapped.
        if(iIsImageRotated && oEdgeDetectionOutput.mCCornersInfoVec != null)
        {
            // Only the first two entries are mapped, and fewer if the native call returned fewer.
            for (int i = 0; i < Math.min(2, oEdgeDetectionOutput.mCCornersInfoVec.length); i++) {
                MapPointsToOriginalRotation(oEdgeDetectionOutput.mCCornersInfoVec[i]);
            }
        }
        
        return retcode; 
    }

    /**
     * Get the final cropped image
     *
     * @param iImageCleaningInput Input for Image cleaning
     * @param oImageCleaningOutput Output
     * @return error code
     */
    public CameraCleanUtils.CameraResult CropAndClean(CameraCleanUtils.ImageCleaningInput iImageCleaningInput,
                                                      CameraCleanUtils.ImageCleaningOutput oImageCleaningOutput)
    {
        CameraCleanUtils.CameraResult retcode = null;

        // Input Validation
        retcode = ValidateImageCleaningInput(iImageCleaningInput);
        // On invalid input the native call is skipped and the error is also stored in the output
        // object.
        if (retcode != CameraCleanUtils.CameraResult.kCameraResultSuccess) {
            oImageCleaningOutput.mErrorCode = retcode;
            return retcode;
        }

        // Call native function
        retcode = cropAndClean(iImageCleaningInput, oImageCleaningOutput);

        return retcode;
    }

    /**
     * Get the filter applied image thumbnails
     *
     * @param iFilterThumbnailInput Input for filter thumbnails
     * @param oFilterThumbnailOutput Output
     * @return error code
     */
    public CameraCleanUtils.CameraResult GetFilterThumbnailImage(CameraCleanUtils.FilterThumbnailInput iFilterThumbnailInput,
                                                                 CameraCleanUtils.FilterThumbnailOutput oFilterThumbnailOutput)
    {
        // Same pattern as the other entry points: validation failure is recorded in the output and
        // returned without calling native code.
        CameraCleanUtils.CameraResult errorCode = ValidateFilterThumbnailInput(iFilterThumbnailInput);
        if (errorCode != CameraCleanUtils.CameraResult.kCameraResultSuccess)
        {
            oFilterThumbnailOutput.mErrorCode = errorCode;
            return errorCode;
        }

        return getFilterThumbnailImage(iFilterThumbnailInput, oFilterThumbnailOutput);
    }

    /**
     * Get the final width and height for the quad
     *
     * @param pInQuadCorners input for quad corners
     * @param pInImageWidth the width of the image
     * @param pInImageHeight the height of the image
     * @return final width and height
     */
    public Vector<Integer> GetFinalWidthAndHeight(PointF[] pInQuadCorners, int pInImageWidth, int pInImageHeight)
    {
        // The native array must hold at least two values, width first and height second.
        int [] finalParams = getFinalWidthAndHeight(pInQuadCorners, pInImageWidth, pInImageHeight);
        // The 2 is only the initial capacity; the two add calls fill indexes 0 and 1.
        Vector<Integer> returnValue = new Vector<Integer>(2);
        returnValue.add(0, finalParams[0]);
        returnValue.add(1, finalParams[1]);

        return returnValue;
    }

    /**
     * Native methods
     */
    private native CameraCleanUtils.CameraResult getCorners(CameraCleanUtils.EdgeDetectionInput iEdgeDetectionInput, CameraCleanUtils.EdgeDetectionOutput oEdgeDetectionOutput);

    private native CameraCleanUtils.CameraResult cropAndClean(CameraCleanUtils.ImageCleaningInput iImageCleaningInput, CameraCleanUtils.ImageCleaningOutput oImageCleaningOutput);

    private native CameraCleanUtils.CameraResult getFilterThumbnailImage(CameraCleanUtils.FilterThumbnailInput iFilterThumbnailInput, CameraCleanUtils.FilterThumbnailOutput oFilterThumbnailOutput);

    private native int[] getFinalWidthAndHeight(PointF[] pInQuadCorners, int pInImageWidth, int pInImageHeight);

    private native void preLoadMCModel(CameraCleanUtils.ModelType iModelType,
                                       boolean iIsModelEnabled);

    /**
     * Appends one line to a CSV file: "0" when the analytics are not valid, otherwise "1" followed
     * by every byte of each non-null key buffer as two uppercase hex digits. IO errors are printed
     * and not rethrown.
     */
    private void WriteBDAnalyticsData(CameraCleanUtils.EdgeDetectionOutput iEdgeDetectionOutput)
    {
        String iBDLogString = "0";
        if(iEdgeDetectionOutput.mMLAnalyticsOutput.isValid){
            iBDLogString = "1";
            for(int i = 0; i < iEdgeDetectionOutput.mMLAnalyticsOutput.mBufferForKeys.length; i++){
                if(iEdgeDetectionOutput.mMLAnalyticsOutput.mBufferForKeys[i] == null)continue;
                for(int j = 0; j < iEdgeDetectionOutput.mMLAnalyticsOutput.mBufferForKeys[i].length; j++){
                    iBDLogString += String.format("%02X", iEdgeDetectionOutput.mMLAnalyticsOutput.mBufferForKeys[i][j]);
                }
            }
        }
        File csvOutputFile = new File("/sdcard/MCBDAnalytics.csv");
        try {
            // The second argument opens the file in append mode, so each call adds a line instead
            // of replacing the file.
            Writer logWriter = new FileWriter(csvOutputFile, true);

            logWriter.write(iBDLogString);
            logWriter.write("\n");
            logWriter.flush();
            logWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Validation methods for methods in this class
     */
    private CameraCleanUtils.CameraResult ValidateFilterThumbnailInput(CameraCleanUtils.FilterThumbnailInput iFilterThumbnailInput) {
        // mOriginalImage should not be null unless the aggressive cleaning level is used
        int cleaningLevel = iFilterThumbnailInput.mCleaningLevel;
        // The original image may be null only at the aggressive cleaning level.
        if (cleaningLevel != CameraCleanUtils.CleaningLevel.kDefaultAggressiveCleaningLevel &&
                iFilterThumbnailInput.mOriginalImage == null)
            return CameraCleanUtils.CameraResult.kCameraResultInvalidParameter;

        // Levels above the default need the auto-cleaned image.
        if (cleaningLevel > CameraCleanUtils.CleaningLevel.kDefaultCleaningLevel &&
                iFilterThumbnailInput.mAutoCleanImage == null)
            return CameraCleanUtils.CameraResult.kCameraResultInvalidParameter;

        // Check for valid cleaning level
        if (cleaningLevel < CameraCleanUtils.CleaningLevel.kMinCleaningLevel ||
                cleaningLevel > CameraCleanUtils.CleaningLevel.kLightTextCleaningLevel)
            return CameraCleanUtils.CameraResult.kCameraResultInvalidParameter;

        // validate document color type
        if (iFilterThumbnailInput.mIsColorInfoAvailable) {
            // Color type is checked only when color info is flagged as available, and must then
            // lie in 0..2.
            if (iFilterThumbnailInput.mDocumentColorType < 0 ||
                    iFilterThumbnailInput.mDocumentColorType > 2) {
                return CameraCleanUtils.CameraResult.kCameraResultInvalidParameter;
            }
        }

        return CameraCleanUtils.CameraResult.kCameraResultSuccess;
    }

    /**
     * Only the input bitmap is checked; other fields go to native code unvalidated.
     */
    private CameraCleanUtils.CameraResult ValidateImageCleaningInput(CameraCleanUtils.ImageCleaningInput iImageCleaningInput) {
        // mInputImage should not be null
        if (iImageCleaningInput.mInputImage == null)
            return CameraCleanUtils.CameraResult.kCameraResultInvalidParameter;

        return CameraCleanUtils.CameraResult.kCameraResultSuccess;
    }

    /**
     * A null input image would otherwise fail in GetCorners when it reads the bitmap's size.
     */
    private CameraCleanUtils.CameraResult ValidateEdgeDetectionInput(CameraCleanUtils.EdgeDetectionInput iEdgeDetectionInput) {
        
        if (iEdgeDetectionInput.mInputImage == null)
            return CameraCleanUtils.CameraResult.kCameraResultInvalidParameter;

        return CameraCleanUtils.CameraResult.kCameraResultSuccess;
    }
}
