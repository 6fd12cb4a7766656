/*
 * Defines the parameter and result holders for a native document-image pipeline: edge and corner
 * detection, cleaning, filter thumbnails, erasing, dewarping and white padding. It also provides
 * thin static wrappers over native methods in the MagicClean library, which is loaded when the
 * class is initialized. Callers fill an input holder and read a status code and bitmaps back from
 * the matching output holder, and each output holder starts at kCameraResultSuccess. DewarpInput
 * bundles a curve input with a curve output so both can be passed together. Several holders own
 * Bitmaps and release them through recycleData or recycleBitmaps.
 */
package com.adobe.magic_clean;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;

public class CameraCleanUtils {

    /**
     * Status code shared by every output holder in this class; each of them initializes it to
     * kCameraResultSuccess, so the value stays success unless it is overwritten.
     */
    public enum CameraResult {
        kCameraResultSuccess,
        kCameraResultPartialSuccess,
        kCameraResultOutOfMemory,
        kCameraResultUnknownFailure,
        kCameraResultInvalidParameter,
        kCameraResultDocBDIssues,
        kCameraResultDocIsStraight
    };

    /**
     * Selects how boundary detection is run; a fresh instance uses the combined workflow for a
     * post-capture image.
     */
    public static class BDWorkflow {
        public enum Workflow {
            kWorkflowNN,
            kWorkflowHeuristics,
            kWorkflowCombined
        } ;

        public enum CaptureType {
            kCaptureTypeLive,
            kCaptureTypePost
        } ;

        public Workflow    mWorkflow    = Workflow.kWorkflowCombined;
        public CaptureType mCaptureType = CaptureType.kCaptureTypePost;
    }

    /**
     * Carries analytics buffers together with a validity flag; its constructors copy the buffers
     * instead of keeping the caller's array.
     */
    public static class CMLAnalyticsOutput {
        public byte[][]  mBufferForKeys;
        public boolean   isValid;

        /**
         * Leaves the holder invalid with a null buffer.
         */
        public CMLAnalyticsOutput()
        {
            InitCMLAnalyticsOutput(false, null);
        }
        public CMLAnalyticsOutput(boolean isValid, byte[][] bufferForKeys)
        {
            InitCMLAnalyticsOutput(isValid, bufferForKeys);
        }

        // Copies the buffers into a rectangular array sized by the first row
        private void InitCMLAnalyticsOutput(boolean isValid, byte[][] bufferForKeys)
        {
            this.isValid    = isValid;
            // A null input skips the copy entirely, which is what keeps the no-arg constructor
            // from reading bufferForKeys[0].
            if(bufferForKeys == null)
            {
                mBufferForKeys = null;
                return;
            }
            // For example, an input of two rows of length 3 becomes a new 2x3 array filled element
            // by element, so later edits to the caller's rows do not reach mBufferForKeys.
            mBufferForKeys  = new byte[bufferForKeys.length][bufferForKeys[0].length];
            for(int i = 0; i < bufferForKeys.length; i++) {
                for(int j = 0; j < bufferForKeys[i].length; j++) {
                    mBufferForKeys[i][j]= bufferForKeys[i][j];
                }
            }
        }
    }


    /**
     * Result of edge detection, including the detected corners, the classification, and the page
     * masks and bitmaps that a DewarpCurveInput also carries.
     */
    public static class EdgeDetectionOutput {
        public byte[] mInputBmpNNMaskPage1;
        public byte[] mInputBmpNNMaskPage2;
        public Bitmap mInputBmpBDSize;
        public Bitmap mInputRotatedBmpForBD;
        public CCornersInfo[] mCCornersInfoVec;
        public boolean mIsImageRotated;
        public DocClassificationUtils.DocClassification mDocClassification;
        public CameraResult mErrorCode;
        public boolean mIsLowContrast;
        public CMLAnalyticsOutput mMLAnalyticsOutput;
        public boolean mIsNNPageMaskAvailable;

        public EdgeDetectionOutput() {
            mErrorCode = CameraResult.kCameraResultSuccess;
            // Starts at kDocClassificationEnd rather than at one of the real classes, and the
            // analytics holder below is non-null right after construction.
            mDocClassification = DocClassificationUtils.DocClassification.kDocClassificationEnd;
            mIsLowContrast = false;
            mMLAnalyticsOutput = new CMLAnalyticsOutput();
            mIsNNPageMaskAvailable = false;
        }
    }

