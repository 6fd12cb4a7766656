/*
 * Holds the per-shot state of one still-image capture on top of CaptureRecord, and acts on it at
 * capture time. populateCaptureRecord first lets the base class fill in its data. It then reads
 * settings, feature values and the auto-enhance queue into the flags that drive RAW, watermarking,
 * backup-image saving, auto-enhance and software flash. It also writes analytics values into
 * mMetaData. onCaptureStarted and onCaptureCompleted decide, from mPlayShutter, mInstanceType and
 * mShotType, when playCaptureSound runs. populateExtendedInfo adds focus metadata and, in two
 * modes, a lens imaging model to mMcfAuxData.
 */
package com.motorola.camera.fsm.camera.record;

import android.graphics.PointF;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.params.MeteringRectangle;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Size;

import com.motorola.camera.AppFeatures;
import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraKpi;
import com.motorola.camera.Notifier;
import com.motorola.camera.ShotType;
import com.motorola.camera.capturedmediadata.CapturedImageMediaData;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.mcf.Mcf;
import com.motorola.camera.mcf.McfAuxiliaryData;
import com.motorola.camera.mcf.McfImagingModelAuxData;
import com.motorola.camera.provider.photos.AutoEnhanceManager;
import com.motorola.camera.saving.CaptureHolder;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.ui.SettingSoundPlayer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class ImageCaptureRecord
    extends CaptureRecord
{
    public enum AuxiliaryImage
    {
        DEPTH_RENDER_ORIGINAL
    }

    /* set true when the file format is raw */
    public boolean mRaw;

    public boolean mUltraWideFront;

    public int mMsCount;

    // MCF auxiliary data
    public McfAuxiliaryData mMcfAuxData = new McfAuxiliaryData();

    // Instance Type for MCF capture
    public Mcf.InstanceType mInstanceType = Mcf.InstanceType.UNUSED;

    // MCF Shot Slot for this capture job
    public Mcf.ShotSlot mShotSlot;

    // MCF snapshot type
    public CapturedImageMediaData.SnapType mSnapType;

    // MCF scene mode
    public Mcf.SceneMode mSceneMode;

    public boolean mIsFlash;

    // The background service that processes this capture runs in the app's own process.
    public boolean mIsBgProcessInForeground;

    /* set true to play the shutter sound */
    public boolean mPlayShutter = true;

    public boolean mSegmentation;

    public boolean mMcfCapture;

    // Set when watermark signature / timestamp is enabled
    public boolean mNeedWatermarkSign;
    public boolean mNeedWatermarkTs;

    public boolean mPostViewRequested;

    public boolean mSwJpegOnly;

    public boolean mIsBgProcessRequire;
    public boolean mShouldSaveExifJpegAsBackupImage;
    public boolean mShouldSavePostViewAsBackupImage;

    public boolean mCaptureCompletePending = false;

    // Capture holder of the EXIF capture
    public CaptureHolder mExifCaptureHolder = null;

    public boolean mSavingSwJpeg = false;
    public boolean mSavingSwJpegReqSent = false;

    public SequenceIdentifier mExifCaptureSeqId = null;
    public long mExifCaptureTimestamp = 0;

    public byte[] mSwJpegMakerNote = null;
    public byte[] mSwJpegAppX = null;
    /**
     * Holding the listener through a WeakReference means this record does not keep the listener
     * from being garbage collected.
     */
    public WeakReference mSetResultListener;

    public int mPriority = 0;

    // Captured image buffers
    public final ArrayList mCaptureHolders;

    // Auxiliary images of this capture
    public final HashMap mAuxImages;

    // Flag to indicate whether this is a slow shot picture
    public boolean mIsSlowShot;

    public boolean mIsFull;

    // Flag to indicate if Auto Enhance is enabled
    public boolean mIsAutoEnhance;

    // Flag to denote AdobeScan Mode
    public boolean mIsAdobeScan;

    // Flag to denote AdobeScan auto capture
    public boolean mIsAdobeScanAutoCapture;

    // Flag to denote StarTrail Mode
    public boolean mIsStarTrail;

    /**
     * The copy constructor copies this reference, so a record and its copy point to the same
     * array.
     */
    public int[] mRawHdrEvList = null;

    /**
     * Takes the no-argument base constructor; fields not assigned here keep their field
     * initializers or Java defaults, such as mRaw false and mPlayShutter true.
     */
    public ImageCaptureRecord()
    {
        mCaptureHolders = new ArrayList();
        mAuxImages = new HashMap();
        mIsSlowShot = false;
        mIsFull = false;
        mIsBgProcessRequire=false;
        mNeedWatermarkSign = false;
        mNeedWatermarkTs = false;
        mIsAutoEnhance=false;
        mIsAdobeScan=false;
        mIsStarTrail=false;
        mIsAdobeScanAutoCapture=false;
        mSwJpegOnly = false;
        mShouldSaveExifJpegAsBackupImage = false;
        mShouldSavePostViewAsBackupImage = false;
        mShotSlot = Mcf.ShotSlot.INVALID;
        mSnapType = CapturedImageMediaData.SnapType.UNKNOWN;
        mSceneMode = Mcf.SceneMode.NORMAL;
        mIsFlash = false;
        mPostViewRequested = false;
        mSwJpegOnly = false;
        mSavingSwJpeg = false;
        mSavingSwJpegReqSent = false;
        mShouldSaveExifJpegAsBackupImage = false;
        mShouldSavePostViewAsBackupImage = false;
        mExifCaptureHolder = null;
        mSwJpegMakerNote = null;
        mSwJpegAppX = null;
        mExifCaptureSeqId = null;
        mExifCaptureTimestamp=0;
        mPriority=0;
    }

    /**
     * mInstanceType stays UNUSED from its initializer, so the shutter-sound paths in
     * onCaptureStarted and onCaptureCompleted stay open until MCF code sets it.
     */
    public ImageCaptureRecord(int captureMode, boolean recordExtendedInfo,
                              Bundle shotBundle, ShotType shotType)
    {
        super(captureMode, recordExtendedInfo, shotBundle, shotType);
        mCaptureHolders = new ArrayList();
        mAuxImages = new HashMap();
        mIsSlowShot = false;
        mIsFull = false;
        mIsBgProcessRequire=false;
        mIsAutoEnhance=false;
        mIsAdobeScan=false;
        mIsAdobeScanAutoCapture =false;
        mNeedWatermarkSign = false;
        mNeedWatermarkTs = false;
        mShotSlot = Mcf.ShotSlot.INVALID;
        mSnapType = CapturedImageMediaData.SnapType.UNKNOWN;
        mSceneMode = Mcf.SceneMode.NORMAL;
        mIsFlash = false;
        mSwJpegOnly = false;
        mShouldSaveExifJpegAsBackupImage = false;
        mShouldSavePostViewAsBackupImage = false;
        mPostViewRequested = false;
        mSwJpegOnly = false;
        mShouldSaveExifJpegAsBackupImage = false;
        mShouldSavePostViewAsBackupImage = false;
        mSavingSwJpegReqSent = false;
        mSavingSwJpeg = false;
        mExifCaptureHolder = null;
        mSwJpegMakerNote = null;
        mSwJpegAppX = null;
        mExifCaptureSeqId = null;
        mExifCaptureTimestamp = 0;
        mPriority = 0;
    }

    /**
     * Copies most setting flags from other, but starts with empty holders and aux images, clears
     * the slow-shot and full flags, and resets the slot and snap type. Fields not named here, such
     * as mPostViewRequested, mIsAdobeScan and mPriority, take their initializer or default values
     * instead.
     */
    public ImageCaptureRecord(ImageCaptureRecord other)
    {
        super(other);

        mCaptureHolders = new ArrayList();

        mAuxImages = new HashMap();

        mPlayShutter = other.mPlayShutter;
        mIsSlowShot = false;
        mIsFull = false;
        mShotSlot = Mcf.ShotSlot.INVALID;
        mSnapType = CapturedImageMediaData.SnapType.UNKNOWN;
        // The auxiliary-data object is shared, not duplicated, so an imaging model set later
        // through either record lands on the same object.
        mMcfAuxData = other.mMcfAuxData;
        mInstanceType = other.mInstanceType;

        mRaw = other.mRaw;

        mUltraWideFront = other.mUltraWideFront;

        mMsCount = other.mMsCount;

        mSceneMode = other.mSceneMode;

        mIsFlash = other.mIsFlash;

        mSegmentation = other.mSegmentation;

        mIsBgProcessRequire = other.mIsBgProcessRequire;

        mNeedWatermarkSign = other.mNeedWatermarkSign;

        mNeedWatermarkTs = other.mNeedWatermarkTs;

        mSwJpegOnly = other.mSwJpegOnly;

        mShouldSaveExifJpegAsBackupImage =
            other.mShouldSaveExifJpegAsBackupImage;

        mShouldSavePostViewAsBackupImage =
            other.mShouldSavePostViewAsBackupImage;

        mIsAutoEnhance = other.mIsAutoEnhance;

        mIsAdobeScanAutoCapture = other.mIsAdobeScanAutoCapture;
        mIsStarTrail = other.mIsStarTrail;

        mRawHdrEvList = other.mRawHdrEvList;
    }

    /**
     * Plays the sound only for records that are not MCF instances; the shot type is not checked
     * here.
     */
    public final void onCaptureCompleted()
    {
        if (mPlayShutter && (mInstanceType == Mcf.InstanceType.UNUSED))
        {
            playCaptureSound();
        }
    }

    /**
     * At start, the sound plays only for MULTI shots, or for SINGLE shots when MCF is not
     * initialized but the current mode supports MCF; other non-MCF shots get their sound from
     * onCaptureCompleted.
     */
    public final void onCaptureStarted()
    {
        if (mPlayShutter && (mInstanceType == Mcf.InstanceType.UNUSED))
        {
            if ((mShotType == ShotType.MULTI) || ((mShotType == ShotType.SINGLE)
                    && !Mcf.isInitialized()
                    && SettingsHelper.isMcfSupportedMode(SettingsHelper.getCurrentMode())))
            {
                playCaptureSound();
            }
        }

        // SHUTTER_CB_TIME is the milliseconds since the previous interval start; for example, a
        // start at 1000 and a callback at 1350 give 350. It is skipped while the start is still 0.
        if (mElapsedIntervalStart > 0)
        {
            mMetaData.putLong("SHUTTER_CB_TIME",
                SystemClock.elapsedRealtime() - mElapsedIntervalStart);
        }

        // Resetting the start here makes later intervals measure from the shutter callback rather
        // than from the original start.
        mElapsedIntervalStart = SystemClock.elapsedRealtime();
    }

    /**
     * In slow-shot, pro-photo or QCFA non-MCF cases, only a MULTI shot gets a click, with no
     * SHUTTER notification and no KPI end. Every other case posts the notification, plays the
     * click and closes the shot-to-shot KPI.
     */
    public final void playCaptureSound()
    {
        if ((mIsSlowShot)||SettingsHelper.isProPhotoMode()||SettingsHelper.isNonMcfShotInQcfaMode(mShotBundle))
        {
            if (mShotType == ShotType.MULTI)
            {
                SettingSoundPlayer.play(null, SettingSoundPlayer.Sound.SHUTTER_CLICK);
            }
        }
        else
        {
            Notifier.sNotifier.postNotify(Notifier.TYPE.SHUTTER, null);

            SettingSoundPlayer.play(null, SettingSoundPlayer.Sound.SHUTTER_CLICK);

            CameraApp.sInstance.getCameraKpi()
                .endKpiRecord(CameraKpi.KPI.SHOT_TO_SHOT_UI_O);
        }
    }

    /**
     * The base call runs first so that the base-class state read below, such as mSettingValues,
     * mShotBundle and mSeqId, is filled in. mShotSlot must already be set, because isAiLLS is
     * called on it.
     */
    @Override
    public final void populateCaptureRecord(FsmContext fsm)
    {
        super.populateCaptureRecord(fsm);

        mMetaData.putBoolean("MOTION_PHOTOS_ALLOWED",
            SettingsHelper.isMotionPhotoEnabled(fsm.isCliDisplay()));

        mRaw = SettingsHelper.isFileFormatRaw();

        mUltraWideFront = (Integer)SettingsManager.get(SettingsManager.ULTRA_WIDE_FACING).mValue
            == CameraCharacteristics.LENS_FACING_FRONT;

        mSegmentation = SettingsHelper.isSegmentationMode();

        // Both watermark flags need their setting on, a non-MULTI shot, and a capture mode other
        // than 48.
        mNeedWatermarkSign = SettingsHelper.isWatermarkEnabled()
                    && (mShotType != ShotType.MULTI)
                    && (mCaptureMode != 48);
        mNeedWatermarkTs = SettingsHelper.isTimestampEnabled()
                                 && (mShotType != ShotType.MULTI)
                                 && (mCaptureMode != 48);

        // Check if the EXIF jpeg should be saved as backup image
        mShouldSaveExifJpegAsBackupImage =
                !(boolean)SettingsManager.get(SettingsManager.REPROC_ALLOW).mValue
                && (((Integer) AppFeatures.LazyLoader.INSTANCE.getValue(
                        AppFeatures.Feature.USE_POST_VIEW_AS_BACKUP, -1)) >= 0
                    || SettingsHelper.isPostProcSupported())
                && SettingsHelper.isMcfSupportedByCurrentMode();

        // Unlike the EXIF backup flag, this one ignores REPROC_ALLOW, so both flags can be true
        // together.
        mShouldSavePostViewAsBackupImage =
            ((Integer) AppFeatures.LazyLoader.INSTANCE.getValue(
                AppFeatures.Feature.USE_POST_VIEW_AS_BACKUP, -1)) >= 0
                && SettingsHelper.isMcfSupportedByCurrentMode();

        boolean isMeisheEffectsEnabled = SettingsHelper.isMeisheEffectsEnabled(fsm.isCliDisplay());

        boolean isPreferenceEnabled = SettingsHelper.isAutoEnhanceSupported() &&
                                      ((Integer) SettingsManager.get(SettingsManager.GOOGLE_AUTO_ENHANCE).mValue == 1);

        boolean isCurrentModePhoto = SettingsHelper.getCurrentMode() == 0;

        boolean isMultiShot = (mShotType == ShotType.MULTI);

        boolean isHighresPhotoEnabled =
                SettingsHelper.isHighResInPhotoModeEnabledForKnifeSwitchCase() ||
                SettingsHelper.isHighResInPhotoModeEnabledForSmoothSwitchCase();

        boolean isHybridShot = mShotSlot.isAiLLS();

        boolean isNativeHdrSupported = SettingsHelper.isAutoNVMode();

        // Auto-enhance needs all of these: mode 0, the preference on, no Meishe effects, a single
        // shot, no high-res photo, a slot other than AI LLS, and no auto NV mode.
        boolean isAutoEnhanceEnabled = (isCurrentModePhoto && isPreferenceEnabled && !isMeisheEffectsEnabled &&
                                        !isMultiShot && !isHighresPhotoEnabled && !isHybridShot && !isNativeHdrSupported);

        AutoEnhanceManager autoEnhanceManager = AutoEnhanceManager.LazyLoader.INSTANCE;

        // Too many images already waiting for background processing
        boolean hasLimitCrossedOfProcessing;
        // Both queue sizes are read under the processing set's lock; the total is compared against
        // BG_PROCESSING_LIMIT with >=, so reaching the limit already counts as crossed.
        synchronized (autoEnhanceManager.mSeqIdProcessingSet) {
            hasLimitCrossedOfProcessing = autoEnhanceManager.mSeqIdProcessingSet.size()
                    + AutoEnhanceManager.mWaitingCompletionSet.size() >= AutoEnhanceManager.BG_PROCESSING_LIMIT;
        }

        mIsAutoEnhance = isAutoEnhanceEnabled && !hasLimitCrossedOfProcessing;

        // Adding this sequence id to the processing set counts the capture against the limit for
        // later captures.
        if(mIsAutoEnhance) {
            int seqId = mSeqId.mSeqId;
            synchronized (autoEnhanceManager.mSeqIdProcessingSet) {
                autoEnhanceManager.mSeqIdProcessingSet.add(seqId);
            }
        }

        // Trace: not supported or not mode 0 gives -1. Preference on with the limit crossed gives
        // 1, even for an otherwise eligible shot, because the limit is checked first. Preference
        // on, under the limit and eligible gives -1. Preference on but blocked by another
        // condition gives 2. Preference off gives 0.
        int autoEnhanceState;
        int currentMode = SettingsHelper.getCurrentMode();
        boolean isPhotoMode = ( (currentMode == 0) ? true : false);
        if (!SettingsHelper.isAutoEnhanceSupported() || !isPhotoMode) {
            autoEnhanceState = -1;
        } else if(isPreferenceEnabled){
            if(hasLimitCrossedOfProcessing) {
                autoEnhanceState = 1;
            } else if(isAutoEnhanceEnabled) {
                autoEnhanceState = -1;
            } else {
                autoEnhanceState = 2;
            }
        } else {
            autoEnhanceState = 0;
        }
        mMetaData.putInt("ANALYTICS_AUTO_ENHANCE_STATE", autoEnhanceState);

        mIsAdobeScan = SettingsHelper.isAdobeScanMode();
        // The bundle flag is read only in Adobe Scan mode; Bundle.getBoolean returns false for a
        // missing key. Outside that mode the field keeps its earlier value.
        if(mIsAdobeScan) {
            mIsAdobeScanAutoCapture = mShotBundle.getBoolean("IS_ADOBE_AUTO_CAPTURE");
        }

        // The setting values are stored as strings; a non-numeric value makes Integer.parseInt
        // throw NumberFormatException.
        int flash = Integer.parseInt((String) mSettingValues.get(SettingsManager.FLASH.mName));
        int torch = Integer.parseInt((String) mSettingValues.get(SettingsManager.TORCH.mName));
        boolean isAutoFlashEnabled = Boolean.parseBoolean((String) mSettingValues.get(
                SettingsManager.AUTO_DISPLAY_FLASH_FIRE.mName));

        // Software flash fires when flash or torch is set to 2 and auto display flash fire is on
        mDidSwFlashFire = (torch == 2 || flash == 2) && isAutoFlashEnabled;
    }

    /**
     * The two blocks are independent: the focus metadata depends on mRecordExtendedInfo, and the
     * imaging model depends only on the current mode.
     */
    public final void populateExtendedInfo()
    {
        if (mRecordExtendedInfo)
        {
            MeteringRectangle[] roiRects =
                (MeteringRectangle[]) SettingsManager.get(SettingsManager.ROI).mValue;

            boolean caf = SettingsHelper.isCAFSupported();
            // A camera that reports at least one AF region counts as supporting focus areas.
            boolean focusAreas = ((Integer) SettingsManager.getCameraCharacteristic(
                CameraCharacteristics.CONTROL_MAX_REGIONS_AF)) > 0;
            PointF touchLocation = (PointF) mShotBundle.getParcelable("LOCATION");

            MeteringRectangle focusRect = null;

            // A touch rectangle is taken only when exactly one ROI exists; with none, several or a
            // null array, ROI_TOUCH_RECT is stored as null.
            if (roiRects != null && roiRects.length == 1)
            {
                focusRect = roiRects[0];
            }

            mMetaData.putBoolean("FOCUS_AREAS_SUPPORTED", focusAreas);
            mMetaData.putBoolean("CAF_SUPPORTED", caf);
            mMetaData.putParcelable("TOUCH_LOCATION", touchLocation);
            mMetaData.putParcelable("ROI_TOUCH_RECT",
                (focusRect == null)?null:focusRect.getRect());
            // TIMER_CHECKIN falls back to 0 when the bundle has no TIMER entry.
            mMetaData.putInt("TIMER_CHECKIN",
                mShotBundle.getInt("TIMER", 0));
        }

        // Only modes 6 and 18 attach an imaging model, and they do so whether or not extended info
        // is recorded.
        if ((SettingsHelper.isCurrentMode(6))
            || (SettingsHelper.isCurrentMode(18)))
        {
            Size previewSize = (Size) SettingsManager.get(SettingsManager.PICTURE_SIZE).mValue;

            float[] lensIntrinsicCalibration = (float[]) SettingsManager.getCameraCharacteristic(
                    CameraCharacteristics.LENS_INTRINSIC_CALIBRATION);

            float[] lensDistortion = (float[])SettingsManager.getCameraCharacteristic(
                    CameraCharacteristics.LENS_DISTORTION);

            // Android defines LENS_DISTORTION with five coefficients, so a missing value becomes
            // five zeros and the model always receives an array.
            if (lensDistortion == null)
            {
                // characteristic may be unavailable
                lensDistortion = new float[5];
            }

            // LENS_INTRINSIC_CALIBRATION also has five elements in Android, and is replaced with
            // zeros the same way.
            if (lensIntrinsicCalibration == null) {
                lensIntrinsicCalibration = new float[5];
            }

            // The picture-size setting, not a preview stream size, supplies the width and height
            // given to the model.
            McfImagingModelAuxData imagingModelAuxData = new McfImagingModelAuxData(lensIntrinsicCalibration,
                lensDistortion, previewSize.getWidth(), previewSize.getHeight());

            mMcfAuxData.setImagingModel(imagingModelAuxData);
        }
    }
}
