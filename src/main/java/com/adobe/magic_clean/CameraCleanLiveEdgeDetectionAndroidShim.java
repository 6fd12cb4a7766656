/*
 * Tracks a document's four corners across a live camera preview. Each gray frame given to
 * getLiveCornersGray is converted to a bitmap and run through the edge detector. The result is
 * compared with the previous corners and turned into a confidence count, a capture hint, a torch
 * hint and a crop confidence. A background Timer ticks every 250 ms, advancing a shared counter
 * and raising flags that limit how often the shown boundary and hint may change and when capture
 * is enabled. While corners stay stable, capture conditions are checked from buffered torch-off
 * and torch-on frames, and cleanup must be called to stop the timer.
 */
package com.adobe.magic_clean;

import android.graphics.Bitmap;
import android.graphics.PointF;

import com.adobe.magic_clean.CameraCleanUtils.BDWorkflow;
import com.adobe.magic_clean.CameraCleanUtils.DocSelectorType;
import com.adobe.magic_clean.CameraCleanUtils.EdgeDetectionInput;
import com.adobe.magic_clean.CameraCleanUtils.EdgeDetectionOutput;
import com.adobe.magic_clean.DocClassificationUtils.DocClassification;
import com.adobe.magic_clean.DocDetectionUtils.CameraCleanDocDetectionInput;
import com.adobe.magic_clean.DocDetectionUtils.CameraCleanDocDetectionOutput;
import com.adobe.magic_clean.DocDetectionUtils.DetectedDocType;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class CameraCleanLiveEdgeDetectionAndroidShim {
	
	static {
        // The native library is loaded once, when the class loads, so that the two native methods
        // below can be called.
        System.loadLibrary("MagicClean");
    }

	/**
	 * Returns true when the native comparison of a torch-off frame and a torch-on frame, each with
	 * its own corners, finds glare; AnalyzeGlare calls it only after both frames are buffered.
	 */
	private native boolean imageHasGlareAfterTorch(Bitmap imageBitmapTorchOff, PointF[] cornersInfoTorchOff, Bitmap imageBitmapTorchOn, PointF[] cornersInfoTorchOn);
    /**
     * Returns true when the native check finds a dark shadow inside the given corners;
     * AnalyzeHardShadows calls it with the buffered torch-off frame.
     */
    private native boolean imageHasDarkShadow(Bitmap imageBitmap, PointF[] cornersInfo);

	/**
	 * Passed to the private resetLiveBoundary: a soft reset is counted only when a torch frame was
	 * buffered, while a hard reset zeroes the count.
	 */
	private static final boolean SOFT_RESET = true;
	private static final boolean HARD_RESET = false;
	
	private static final String LOG_TAG = CameraCleanLiveEdgeDetectionAndroidShim.class.getName();
	/**
	 * Tolerance for the exact-edge checks in CheckIfQuadHasDummyEdge, which compare corner
	 * coordinates with 0 and 1.
	 */
	private static final double kEpsilon = 1e-10;
    
    /**
     * Buffered frames and corners for the torch-off/torch-on comparison; RestoreToDefaults nulls
     * them, and a zero width or height counts as "not buffered".
     */
    private PointF[] mCornersTorchOn;
    private PointF[] mCornersTorchOff;
    private int mImageTorchOnWidth;
    private int mImageTorchOnHeight;
    private int mImageTorchOffWidth;
    private int mImageTorchOffHeight;
    private byte[] mImageBufferTorchOn;
    private byte[] mImageBufferTorchOff;
    /**
     * Timer tick at which the first torch-on or torch-off frame was buffered, where zero means
     * none yet; analysis waits until more than 3 ticks (about 1 s) have passed since then.
     */
    private int mTorchOnFramesCount;
    private int mTorchOffFramesCount;
    /**
     * Tick at which the wait for glare started, after a TorchOn hint was given.
     */
    private int mGlareAnalysisTimeoutCounter;
    /**
     * Number of consecutive frames whose camera brightness was at most 5.0; it is reset to 0 by
     * any brighter frame.
     */
    private int mLowBrightnessFrameCount;
    /**
     * Count of recent frames that matched mLastStableCornerInfo within 0.1; it decides whether an
     * update tick shows the stable corners instead of the new ones.
     */
    private int mStableBoundaryConfidence;
    private CCornersInfo mLastStableCornerInfo;
	private boolean mCaptureConditionsAnalyzed;
	private boolean mLowLightAnalyzed;
	private boolean mGlareAnalyzed;
	private boolean mHardShadowsAnalyzed;
	private boolean mLiveBoundaryUpdateEnabled;
	private boolean mLiveBoundaryHintUpdateEnabled;
	private boolean mLiveBoundaryCaptureEnabled;
	private boolean mLiveBoundaryTriggerCapture;
	/**
	 * Corners returned for the last frame; they are handed back whenever a frame is rejected or
	 * arrives between update ticks.
	 */
	private CCornersInfo mPrevCorners;
	private LiveBoundaryHint mPrevLiveBoundaryHint;
	private LiveBoundaryTorchHint mPrevLiveBoundaryTorchHint;
	private boolean mPrevDetectionResult;
	/**
	 * Largest allowed change of any single corner coordinate between frames, in the same units as
	 * the corner points.
	 */
	private double mCornerToleranceLimit;
    /**
     * Raised by one on each successful detection and decayed by AdjustCurrentBoundaryConfidence on
     * failure; it is compared with the display and capture thresholds below.
     */
    private int mBoundaryConfidence;
    private int mBoundaryConfidenceForCaptureThreshold;
    private int mBoundaryConfidenceForDisplayThreshold;
    /**
     * Intervals in milliseconds; each is divided by the 250 ms tick to get a period in ticks, for
     * example 750/250 = 3 ticks between boundary updates.
     */
    private long mLiveBoundaryTimeKeeperInterval;
    private long mLiveBoundaryUpdateInterval;
    private long mLiveBoundaryHintUpdateInterval;
    private long mLiveBoundaryCaptureEnableInterval;
    private Timer mLiveBoundaryTimeKeeper;
    private int mLiveBoundaryTimeKeeperCounter;
    /**
     * Ticks counted only while mBoundaryConfidence exceeds the display threshold; it drives when
     * capture is enabled and triggered.
     */
    private int mLiveBoundaryCaptureEnableCounter;
    private int mPrevSensorOffset;
    private DocClassification mDocClassification;
    private int mDocClassificationConfidence;
    private boolean mIsLowContrastBD;
    private int mNumInputFramesBD;
    /**
     * Frames since the last public reset; its value modulo 3 or 6 decides when the classification
     * hint is withheld from the detector.
     */
    private int mNumInputFrames;
    /**
     * Corner history used by CalculateCropConfidence: all accepted frames, and only those that
     * were shown as an update.
     */
    private ArrayList<CCornersInfo> mAllCornersInfo;
    private ArrayList<CCornersInfo> mDisplayedCornersInfo;
    private int mNumInvalidations;
    private boolean mEnableBetaFeatures;
	private CameraCleanUtils.CropConfidence mInCropConfidence;
	/**
	 * Duration of the previous getLiveCornersGray call in seconds, compared with the two
	 * thresholds below.
	 */
	private double mTimeTakenInGetLiveCorners;
	/**
	 * Set to 0.7 and 0.3 seconds in the constructor; a book-mode frame lowers the high value to
	 * 0.5, and it stays at 0.5 afterwards.
	 */
	double mTimeThresholdToResetBoundaryConfidenceHigh;
	double mTimeThresholdToResetBoundaryConfidenceLow;
	/**
	 * Soft resets since the last hard reset; at 2 or more, RestoreToDefaults marks capture
	 * conditions as already analyzed.
	 */
	private int mSoftResetCount;

	/**
	 * LookingForDocument is reported while confidence is below the display threshold;
	 * SetAppropriateHint picks between HoldForCapture, ReadyForCapture and None.
	 */
	public enum LiveBoundaryHint {
		kLiveBoundaryHintNone,
		kLiveBoundaryHintLookingForDocument,
        kLiveBoundaryHintHoldForCapture,
        kLiveBoundaryHintReadyForCapture
	}
	
	/**
	 * TorchOn is suggested for low light or a dark shadow, and TorchOff for glare or when no
	 * document is detected.
	 */
	public enum LiveBoundaryTorchHint {
		kLiveBoundaryTorchHintNone,
		kLiveBoundaryTorchHintTorchOn,
		kLiveBoundaryTorchHintTorchOff
	}
	
	public static class CCameraCleanLiveBoundaryInput {
        /**
         * Frame pixels converted by getRGBABitmapFromYUVBuffer using mWidth and mHeight; a null
         * buffer is handled as a failed detection.
         */
        public byte[] mInputBufferGray;
        public int mHeight;
        public int mWidth;
        /**
         * Used only to log a change against the previous frame's value.
         */
        public int mSenserOffset;
        public boolean mIsTorchActive;
        public boolean mIsAutoCaptureEnabled;
        public String mActiveFlashMode;
        public double mBrightnessFromCamera;
        public DocSelectorType mDocSelectorType;
        public int mFrameNumber;
        private boolean mLivePreviewContainsDoc;
        /**
         * Capture conditions are analyzed only with auto-capture on and flash mode "auto" or
         * "torch"; for example, auto-capture with "off" gives false.
         */
        private boolean mAnalyzeCaptureConditions;
        
        private final static String FLASH_MODE_AUTO = "auto";
        private final static String FLASH_MODE_TORCH = "torch";
        private final static String FLASH_MODE_OFF = "off";
        private final static String FLASH_MODE_ON = "on";

        public CCameraCleanLiveBoundaryInput(byte[] InputBufferGray, int Width, int Height, int SensorOffset, boolean IsTorchActive, boolean isAutoCaptureEnabled, String activeFlashMode, double brightnessFromCamera, DocSelectorType docSelectorType)
        {
            mInputBufferGray = InputBufferGray;
            mWidth = Width;
            mHeight = Height;
            mSenserOffset = SensorOffset;
            mIsTorchActive = IsTorchActive;
            mIsAutoCaptureEnabled = isAutoCaptureEnabled;
            mActiveFlashMode = activeFlashMode;
            mBrightnessFromCamera = brightnessFromCamera;
            mDocSelectorType = docSelectorType;
            mFrameNumber = 0;
            // equals is called on the flash mode only when auto-capture is enabled, so a null mode
            // throws NullPointerException only in that case.
            mAnalyzeCaptureConditions = isAutoCaptureEnabled ? (mActiveFlashMode.equals(FLASH_MODE_AUTO) || mActiveFlashMode.equals(FLASH_MODE_TORCH)) : false;
            mLivePreviewContainsDoc = false;
        }
		
		/**
		 * Same as the constructor above, but the frame number is kept and copied to the output's
		 * mFrames.
		 */
		public CCameraCleanLiveBoundaryInput(byte[] InputBufferGray, int Width, int Height, int SensorOffset, boolean IsTorchActive, boolean isAutoCaptureEnabled, String activeFlashMode, double brightnessFromCamera, DocSelectorType docSelectorType, int frameNumber)
        {
            mInputBufferGray = InputBufferGray;
            mWidth = Width;
            mHeight = Height;
            mSenserOffset = SensorOffset;
            mIsTorchActive = IsTorchActive;
            mIsAutoCaptureEnabled = isAutoCaptureEnabled;
            mActiveFlashMode = activeFlashMode;
            mBrightnessFromCamera = brightnessFromCamera;
            mDocSelectorType = docSelectorType;
            mFrameNumber = frameNumber;
            mAnalyzeCaptureConditions = isAutoCaptureEnabled ? (mActiveFlashMode.equals(FLASH_MODE_AUTO) || mActiveFlashMode.equals(FLASH_MODE_TORCH)) : false;
            mLivePreviewContainsDoc = false;
        }
	}
	
	public static class CCameraCleanLiveBoundaryOutput {
		public CCornersInfo mCornersInfo;
        public CCornersInfo mOriginalCornersInfo;
		public boolean mIsLowContrast;
		public boolean mIsBoundaryUpdated;
		public LiveBoundaryHint mLiveBoundaryHint;
		public LiveBoundaryTorchHint mLiveBoundaryTorchHint;
        /**
         * Starts at 1 and is recomputed only for a ReadyForCapture frame that has a shown-corner
         * history.
         */
        public int mOutCropConfidence;
        public int mFrames;
        public int mBoundaryConfidence;
        public int mBoundaryDisplayThreshold;
        public int mBoundaryCaptureThreshold;
		public long mTimeTaken;

        public CCameraCleanLiveBoundaryOutput(){
            mCornersInfo = new CCornersInfo();
            mOriginalCornersInfo = new CCornersInfo();
            mIsLowContrast = false;
            mIsBoundaryUpdated = false;
            mLiveBoundaryHint = LiveBoundaryHint.kLiveBoundaryHintNone;
            mLiveBoundaryTorchHint = LiveBoundaryTorchHint.kLiveBoundaryTorchHintTorchOff;
            mOutCropConfidence = 1;
            mFrames = 0;
            mBoundaryConfidence = 0;
            mBoundaryDisplayThreshold = 0;
            mBoundaryCaptureThreshold = 0;
			mTimeTaken = 0;
        }
	}

  /**
   * A hard reset, plus clearing the business-card classification; with mNumInputFrames at 0, the
   * next frame is detected without a classification hint.
   */
  public void resetLiveBoundary() {
    resetLiveBoundary(HARD_RESET);
    mDocClassification = DocClassification.kDocClassificationEnd;
    mDocClassificationConfidence = 0;
    mNumInputFrames = 0;
  }

  /**
   * A soft reset is counted only if a torch frame was buffered, so repeated resets during torch
   * analysis eventually skip that analysis in RestoreToDefaults.
   */
  private void resetLiveBoundary(boolean softReset) {
    if (softReset) {
      if (mImageBufferTorchOff != null || mImageBufferTorchOn != null) {
        ++mSoftResetCount;
      }
    } else {
      mSoftResetCount = 0;
    }
    RestoreToDefaults();
  }
	
	/**
	 * A limit below 0.20, or NaN, becomes 0.20 because of the negated comparison; for example, 0.1
	 * becomes 0.2 while 0.3 is kept.
	 */
	public CameraCleanLiveEdgeDetectionAndroidShim(double cornerToleranceLimit)
	{
		mCornerToleranceLimit = !(cornerToleranceLimit >= 0.20) ? 0.20 : cornerToleranceLimit;
		mLiveBoundaryTimeKeeperInterval = 250;
		mLiveBoundaryUpdateInterval = 750;
		mLiveBoundaryHintUpdateInterval = 1000;
		mLiveBoundaryCaptureEnableInterval = 1500;
    mDocClassification = DocClassification.kDocClassificationEnd;
    mDocClassificationConfidence = 0;
    mNumInputFrames = 0;
    mAllCornersInfo = new ArrayList<CCornersInfo>();
    mDisplayedCornersInfo = new ArrayList<CCornersInfo>();
    mNumInvalidations = 0;
    mEnableBetaFeatures = false;
    mInCropConfidence = new CameraCleanUtils.CropConfidence();
		mTimeTakenInGetLiveCorners = 0;
		mTimeThresholdToResetBoundaryConfidenceHigh = 0.7;
		mTimeThresholdToResetBoundaryConfidenceLow = 0.3;
		// Fields are reset before the timer is scheduled, so its first tick sees the default
		// counters and flags.
		resetLiveBoundary(HARD_RESET);
		mLiveBoundaryTimeKeeper = new Timer();
		// The task runs on the Timer's own thread, first with no delay and then every 250 ms.
		mLiveBoundaryTimeKeeper.scheduleAtFixedRate(new TimerTask() {
			
			@Override
			public void run() {
				LiveBoundaryTimeKeeperFunction();
			}
		}, 0, mLiveBoundaryTimeKeeperInterval);
	}
	
	/**
	 * After cancel, no more ticks occur, so update, hint and capture flags are no longer raised; a
	 * cancelled Timer cannot be scheduled again.
	 */
	public void cleanup()
	{
		mLiveBoundaryTimeKeeper.cancel();
	}
	
	/**
	 * The value is divided by 250 with integer division, so 900 gives a 3-tick period; a value
	 * below 250 gives a period of 0, and the modulo in the timer then throws ArithmeticException.
	 */
	public void setDisplayedBoundaryUpdateInterval(long newInterval)
	{
		mLiveBoundaryUpdateInterval = newInterval;
	}
	
	public void setLiveBoundaryHintUpdateInterval(long newInterval)
	{
		mLiveBoundaryHintUpdateInterval = newInterval;
	}
	
	public void setLiveBoundaryCaptureEnableInterval(long newInterval)
	{
		mLiveBoundaryCaptureEnableInterval = newInterval;
	}
	
	/**
	 * Unlike the constructor, no lower limit of 0.20 is applied here.
	 */
	public void setCornerToleranceLimit(double in)
	{
		mCornerToleranceLimit = in;
	}
	
	/**
	 * RestoreToDefaults sets this back to 1, and AdjustBoundaryConfidenceThresholds can lower it
	 * after slow frames.
	 */
	public void setBoundaryConfidenceThreshold(int in)
	{
		mBoundaryConfidenceForDisplayThreshold = in;
	}

  public void resetCropConfidenceParams() {
    mAllCornersInfo.clear();
    mDisplayedCornersInfo.clear();
    mNumInvalidations = 0;
  }

  /**
   * A null value makes getLiveCornersGray fall back to a default CropConfidence.
   */
  public void setCropConfidenceThresholds(final CameraCleanUtils.CropConfidence inCropConfidence) {
    mInCropConfidence = inCropConfidence;
  }

  public void setEnableBetaFeatures(boolean newFlag) {
    mEnableBetaFeatures = newFlag;
  }

  /**
   * Runs the heuristic edge detector on one frame and stores the corners in the output; it returns
   * false only when the detector gives no corner array and previewStable is false.
   */
  private boolean GetBoundariesInLivePreview(CCameraCleanLiveBoundaryInput liveBoundsInput,
      CCameraCleanLiveBoundaryOutput liveBoundsOutput, boolean previewStable) {
		long start = System.currentTimeMillis();

    if (mPrevSensorOffset != liveBoundsInput.mSenserOffset) {
      MagicCleanLog.d(LOG_TAG, "sensor offset changed from " + mPrevSensorOffset + " to " + liveBoundsInput.mSenserOffset);
    }

    final BDWorkflow bdWorkflow = new BDWorkflow();
    bdWorkflow.mCaptureType = BDWorkflow.CaptureType.kCaptureTypeLive;
    bdWorkflow.mWorkflow = BDWorkflow.Workflow.kWorkflowHeuristics;

    Bitmap imgBitmap = CameraCleanUtils.getRGBABitmapFromYUVBuffer(liveBoundsInput.mInputBufferGray, liveBoundsInput.mWidth, liveBoundsInput.mHeight);
		final EdgeDetectionInput bdInput = new EdgeDetectionInput(imgBitmap);
    bdInput.mBDWorkflow = bdWorkflow;
    bdInput.mIsLowContrast = mIsLowContrastBD;
    // The previous classification is withheld every 3rd frame, or every 6th for business cards;
    // for example, a business card at frame 4 passes BusinessCard, while frame 6 passes End.
    bdInput.mDocClassification = (((mDocClassification == DocClassification.kDocClassificationBusinessCard) ?
        (mNumInputFrames % 6 == 0) : (mNumInputFrames % 3 == 0))?DocClassification.kDocClassificationEnd:mDocClassification);
    bdInput.mDocSelectorType = liveBoundsInput.mDocSelectorType;
		final EdgeDetectionOutput bdOutput = new EdgeDetectionOutput();
    CameraCleanAndroidShim bdShim = new CameraCleanAndroidShim();
    bdShim.GetCorners(bdInput, bdOutput);

    // The detector's input bitmaps are recycled right after GetCorners, because only the corner
    // results are used.
    bdInput.recycleBitmaps();

    final CCornersInfo boundsInWorkingSpaceForLivePreview;
    // A null array means no detection, while an empty array gives default corners that still count
    // as a success.
    if (bdOutput.mCCornersInfoVec != null) {
      if (bdOutput.mCCornersInfoVec.length > 0) {
        boundsInWorkingSpaceForLivePreview = new CCornersInfo(bdOutput.mCCornersInfoVec[0].mCornersType,
            bdOutput.mCCornersInfoVec[0].getPointsRef(),
            bdOutput.mCCornersInfoVec[0].mIsGoodForDisplay);
      } else {
        boundsInWorkingSpaceForLivePreview = new CCornersInfo();
      }

      if (liveBoundsInput.mDocSelectorType == DocSelectorType.kDocSelectorTypeBook
          && bdOutput.mCCornersInfoVec.length > 1) {
        // Book mode takes corners 1 and 2 from the second detector result. This is done only
        // when mCCornersInfoVec holds at least two entries.
        boundsInWorkingSpaceForLivePreview.getPointsRef()[1] = bdOutput.mCCornersInfoVec[1].getPointsRef()[1];
        boundsInWorkingSpaceForLivePreview.getPointsRef()[2] = bdOutput.mCCornersInfoVec[1].getPointsRef()[2];
      }
    } else {
      boundsInWorkingSpaceForLivePreview = null;
    }

    // Stored so that the next frame's detector input carries this frame's low-contrast result.
    mIsLowContrastBD = liveBoundsOutput.mIsLowContrast = bdOutput.mIsLowContrast;
    // Confidence grows only when two frames in a row are classified as business cards; any other
    // pair decays it. For example, BusinessCard then BusinessCard adds 1, and a following Document
    // decays it.
    if (mDocClassification != bdOutput.mDocClassification ||
        bdOutput.mDocClassification != DocClassification.kDocClassificationBusinessCard) {
      if (mDocClassificationConfidence > 0) {
        AdjustDocClassificationConfidence();
      }
    } else if (bdOutput.mDocClassification == DocClassification.kDocClassificationBusinessCard) {
      ++mDocClassificationConfidence;
    }
    mDocClassification = bdOutput.mDocClassification;
		MagicCleanLog.d(LOG_TAG, "getLiveCornersGray_GetBoundariesInLivePreview: " + (System.currentTimeMillis() - start));

		boolean status;
    if (boundsInWorkingSpaceForLivePreview != null) {
      liveBoundsOutput.mCornersInfo = boundsInWorkingSpaceForLivePreview;
			status = true;
    } else {
      // previewStable is the torch-settling flag, so while the torch is starting a missed
      // detection keeps the previous corners and still succeeds.
      if (previewStable) {
        liveBoundsOutput.mCornersInfo = mPrevCorners;
        status = true;
      } else {
        status = false;
      }
    }
		return status;
	}
	
	private boolean IsAmbientLightDarkerThan(CCameraCleanLiveBoundaryInput liveBoundsInput, double threshold)
	{
		// The comparison includes the threshold, so a brightness of exactly 5.0 counts as dark.
		return (liveBoundsInput.mBrightnessFromCamera <= threshold);
	}
	
	private boolean IsLowLight() {
    // Low light means that the most recent frame, and any run before it, was dark.
    return (mLowBrightnessFrameCount != 0);
  }
	
	/**
	 * Decides low light only after more than 3 ticks of torch-off frames. With capture not yet
	 * enabled, 5 dark frames in a row are needed: after 3 it returns and waits, and at 5 it
	 * suggests TorchOn and marks the step done. With capture enabled, 2 are enough, and the step
	 * is marked done even without a hint.
	 */
	private void AnalyzeLowLight(CCameraCleanLiveBoundaryInput liveBoundsInput, CCameraCleanLiveBoundaryOutput liveBoundsOutput)
	{
		mLowBrightnessFrameCount = IsAmbientLightDarkerThan(liveBoundsInput, 5.0) ? mLowBrightnessFrameCount + 1 : 0;
		if( mLiveBoundaryTimeKeeperCounter - mTorchOffFramesCount > 3)
		{
			if(mLowBrightnessFrameCount >= (mLiveBoundaryCaptureEnabled ? 2 : 5))
			{
        liveBoundsOutput.mLiveBoundaryTorchHint = LiveBoundaryTorchHint.kLiveBoundaryTorchHintTorchOn;
			}
			else if(!mLiveBoundaryCaptureEnabled)
			{
				return;
			}
			mLowLightAnalyzed = true;
			// Marking hard shadows as done here also means AnalyzeHardShadows is skipped after a
			// low-light decision.
			mHardShadowsAnalyzed = true;
		}
	}
	
	/**
	 * Buffers the newest torch-on frame on each call, and compares only after both frames exist
	 * and more than 3 ticks have passed since the first torch-on frame, letting exposure settle.
	 */
	private void AnalyzeGlare(CCameraCleanLiveBoundaryInput liveBoundsInput, CCameraCleanLiveBoundaryOutput liveBoundsOutput)
	{
		mImageBufferTorchOn = liveBoundsInput.mInputBufferGray.clone();
		mImageTorchOnWidth = liveBoundsInput.mWidth;
		mImageTorchOnHeight = liveBoundsInput.mHeight;
		mCornersTorchOn = liveBoundsOutput.mCornersInfo.getClonedPoints();
		if( mTorchOnFramesCount == 0 )
		{
			mTorchOnFramesCount = mLiveBoundaryTimeKeeperCounter;
		}

		if( mImageBufferTorchOff != null && mCornersTorchOff != null && mImageTorchOffWidth != 0 && mImageTorchOffHeight != 0
			&& mImageBufferTorchOn != null && mCornersTorchOn != null && mImageTorchOnWidth != 0 && mImageTorchOnHeight != 0)
		{
			if( mLiveBoundaryTimeKeeperCounter - mTorchOnFramesCount > 3)
			{
				Bitmap imageTorchOffBitmap = CameraCleanUtils.getRGBABitmapFromYUVBuffer(mImageBufferTorchOff, mImageTorchOffWidth, mImageTorchOffHeight);
				// The frame is shrunk to about 76800 pixels before the native check; the original
				// is recycled only when a separate scaled bitmap came back.
				Bitmap scaledTorchOffBitmap = getScaledBitmap(imageTorchOffBitmap, imageTorchOffBitmap.getWidth(), imageTorchOffBitmap.getHeight());
				if (scaledTorchOffBitmap != imageTorchOffBitmap && scaledTorchOffBitmap != null) {
					imageTorchOffBitmap.recycle();
					imageTorchOffBitmap = scaledTorchOffBitmap;
				}
				Bitmap imageTorchOnBitmap = CameraCleanUtils.getRGBABitmapFromYUVBuffer(mImageBufferTorchOn, mImageTorchOnWidth, mImageTorchOnHeight);
				Bitmap scaledTorchOnBitmap = getScaledBitmap(imageTorchOnBitmap, imageTorchOnBitmap.getWidth(), imageTorchOnBitmap.getHeight());
				if (scaledTorchOnBitmap != imageTorchOnBitmap && scaledTorchOnBitmap != null) {
					imageTorchOnBitmap.recycle();
					imageTorchOnBitmap = scaledTorchOnBitmap;
				}
				boolean hasGlare = imageHasGlareAfterTorch(imageTorchOffBitmap, mCornersTorchOff, imageTorchOnBitmap, mCornersTorchOn);
				imageTorchOffBitmap.recycle();
				imageTorchOnBitmap.recycle();
				if (hasGlare) {
                    liveBoundsOutput.mLiveBoundaryTorchHint = LiveBoundaryTorchHint.kLiveBoundaryTorchHintTorchOff;
                }
                // Glare, low light and shadows are all marked done after a comparison, whether
                // glare was found or not.
                mGlareAnalyzed = true;
                mLowLightAnalyzed = true;
				mHardShadowsAnalyzed = true;
			}
		}
	}
	
	/**
	 * The shadow check runs only before capture is enabled and only with a buffered torch-off
	 * frame; once capture is enabled, both steps are marked done without checking.
	 */
	private void AnalyzeHardShadows(CCameraCleanLiveBoundaryInput liveBoundsInput, CCameraCleanLiveBoundaryOutput liveBoundsOutput)
	{
		if( !mLiveBoundaryCaptureEnabled )
		{
			if( mImageBufferTorchOff != null && mCornersTorchOff != null && mImageTorchOffWidth != 0 && mImageTorchOffHeight != 0 )
			{
				Bitmap imageTorchOffBitmap = CameraCleanUtils.getRGBABitmapFromYUVBuffer(mImageBufferTorchOff, mImageTorchOffWidth, mImageTorchOffHeight);
				Bitmap scaledTorchOffBitmap = getScaledBitmap(imageTorchOffBitmap, imageTorchOffBitmap.getWidth(), imageTorchOffBitmap.getHeight());
				if (scaledTorchOffBitmap != imageTorchOffBitmap && scaledTorchOffBitmap != null) {
					imageTorchOffBitmap.recycle();
					imageTorchOffBitmap = scaledTorchOffBitmap;
				}
				boolean hasDarkShadow = imageHasDarkShadow(imageTorchOffBitmap, mCornersTorchOff);
				imageTorchOffBitmap.recycle();
			  if (hasDarkShadow) {
          liveBoundsOutput.mLiveBoundaryTorchHint = LiveBoundaryTorchHint.kLiveBoundaryTorchHintTorchOn;
          // A dark shadow already calls for the torch, so the low-light step is also treated as
          // settled.
          mLowLightAnalyzed = true;
        }
        mHardShadowsAnalyzed = true;
			}
		}
		else
		{
			mLowLightAnalyzed = true;
			mHardShadowsAnalyzed = true;
		}
	}
	
	/**
	 * Steps through capture-condition analysis, one frame at a time. Torch-off frames drive the
	 * low-light and shadow checks, and torch-on frames drive the glare check. Once all three flags
	 * are set, capture is triggered.
	 */
	private void AnalyzeCaptureExperienceParams(CCameraCleanLiveBoundaryInput liveBoundsInput, CCameraCleanLiveBoundaryOutput liveBoundsOutput)
	{
		if( !mCaptureConditionsAnalyzed ) 
		{
			// When analysis was not requested for this frame, conditions count as analyzed at once
			// and capture is triggered below.
			if( !liveBoundsInput.mAnalyzeCaptureConditions ) {
        mCaptureConditionsAnalyzed = true;
        return;
      }
			if( !liveBoundsInput.mIsTorchActive )
			{
				mImageBufferTorchOff = liveBoundsInput.mInputBufferGray.clone();
				mImageTorchOffWidth = liveBoundsInput.mWidth;
				mImageTorchOffHeight = liveBoundsInput.mHeight;
				mCornersTorchOff = liveBoundsOutput.mCornersInfo.getClonedPoints();
				if( mTorchOffFramesCount == 0 )
				{
					mTorchOffFramesCount = mLiveBoundaryTimeKeeperCounter;
				}
				if( !mLowLightAnalyzed )
				{
					AnalyzeLowLight(liveBoundsInput, liveBoundsOutput);
				}
				if( !mHardShadowsAnalyzed && !IsLowLight() )
				{
					if( mLiveBoundaryTimeKeeperCounter - mTorchOffFramesCount > 3 )
					{
						AnalyzeHardShadows(liveBoundsInput, liveBoundsOutput);
					}
				}
				if(mLowLightAnalyzed && mHardShadowsAnalyzed)
				{			
					// The output's torch hint is seeded from the previous frame, so a TorchOn
					// given earlier keeps this wait running. If torch-on frames never arrive,
					// glare is treated as analyzed after 8 ticks.
					if (liveBoundsOutput.mLiveBoundaryTorchHint == LiveBoundaryTorchHint.kLiveBoundaryTorchHintTorchOn)
					{
						if( mGlareAnalysisTimeoutCounter == 0 )
						{
							mGlareAnalysisTimeoutCounter = mLiveBoundaryTimeKeeperCounter;
						}
						else if( mLiveBoundaryTimeKeeperCounter - mGlareAnalysisTimeoutCounter >= 8 ) // no glare assumed after 8 timer ticks (~2s)
						{
							mGlareAnalyzed = true;
						}
					}
					else
					{
						mGlareAnalyzed = true;
					}
				}
			}
			else if( !mGlareAnalyzed )
			{
				AnalyzeGlare(liveBoundsInput, liveBoundsOutput);
			}
			
			mCaptureConditionsAnalyzed = mLowLightAnalyzed && mHardShadowsAnalyzed && mGlareAnalyzed;
		}
		// Setting the trigger lets CanSetReadyForCaptureHint succeed on a later hint update.
		if (mCaptureConditionsAnalyzed) {
			mLiveBoundaryTriggerCapture = true;
		}
	}
	
	/**
	 * With the defaults, boundary updates are allowed every 3 ticks (750 ms) and hint updates
	 * every 4 ticks (1000 ms). While confidence is strictly above the display threshold, capture
	 * is enabled on every 6th such tick, and triggered on every 10th ((1500 + 1000) / 250).
	 */
	private void LiveBoundaryTimeKeeperFunction()
	{
		++mLiveBoundaryTimeKeeperCounter;
		if(mLiveBoundaryTimeKeeperCounter % (mLiveBoundaryUpdateInterval / mLiveBoundaryTimeKeeperInterval) == 0)
		{
			mLiveBoundaryUpdateEnabled = true;
		}

		if(mLiveBoundaryTimeKeeperCounter % (mLiveBoundaryHintUpdateInterval / mLiveBoundaryTimeKeeperInterval) == 0)
		{
			mLiveBoundaryHintUpdateEnabled = true;
		}

		if (mBoundaryConfidence > mBoundaryConfidenceForDisplayThreshold) {
			++mLiveBoundaryCaptureEnableCounter;
			if(mLiveBoundaryCaptureEnableCounter % (mLiveBoundaryCaptureEnableInterval / mLiveBoundaryTimeKeeperInterval) == 0) {
				mLiveBoundaryCaptureEnabled = true;
			}
			if(mLiveBoundaryCaptureEnableCounter % ((mLiveBoundaryCaptureEnableInterval + 1000) / mLiveBoundaryTimeKeeperInterval) == 0) {
				mLiveBoundaryTriggerCapture = true;
			}
		}
	}

	/**
	 * Zeroes confidence when an update tick is open and the last call took longer than the high
	 * time limit; otherwise confidence above 5 is halved and lower values drop by one, for example
	 * 12, 6, 3, 2, 1, 0.
	 */
	private void AdjustCurrentBoundaryConfidence()
	{
		if (mLiveBoundaryUpdateEnabled && mTimeTakenInGetLiveCorners > mTimeThresholdToResetBoundaryConfidenceHigh) {
			mBoundaryConfidence = 0;
		} else {
			if (mBoundaryConfidence > 5) {
				mBoundaryConfidence >>= 1;
			} else if (mBoundaryConfidence > 0) {
				--mBoundaryConfidence;
			}
		}
	}

	/**
	 * Chooses 1/3 after a call slower than the high limit and 2/4 after one slower than the low
	 * limit, and leaves the thresholds unchanged for faster calls. Both are replaced only when a
	 * current threshold exceeds its new value; for example, display 5 and capture 3 become 2 and
	 * 4.
	 */
	private void AdjustBoundaryConfidenceThresholds() {
		int newBoundaryConfidenceForDisplayThreshold = mBoundaryConfidenceForDisplayThreshold;
		int newBoundaryConfidenceForCaptureThreshold = mBoundaryConfidenceForCaptureThreshold;
		if (mTimeTakenInGetLiveCorners > mTimeThresholdToResetBoundaryConfidenceHigh) {
			newBoundaryConfidenceForDisplayThreshold = 1;
			newBoundaryConfidenceForCaptureThreshold = 3;
		}
		else if (mTimeTakenInGetLiveCorners > mTimeThresholdToResetBoundaryConfidenceLow){
			newBoundaryConfidenceForDisplayThreshold = 2;
			newBoundaryConfidenceForCaptureThreshold = 4;
		} else {
			return;
		}

		MagicCleanLog.d(LOG_TAG, "getLiveCornersGray_AdjustBoundaryConfidenceThresholds: " + mTimeTakenInGetLiveCorners);

		if (mBoundaryConfidenceForDisplayThreshold <= newBoundaryConfidenceForDisplayThreshold &&
				mBoundaryConfidenceForCaptureThreshold <= newBoundaryConfidenceForCaptureThreshold) {
			return;
		}

		mBoundaryConfidenceForDisplayThreshold = newBoundaryConfidenceForDisplayThreshold;
		mBoundaryConfidenceForCaptureThreshold = newBoundaryConfidenceForCaptureThreshold;
	}

  /**
   * Values above 7 are halved and smaller ones drop by one, for example 10, 5, 4; zero stays zero.
   */
  public void AdjustDocClassificationConfidence() {
	  if (mDocClassificationConfidence > 7) {
		  mDocClassificationConfidence >>= 1;
		} else if (mDocClassificationConfidence > 0) {
			--mDocClassificationConfidence;
		}
  }

	private boolean IgnoreBoundaryChangesDueToTorchOn(CCameraCleanLiveBoundaryInput liveBoundsInput) {
    // Corner changes are ignored while the torch is on and either no torch-on frame is buffered
    // yet or at most 3 ticks have passed since the first one.
    return (liveBoundsInput.mIsTorchActive && (mTorchOnFramesCount == 0 || mLiveBoundaryTimeKeeperCounter - mTorchOnFramesCount <= 3));
  }
	
	/**
	 * Every one of the 8 coordinates must differ by no more than the tolerance. If that fails and
	 * ignoreSuccess is set, the previous corners are substituted and accepted. Otherwise it
	 * returns false, the caller skips the display steps, and the new corners stay in the output,
	 * becoming the next frame's previous corners.
	 */
	private boolean AreCurrentCornersWithinTolerance(CCameraCleanLiveBoundaryOutput liveBoundsOutput, double tolerance, boolean ignoreSuccess)
	{
		boolean withinTolerance = false;
		final PointF [] newCornersRef = liveBoundsOutput.mCornersInfo.getPointsRef();
		final PointF [] prevCornersRef = mPrevCorners.getPointsRef();
		if( Math.abs(newCornersRef[0].x - prevCornersRef[0].x) <= tolerance &&
			Math.abs(newCornersRef[0].y - prevCornersRef[0].y) <= tolerance &&
			Math.abs(newCornersRef[1].x - prevCornersRef[1].x) <= tolerance &&
			Math.abs(newCornersRef[1].y - prevCornersRef[1].y) <= tolerance &&
			Math.abs(newCornersRef[2].x - prevCornersRef[2].x) <= tolerance &&
			Math.abs(newCornersRef[2].y - prevCornersRef[2].y) <= tolerance &&
			Math.abs(newCornersRef[3].x - prevCornersRef[3].x) <= tolerance &&
			Math.abs(newCornersRef[3].y - prevCornersRef[3].y) <= tolerance )
		{
		  withinTolerance = true;
		}
		else if( ignoreSuccess )
		{
			liveBoundsOutput.mCornersInfo = mPrevCorners;
			withinTolerance = true;
		}
		
		return withinTolerance;
	}

  /**
   * Glare and hard shadows start as analyzed, so after a reset only low light is still pending
   * unless 2 or more soft resets have occurred.
   */
  private void RestoreToDefaults() {
    mPrevCorners = new CCornersInfo();
    mPrevLiveBoundaryHint = LiveBoundaryHint.kLiveBoundaryHintLookingForDocument;
  	mPrevLiveBoundaryTorchHint = LiveBoundaryTorchHint.kLiveBoundaryTorchHintTorchOff;
  	mPrevDetectionResult = false;
  	mBoundaryConfidence = 0;
		mBoundaryConfidenceForDisplayThreshold = 1;
		mBoundaryConfidenceForCaptureThreshold = 3;
		mIsLowContrastBD = false;
		mNumInputFramesBD = 0;

  	// Restarting the tick count also restarts every tick-based wait and period, since they are all
  	// measured from this counter.
  	mLiveBoundaryTimeKeeperCounter = 0;
  	mLiveBoundaryCaptureEnableCounter = 0;
		mLiveBoundaryUpdateEnabled = true;
		mLiveBoundaryHintUpdateEnabled = true;
		mLiveBoundaryCaptureEnabled = false;
		mLiveBoundaryTriggerCapture = false;

		// After two or more soft resets the capture conditions count as analyzed
    mCaptureConditionsAnalyzed = mSoftResetCount >= 2;
    mLowLightAnalyzed = mSoftResetCount >= 2;
  	mGlareAnalyzed = true;
  	mHardShadowsAnalyzed = true;
  	
  	// Torch buffers are dropped so that a new comparison needs fresh torch-off and torch-on
  	// frames.
  	mImageBufferTorchOff = null;
  	mImageTorchOffWidth = 0;
  	mImageTorchOffHeight = 0;
  	mCornersTorchOff = null;
  	
  	mImageBufferTorchOn = null;
  	mImageTorchOnWidth = 0;
  	mImageTorchOnHeight = 0;
  	mCornersTorchOn = null;
  	
  	mTorchOnFramesCount = 0;
  	mTorchOffFramesCount = 0;
  	mGlareAnalysisTimeoutCounter = 0;
		mLowBrightnessFrameCount = 0;
		mStableBoundaryConfidence = 0;
		mLastStableCornerInfo = new CCornersInfo();
  }

	/**
	 * Processes one frame. The output is first filled with the previous frame's corners and hints,
	 * so any path that changes nothing hands those back. It returns whether confidence reaches the
	 * display threshold.
	 */
	public synchronized boolean
	getLiveCornersGray(CCameraCleanLiveBoundaryInput liveBoundsInput, CCameraCleanLiveBoundaryOutput liveBoundsOutput)
	{
	  long start = System.currentTimeMillis();

		liveBoundsOutput.mCornersInfo = mPrevCorners;
		liveBoundsOutput.mLiveBoundaryHint = mPrevLiveBoundaryHint;
		liveBoundsOutput.mLiveBoundaryTorchHint = mPrevLiveBoundaryTorchHint;
		liveBoundsOutput.mIsLowContrast = mIsLowContrastBD;
		liveBoundsOutput.mFrames = liveBoundsInput.mFrameNumber;
		boolean ignoreCornerChangesDueToTorchOn = false;

		boolean currentDetectionResult = false;
		boolean frameInvalid = false;

		if (liveBoundsInput.mDocSelectorType == DocSelectorType.kDocSelectorTypeBook) {
		  // Book mode lowers the slow-call limit to 0.5 seconds, which makes confidence resets and
		  // threshold changes happen sooner.
		  mTimeThresholdToResetBoundaryConfidenceHigh = 0.5;
    }
		
		if( liveBoundsInput.mInputBufferGray != null) {
      ignoreCornerChangesDueToTorchOn = IgnoreBoundaryChangesDueToTorchOn(liveBoundsInput);
      currentDetectionResult = GetBoundariesInLivePreview(liveBoundsInput, liveBoundsOutput, ignoreCornerChangesDueToTorchOn);
      if (currentDetectionResult) {
        mBoundaryConfidence++;
        if (AreCurrentCornersWithinTolerance(liveBoundsOutput, mCornerToleranceLimit, ignoreCornerChangesDueToTorchOn)) {
          // Capture analysis, hint updates and boundary updates run only when the corners are
          // within tolerance and confidence has reached the display threshold.
          if (mBoundaryConfidence >= mBoundaryConfidenceForDisplayThreshold) {
            AnalyzeCaptureExperienceParams(liveBoundsInput, liveBoundsOutput);
            if (mLiveBoundaryHintUpdateEnabled) {
              SetAppropriateHint(liveBoundsOutput);
              mLiveBoundaryHintUpdateEnabled = false;
            }

            // Keeps the detected corners before the stable-corner substitution below can replace
            // mCornersInfo.
            liveBoundsOutput.mOriginalCornersInfo = liveBoundsOutput.mCornersInfo;
            if (mLiveBoundaryUpdateEnabled) {
              mLiveBoundaryUpdateEnabled = false;
              // On an update tick after a fast enough call, if a stable set exists and the new
              // corners differ from it by more than 0.10, the stable set is shown instead, and the
              // update flag stays raised so that the next frame may update again.
              if (mTimeTakenInGetLiveCorners < mTimeThresholdToResetBoundaryConfidenceHigh) {
                if (mStableBoundaryConfidence > 0 &&
                    !WithinTolerance(mLastStableCornerInfo, liveBoundsOutput.mCornersInfo, 0.10)) {
                    liveBoundsOutput.mCornersInfo = mLastStableCornerInfo;
                    mLiveBoundaryUpdateEnabled = true;
                }
                mStableBoundaryConfidence = 0;
              }
              liveBoundsOutput.mIsBoundaryUpdated = true;
            } else {
              // Between update ticks, stability is tracked against the last stable set, which is
              // replaced once its count falls to zero. The output keeps the previous corners, so
              // the shown boundary changes only on update ticks.
              if (mTimeTakenInGetLiveCorners < mTimeThresholdToResetBoundaryConfidenceHigh) {
                if (WithinTolerance(mLastStableCornerInfo, liveBoundsOutput.mCornersInfo, 0.1)) {
                  mStableBoundaryConfidence++;
                  mLastStableCornerInfo = liveBoundsOutput.mCornersInfo;
                } else {
                  --mStableBoundaryConfidence;
                  if (mStableBoundaryConfidence <= 0) {
                    mStableBoundaryConfidence = 0;
                    mLastStableCornerInfo = liveBoundsOutput.mCornersInfo;
                  }
                }
              }
              liveBoundsOutput.mIsBoundaryUpdated = false;
              liveBoundsOutput.mCornersInfo = mPrevCorners;
            }
          }
        }
      } else {
        // A failed detection only decays confidence; the frame counts as invalid only once
        // confidence reaches 0.
        AdjustCurrentBoundaryConfidence();
        if (mBoundaryConfidence == 0) {
          frameInvalid = true;
        }
      }
    } else {
      // A null buffer is handled like a failed detection.
      AdjustCurrentBoundaryConfidence();
      if (mBoundaryConfidence == 0) {
        frameInvalid = true;
      }
		}

    boolean previousDetectionResult = mPrevDetectionResult;
    // On an update tick, an invalid frame clears the hints and soft-resets the state; otherwise
    // the previously shown corners and hints are kept.
    if (frameInvalid) {
      if (mLiveBoundaryUpdateEnabled) {
        liveBoundsOutput.mLiveBoundaryHint = LiveBoundaryHint.kLiveBoundaryHintNone;
        liveBoundsOutput.mLiveBoundaryTorchHint = LiveBoundaryTorchHint.kLiveBoundaryTorchHintTorchOff;
		resetLiveBoundary(SOFT_RESET);
      } else {
        liveBoundsOutput.mCornersInfo = mPrevCorners;
        liveBoundsOutput.mLiveBoundaryHint = mPrevLiveBoundaryHint;
        liveBoundsOutput.mLiveBoundaryTorchHint = mPrevLiveBoundaryTorchHint;
      }
    }

    // The result comes from confidence, not from this frame's detection, so a miss can still
    // report true; for example, confidence 4 with threshold 1 decays to 3 and still passes.
    currentDetectionResult = mBoundaryConfidence >= mBoundaryConfidenceForDisplayThreshold;
		if (currentDetectionResult) {
			if (liveBoundsOutput.mIsBoundaryUpdated) {
				mDisplayedCornersInfo.add(liveBoundsOutput.mCornersInfo);
			}
			mAllCornersInfo.add(liveBoundsOutput.mCornersInfo);
		}

		// Each change from detected to not detected counts as an invalidation, which
		// CalculateCropConfidence compares with its limit.
		if (previousDetectionResult && !currentDetectionResult) {
			++mNumInvalidations;
		}
		if (!currentDetectionResult) {
      liveBoundsOutput.mLiveBoundaryHint = LiveBoundaryHint.kLiveBoundaryHintLookingForDocument;
      liveBoundsOutput.mLiveBoundaryTorchHint = LiveBoundaryTorchHint.kLiveBoundaryTorchHintTorchOff;
		}

		mPrevCorners = liveBoundsOutput.mCornersInfo;
		mPrevSensorOffset = liveBoundsInput.mSenserOffset;
		mPrevDetectionResult = currentDetectionResult;
		mPrevLiveBoundaryHint = liveBoundsOutput.mLiveBoundaryHint;
		mPrevLiveBoundaryTorchHint = liveBoundsOutput.mLiveBoundaryTorchHint;
		++mNumInputFramesBD;
		++mNumInputFrames;
		// The low-contrast detector mode is dropped once more frames than the capture threshold
		// pass without detection.
		if (!currentDetectionResult &&
        (mNumInputFramesBD > mBoundaryConfidenceForCaptureThreshold)) {
		  mIsLowContrastBD = false;
		  mNumInputFramesBD = 0;
    }


    // Crop confidence is computed only for a ReadyForCapture frame, first from the shown corners
    // and then, if that gives 0, from all accepted corners.
    if (mDisplayedCornersInfo.size() > 0 && currentDetectionResult &&
        liveBoundsOutput.mLiveBoundaryHint == LiveBoundaryHint.kLiveBoundaryHintReadyForCapture) {
      CameraCleanUtils.CropConfidence _cropConfidence = mInCropConfidence;
			if (_cropConfidence == null) {
        _cropConfidence = new CameraCleanUtils.CropConfidence();
      }

      liveBoundsOutput.mOutCropConfidence = CalculateCropConfidence(mDisplayedCornersInfo,
          _cropConfidence.mNumInvalidations, _cropConfidence.mLastStableFrames, _cropConfidence.mLastStableFrames, _cropConfidence.mCornersAreCloseThreshold);
      if (liveBoundsOutput.mOutCropConfidence == 0) {
        liveBoundsOutput.mOutCropConfidence = CalculateCropConfidence(mAllCornersInfo,
            _cropConfidence.mNumInvalidations, _cropConfidence.mLastStableFrames, _cropConfidence.mLastStableFrames, _cropConfidence.mCornersAreCloseThreshold);
      }
    }

		// Stored in seconds for the next frame's confidence and threshold checks; for example, 450
		// ms gives 0.45, which is above the 0.3 low limit.
		mTimeTakenInGetLiveCorners = (double)(System.currentTimeMillis() - start) / 1000.0f;

		// The count is zero here only when it was just reset above, and then threshold adjustment
		// is skipped for this frame.
		if (mNumInputFramesBD > 0) {
			AdjustBoundaryConfidenceThresholds();
		}

	  // Reported in milliseconds, unlike the stored duration in seconds.
	  liveBoundsOutput.mTimeTaken = System.currentTimeMillis() - start;
		liveBoundsOutput.mBoundaryConfidence = mBoundaryConfidence;
		liveBoundsOutput.mBoundaryDisplayThreshold = mBoundaryConfidenceForDisplayThreshold;
		liveBoundsOutput.mBoundaryCaptureThreshold = mBoundaryConfidenceForCaptureThreshold;

		return currentDetectionResult;
	}//getLiveCornersGray - End

  /**
   * HoldForCapture needs confidence at the capture threshold and capture enabled, while
   * ReadyForCapture also needs conditions analyzed and the trigger set. For example, confidence 3
   * with capture enabled but no trigger gives Hold, and neither case gives None.
   */
  private void SetAppropriateHint(CCameraCleanLiveBoundaryOutput liveBoundsOutput)
  {
	boolean hintSet = CanSetHoldForCaptureHint(liveBoundsOutput);
	if (hintSet) {
		liveBoundsOutput.mLiveBoundaryHint = LiveBoundaryHint.kLiveBoundaryHintHoldForCapture;
	}
	if (hintSet && CanSetReadyForCaptureHint(liveBoundsOutput)) {
		liveBoundsOutput.mLiveBoundaryHint = LiveBoundaryHint.kLiveBoundaryHintReadyForCapture;
		hintSet = true;
	}
	if (!hintSet) {
		liveBoundsOutput.mLiveBoundaryHint = LiveBoundaryHint.kLiveBoundaryHintNone;
	}
  }

  private boolean CanSetReadyForCaptureHint(CCameraCleanLiveBoundaryOutput liveBoundsOutput) {
	return (mBoundaryConfidence >= mBoundaryConfidenceForCaptureThreshold) &&
			mLiveBoundaryCaptureEnabled && (mCaptureConditionsAnalyzed && mLiveBoundaryTriggerCapture);
  }

	private boolean CanSetHoldForCaptureHint(CCameraCleanLiveBoundaryOutput liveBoundsOutput) {
  	return ((mBoundaryConfidence >= mBoundaryConfidenceForCaptureThreshold) ? mLiveBoundaryCaptureEnabled : false);
	}

	/**
	 * Runs document-type detection on the frame and sets mLivePreviewContainsDoc only when the
	 * result is a document; the converted bitmap is recycled after detection.
	 */
	private void LivePreviewContainsDocument(CCameraCleanLiveBoundaryInput liveBoundsInput)
	{
		long start = System.currentTimeMillis();
		liveBoundsInput.mLivePreviewContainsDoc = false;
		CameraCleanDocDetectionAndroidShim docDetectionShim = new CameraCleanDocDetectionAndroidShim();
		Bitmap inputImageBitmap = CameraCleanUtils.getRGBABitmapFromYUVBuffer(liveBoundsInput.mInputBufferGray, liveBoundsInput.mWidth, liveBoundsInput.mHeight);
		CameraCleanDocDetectionInput docDetectionInput = new CameraCleanDocDetectionInput(inputImageBitmap);
		docDetectionInput.mIsLiveCaptureCase = true;
		CameraCleanDocDetectionOutput docDetectionOutput = docDetectionShim.DetectDocType(docDetectionInput);
		inputImageBitmap.recycle();
		if (docDetectionOutput != null && docDetectionOutput.mDocType == DetectedDocType.kDetectedDocTypeDocument) {
			liveBoundsInput.mLivePreviewContainsDoc = true;
		}
		MagicCleanLog.d(LOG_TAG, "getLiveCornersGray_LivePreviewContainsDocument: " + (System.currentTimeMillis() - start));
	}

  /**
   * Same 8-coordinate comparison as AreCurrentCornersWithinTolerance, but between any two corner
   * sets and without substitution.
   */
  private boolean WithinTolerance(CCornersInfo leftCorners, CCornersInfo rightCorners, double tolerance) {
	return Math.abs(leftCorners.getPointsRef()[0].x - rightCorners.getPointsRef()[0].x) <= tolerance &&
		Math.abs(leftCorners.getPointsRef()[0].y - rightCorners.getPointsRef()[0].y) <= tolerance &&
		Math.abs(leftCorners.getPointsRef()[1].x - rightCorners.getPointsRef()[1].x) <= tolerance &&
		Math.abs(leftCorners.getPointsRef()[1].y - rightCorners.getPointsRef()[1].y) <= tolerance &&
		Math.abs(leftCorners.getPointsRef()[2].x - rightCorners.getPointsRef()[2].x) <= tolerance &&
		Math.abs(leftCorners.getPointsRef()[2].y - rightCorners.getPointsRef()[2].y) <= tolerance &&
		Math.abs(leftCorners.getPointsRef()[3].x - rightCorners.getPointsRef()[3].x) <= tolerance &&
		Math.abs(leftCorners.getPointsRef()[3].y - rightCorners.getPointsRef()[3].y) <= tolerance;
  }

  /**
   * Returns 0 at once if there were too many invalidations or the newest quad lies on a frame
   * edge. Otherwise it walks backward from the newest entry, comparing each with the newest. It
   * returns 1 early when an unbroken run of matches equals the required share of the rounded-up
   * count; if not, it returns 1 when the overall share of matches reaches the stable percentage.
   */
  private int CalculateCropConfidence(final ArrayList<CCornersInfo> cornersArray,
      final int maxInvalidations, final double lastStableframes,
      final double stableThreshold, final double cornersAreCloseThreshold) {
    boolean checkForConditions = (mNumInvalidations >= maxInvalidations);
    if (!checkForConditions) {
      PointF[] lastPoints = cornersArray.get(cornersArray.size() - 1).getPointsRef();
      if (CheckIfQuadHasDummyEdge(lastPoints)) {
        checkForConditions = true;
      }
    }

    int cropConfidence = 0;

    int arraySize = cornersArray.size();
    int endValue = arraySize;

    // an odd frame count is rounded up to even
    if ((arraySize % 2) > 0) {
      endValue = arraySize + 1;
    }

    int numStableFrames = 0;
    int numUnstableFrames = 0;
    final int startValue = endValue;
    if (checkForConditions == false) {
      for (int index = arraySize - 1; index >= 0; --index) {
        // all frames checked so far are stable and enough of them were found
        if (numStableFrames == startValue - endValue) {
          // This is an exact equality; for example, 5 entries round up to 6, and 50% gives 3.0, so
          // three matches in a row before any miss return 1. A share that gives a non-integer
          // product never triggers this early exit.
          if (numStableFrames == startValue * (lastStableframes / 100.0f)) {
            checkForConditions = true;
            cropConfidence = 1;
            break;
          }
        }

        // The newest entry is compared with itself first, so the stable count is at least 1 and
        // the final ratio never divides by zero.
        if (WithinTolerance(cornersArray.get(arraySize - 1), cornersArray.get(index),
            cornersAreCloseThreshold/100.0f)) {
          ++numStableFrames;
        } else {
          ++numUnstableFrames;
        }
        --endValue;
      }
    }

    return checkForConditions ? cropConfidence : ((double)numStableFrames / (double) (numStableFrames + numUnstableFrames)) >= (stableThreshold/100.0f) ?
        1 : 0;
  }

  /**
   * The pairs tested are points 0–1 on y = 0, 1–2 on x = 1, 2–3 on y = 1 and 3–0 on x = 0, each
   * within kEpsilon.
   */
  private boolean CheckIfQuadHasDummyEdge(final PointF[] points) {
    //check if the corners are having 0 width/height for a side.
    return Math.abs(points[0].y - 0.0f) <= kEpsilon && Math.abs(points[1].y - 0.0f) <= kEpsilon ||
        Math.abs(points[1].x - 1.0f) <= kEpsilon && Math.abs(points[2].x - 1.0f) <= kEpsilon ||
        Math.abs(points[2].y - 1.0f) <= kEpsilon && Math.abs(points[3].y - 1.0f) <= kEpsilon ||
        Math.abs(points[3].x - 0.0f) <= kEpsilon && Math.abs(points[0].x - 0.0f) <= kEpsilon;
  }


  /**
   * The scale factor is floor(sqrt(w*h / 76800)), limited to 1..255. For example, 1920x1080 gives
   * floor(5.196) = 5 and 384x216, and 640x480 gives 2 and 320x240. Images at or below the target
   * keep their size, which is why callers check for the same instance. Filtering is off, so no
   * bilinear smoothing is applied.
   */
  private Bitmap getScaledBitmap(Bitmap inputImageBitmap, int inputImageWidth, int inputImageHeight) {
    // target pixel count of 320x240
    final double targetPixelCount = 76800.0;
    final double speedScaler = Math.floor(Math.sqrt((inputImageWidth * inputImageHeight)/targetPixelCount));

    final double speedTuneConstant = (speedScaler < 1.0 ? 1.0 : (speedScaler > 255.0) ? 255.0 : speedScaler);
    inputImageWidth = inputImageWidth/(int)speedTuneConstant;
    inputImageHeight = inputImageHeight/(int)speedTuneConstant;
    boolean filter = false;
    return android.graphics.Bitmap.createScaledBitmap(
                inputImageBitmap, inputImageWidth,
                inputImageHeight, filter);
  }
}//CameraCleanLiveEdgeDetectionAndroidShim - End