    public enum ModelType {
        kModelTypeBD,
        kModelTypeDC,
        kModelTypeDD,
        kModelTypeSR,
        kModelTypeEnd
    };

    public enum CropAndCleanMode {
        kCropAndCleanModeDefault,
        kCropAndCleanModeOverride
    };

    /**
     * Pairs a network output mask with a second byte mask; the flag records whether the pair may
     * be used.
     */
    public static class CCleaningMasks {
        public Bitmap mNNOutputMask;
        public byte[] mEbabMask;
        public boolean mCleaningMasksAvailable;

        public CCleaningMasks()
        {
            mNNOutputMask = null;
            mEbabMask = null;
            mCleaningMasksAvailable = false;
        }
        /**
         * Stores the given references as they are, without copying either mask.
         */
        public CCleaningMasks(Bitmap nnOutputMask, byte[] ebabMask, boolean cleaningMasksAvailable)
        {
            mNNOutputMask = nnOutputMask;
            mEbabMask = ebabMask;
            mCleaningMasksAvailable = cleaningMasksAvailable;
        }
    }

    /**
     * Only the image, the corners and the level come from the caller; the mode defaults to
     * Override rather than Default, and the masks holder is non-null but flagged unavailable.
     */
    public static class ImageCleaningInput {
        public Bitmap mInputImage;
        public PointF[] mCorners;
        public int mCleaningLevel;
        public CropAndCleanMode mCropAndCleanMode;
        public boolean mEnableBetaFeatures;
        public CCleaningMasks mCleaningMasks;

        public ImageCleaningInput(Bitmap inputImage, PointF[] corners, int cleaningLevel) {
            mInputImage = inputImage;
            mCorners = corners;
            mCleaningLevel = cleaningLevel;
            mCropAndCleanMode = CropAndCleanMode.kCropAndCleanModeOverride;
            mEnableBetaFeatures = false;
            mCleaningMasks = new CCleaningMasks();
        }
    }


    /**
     * The no-arg form leaves both bitmaps null and the cleaning level at 0, with a zeroed tint
     * pixel.
     */
    public static class FilterThumbnailInput {
        public Bitmap       mOriginalImage;
        public Bitmap       mAutoCleanImage;
        public int          mCleaningLevel;
        public boolean      mIsTintRemoved;
        public int          mDocumentColorType;
        public boolean      mIsColorInfoAvailable;
        public LABColorPixel mTintPixel;

        public FilterThumbnailInput()
        {
            mIsTintRemoved = false;
            mDocumentColorType = 0;
            mIsColorInfoAvailable = false;
            mTintPixel = new LABColorPixel();
        }

        /**
         * Stores tintPixel as given, so it can be null here even though the no-arg form always
         * creates one.
         */
        public FilterThumbnailInput(Bitmap origImage, Bitmap autoCleanImage, int level, boolean isTintRemoved, int docColorType, boolean isColorInfoAvail, LABColorPixel tintPixel)
        {
            mOriginalImage = origImage;
            mAutoCleanImage = autoCleanImage;
            mCleaningLevel = level;
            mIsTintRemoved = isTintRemoved;
            mDocumentColorType = docColorType;
            mIsColorInfoAvailable = isColorInfoAvail;
            mTintPixel = tintPixel;
        }
    }

    public static class FilterThumbnailOutput {
        public Bitmap       mOutputImage;
        public CameraResult mErrorCode;
        public FilterThumbnailOutput()
        {
            mErrorCode = CameraResult.kCameraResultSuccess;
            mOutputImage = null;
        }
    }

    /**
     * After construction, the tint pixel and the masks holder are non-null defaults and the bitmap
     * is null.
     */
    public static class ImageCleaningOutput {
        public CameraResult mErrorCode;
        public Bitmap mBitmap;

        public boolean mIsTintRemoved;
        public int mCleaningLevel;
        public int mDocumentColorType;
        public LABColorPixel mTintPixel;
        public CCleaningMasks mCleaningMasks;

        public ImageCleaningOutput() {
            mErrorCode = CameraResult.kCameraResultSuccess;
            mBitmap = null;

            mIsTintRemoved = false;
            mCleaningLevel = 0;
            mDocumentColorType = 0;
            mTintPixel = new LABColorPixel();
            mCleaningMasks = new CCleaningMasks();
        }
    }

    /**
     * Three integer channels that start at zero.
     */
    public static class LABColorPixel {
        public int L;
        public int A;
        public int B;

        public LABColorPixel() {
            L = A = B = 0;
        }
    }

    public static class EraserInput {
        public Bitmap mInputBmp;
        public int    mCleaningLevel;
        public boolean mEnableBetaFeatures;
        public EraserInput(Bitmap inputBmp) {
            mInputBmp = inputBmp;
            // Level 2 is the same value as CleaningLevel.kDefaultCleaningLevel.
            mCleaningLevel = 2;
            mEnableBetaFeatures = false;
        }
    }

    public static class EraserOutput {
        public Bitmap mBackgroundBmp;
        public CameraResult mErrorCode;
        public EraserOutput() {
            mBackgroundBmp = null;
            mErrorCode = CameraResult.kCameraResultSuccess;
        }
    }

    /**
     * Input for computing dewarp curves; it holds up to three bitmaps that recycleData releases.
     */
    public static class DewarpCurveInput {
        public Bitmap mInputBmpOriginalSize;
        public byte[] mInputBmpNNMaskPage1;
        public byte[] mInputBmpNNMaskPage2;
        public Bitmap mInputBmpBDSize;
        public Bitmap mInputRotatedBmpForBD;
        public PointF[] mOriginalCornersInfo;
        public boolean mIsImageRotated;
        public boolean mIsNNPageMaskAvailable;
        public DocSelectorType mDocSelectorType;
        public boolean mEnableBetaFeatures;

        public DewarpCurveInput() {
            mIsImageRotated = false;
            mIsNNPageMaskAvailable = false;
            // The selector defaults to Book, while EdgeDetectionInput defaults to
            // kDocSelectorTypeEnd.
            mDocSelectorType = DocSelectorType.kDocSelectorTypeBook;
            // All fields are still null at this point, so this call only nulls things and recycles
            // nothing.
            recycleData();
        }

        /**
         * Recycles each held bitmap and clears its field, so a second call finds null and does
         * nothing. Recycling invalidates the Bitmap for every holder of that object, including any
         * output that shares it. The flags and the selector type are left unchanged.
         */
        public void recycleData()
        {
            if (mInputBmpOriginalSize != null) {
                mInputBmpOriginalSize.recycle();
                mInputBmpOriginalSize = null;
            }
            if (mInputBmpBDSize != null) {
                mInputBmpBDSize.recycle();
                mInputBmpBDSize = null;
            }
            if (mInputRotatedBmpForBD != null) {
                mInputRotatedBmpForBD.recycle();
                mInputRotatedBmpForBD = null;
            }

            mOriginalCornersInfo = null;

            mInputBmpNNMaskPage1 = null;
            mInputBmpNNMaskPage2 = null;
        }
    }

    /**
     * Per-side point lists, spreads and a threshold that describe the detected page curves;
     * mNumPointsInEachSide is the point count for each side list.
     */
    public static class DewarpCurveOutput {
        public PointF[] mRevisedCornersInfo;
        public PointF[] mPointsVecLeft, mPointsVecRight, mPointsVecTop, mPointsVecBottom;
        public CameraResult mErrorCode;
        public int    mNumPointsInEachSide;
        public double mStdevTop, mStdevBottom, mStdevLeft, mStdevRight;
        public double mPointDeviationThreshold;
        public byte[] mNNMaskForProcessing;
        public  DewarpCurveOutput() {
            mErrorCode = CameraResult.kCameraResultSuccess;
            mNumPointsInEachSide = 0;
            mStdevTop = mStdevBottom = mStdevLeft = mStdevRight = 0.0;
            mPointDeviationThreshold = 0.0;
            mNNMaskForProcessing = null;
            recycleData();
        }

        /**
         * Drops only the corner and side point arrays; the mask, error code, counts and deviations
         * keep their values.
         */
        public void recycleData()
        {
            mRevisedCornersInfo = null;
            mPointsVecTop = null;
            mPointsVecBottom = null;
            mPointsVecLeft = null;
            mPointsVecRight = null;

        }
    }

    /**
     * Pairs a fresh curve input and curve output with dewarp options, so the curve result can be
     * handed to the dewarp step together with its input.
     */
    public static class DewarpInput {
        public DewarpCurveInput   mDewarpCurveInput;
        public DewarpCurveOutput  mDewarpCurveOutput;
        public int                mCleaningLevel;
        public boolean            mAreCornersUpdatedManually;
        public int                mPadSize;
        public boolean            mIsTextSpaceIncreaseReq;
        public boolean            mEnableBetaFeatures;
        public DewarpInput()
        {
            mDewarpCurveInput            = new DewarpCurveInput();
            mDewarpCurveOutput           = new DewarpCurveOutput();
            mCleaningLevel               = 0;
            mAreCornersUpdatedManually   = false;
            mPadSize                     = 0;
            mIsTextSpaceIncreaseReq      = false;
            mEnableBetaFeatures          = false;
        }
    }

    /**
     * Result of dewarping; it owns the output bitmap, which recycleData releases.
     */
    public static class DewarpOutput {
        public Bitmap mDewarpedBmp;
        public CameraResult mErrorCode;
        public boolean mIsDocDewarped;

        public DewarpOutput() {
            mErrorCode = CameraResult.kCameraResultSuccess;
            mIsDocDewarped = false;
            mDewarpedBmp = null;
            recycleData();
        }

        /**
         * Recycles the dewarped bitmap, so a caller that has passed mDewarpedBmp elsewhere must
         * not rely on it afterwards.
         */
        public void recycleData()
        {
            if (mDewarpedBmp != null) {
                mDewarpedBmp.recycle();
                mDewarpedBmp = null;
            }
        }
    }

    /**
     * Only mInputImage is set by the constructor; the DC and BD bitmaps and the corner array stay
     * null until assigned.
     */
    public static class EdgeDetectionInput {
        public Bitmap mInputImage;
        public Bitmap mInputImageDC;
        public Bitmap mInputImageBD;

        public CCornersInfo[] mCCornersInfoVec;
        public BDWorkflow                           mBDWorkflow;
        public boolean                              mIsLowContrast;
        public DocClassificationUtils.DocClassification      mDocClassification;
        public DocSelectorType                      mDocSelectorType;
        public boolean                              mEnableBetaFeatures;
        public CMLAnalyticsInput mMLAnalyticsInput;
        public DeviceOrientation mDeviceOrientation;

        public EdgeDetectionInput(Bitmap inputImage) {
            mInputImage                         = inputImage;
            mBDWorkflow                         = new BDWorkflow();
            mIsLowContrast                      = false;
            mDocClassification                  = DocClassificationUtils.DocClassification.kDocClassificationEnd;
            mDocSelectorType                    = DocSelectorType.kDocSelectorTypeEnd;
            mEnableBetaFeatures                 = false;
            mMLAnalyticsInput                   = new CMLAnalyticsInput();
            mDeviceOrientation                  = DeviceOrientation.kDeviceOrientationLandscape;
        }
        /**
         * Recycles and clears all three input bitmaps; recycle affects every reference to the same
         * Bitmap, so a bitmap that was also passed to another holder becomes unusable there as
         * well.
         */
        public void recycleBitmaps()
        {
            if (mInputImage != null) {
                mInputImage.recycle();
                mInputImage = null;
            }
            if (mInputImageBD != null) {
                mInputImageBD.recycle();
                mInputImageBD = null;
            }
            if (mInputImageDC != null) {
                mInputImageDC.recycle();
                mInputImageDC = null;
            }
        }
    }

    public enum DeviceOrientation {
        kDeviceOrientationPortrait,
        kDeviceOrientationLandscape
    }

    /**
     * Analytics collection for boundary detection is off by default; each buffer is capped at 15 *
     * 15 = 225 entries.
     */
    public static class CMLAnalyticsInput {
        public boolean mCalculateMLAnalyticsforBD;
        public int     mMaxSizeOfEachBuffer;
        public int     mNumberOfBuffersForBDAnalytics;   // Number of buffers to be used by the class for accumulating CML analytics
        public CMLAnalyticsInput()
        {
            mCalculateMLAnalyticsforBD     = false;
            mMaxSizeOfEachBuffer           = 15 * 15;
            mNumberOfBuffersForBDAnalytics = 5;
        }
    }

    public enum DocSelectorType {
        kDocSelectorTypeBusinessCard,
        kDocSelectorTypeForm,
        kDocSelectorTypeDocument,
        kDocSelectorTypeWhiteboard,
        kDocSelectorTypeReceipt,
        kDocSelectorTypeBook,
        kDocSelectorTypeEnd
    }

    /**
     * The pad size defaults to 0 and the corner array stays null until set.
     */
    public static class WhitePadInput {
        public Bitmap mInputBmp;
        public int    mWhitePadSize;
        public PointF[] mOriginalCornersInfo;
        public boolean  mEnableBetaFeatures;
        public WhitePadInput(Bitmap inputBmp) {
            mInputBmp = inputBmp;
            mWhitePadSize = 0;
            mEnableBetaFeatures = false;
        }
    }

    public static class WhitePadOutput {
        public Bitmap mOutputBmp;
        public CameraResult mErrorCode;

        public WhitePadOutput() {
            mOutputBmp = null;
            mErrorCode = CameraResult.kCameraResultSuccess;
        }
    }

    /**
     * Default thresholds: 2 invalidations, 50 and 75 stable frames, and a corner closeness of 10;
     * the frame counts are held as doubles.
     */
    public static class CropConfidence {
        public int    mNumInvalidations;
        public double mLastStableFrames;
        public double mTotalStableFrames;
        public double mCornersAreCloseThreshold;

        public CropConfidence()
        {
            mNumInvalidations       = 2;
            mLastStableFrames       = 50;
            mTotalStableFrames      = 75;
            mCornersAreCloseThreshold = 10;
        }
    }

    /**
     * Public, non-final statics, so any code can change them at run time. kLightTextCleaningLevel
     * (8) lies outside the 0 to 6 min/max pair.
     */
    public static class CleaningLevel {
        public static int   kMinCleaningLevel               = 0;
        public static int   kMaxCleaningLevel               = 6;
        public static int   kDefaultCleaningLevel           = 2;
        public static int   kDefaultAggressiveCleaningLevel = 4;
        public static int   kLightTextCleaningLevel         = 8;
    }

    /**
     * Runs once on first use of the class; if the library cannot be loaded an UnsatisfiedLinkError
     * is thrown, and every native method below depends on it.
     */
    static
    {
        System.loadLibrary("MagicClean");
    }

    /**
     * Forwards the path unchanged to native code.
     */
    public static void setBasePathToModels(String basePath)
    {
        setBasePathToModelsNative(basePath);
    }
    private static native void setBasePathToModelsNative(String basePath);

    private static native Bitmap getRGBABitmapFromYUVNative(byte[] inputYUVData,
                                                            int    strideWidth,
                                                            int    height);

    /**
     * Passes the packed YUV buffer, its row stride width and the height straight to native code,
     * which builds the RGBA bitmap.
     */
    public static Bitmap getRGBABitmapFromYUVBuffer(byte[] inputYUVData,
                                                    int    strideWidth,
                                                    int    height)
    {
        return getRGBABitmapFromYUVNative(inputYUVData, strideWidth, height);
    }

    private static native Bitmap getRGBABitmapFromYUV_420_888(byte[] yBuffer,
                                                              int    yStride,
                                                              byte[] uBuffer,
                                                              int    uStride,
                                                              byte[] vBuffer,
                                                              int    vStride,
                                                              int    strideWidth,
                                                              int    height,
                                                              int    pixelStride);

    /**
     * The variant for separate Y, U and V planes; each plane comes with its own row stride, plus a
     * shared pixelStride for chroma sample spacing.
     */
    public static Bitmap getRGBABitmapFromYUV_420_888_Buffer(byte[] yBuffer,
                                                             int    yStride,
                                                             byte[] uBuffer,
                                                             int    uStride,
                                                             byte[] vBuffer,
                                                             int    vStride,
                                                             int    strideWidth,
                                                             int    height,
                                                             int    pixelStride)
    {
        return getRGBABitmapFromYUV_420_888(yBuffer, yStride, uBuffer, uStride, vBuffer, vStride, strideWidth, height, pixelStride);
    }

    /**
     * Returns a new bitmap rotated about the origin with bilinear filtering; createBitmap sizes
     * the result to the rotated bounds, so a 400x300 source turned by 90 becomes 300x400. The
     * source is not recycled.
     */
    public static Bitmap RotateBitmap(Bitmap source, float angle)
    {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        Bitmap resultBmp = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        return resultBmp;
    }
}
