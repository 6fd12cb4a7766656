/*
 * Tracks each still capture from request to saved file, background job or review, pairing a camera
 * request, its capture result and the image buffers that arrive on separate callbacks. One shared
 * instance from LazyLoader holds records keyed by sequence identifier, per-record holder lists,
 * and early images keyed by sensor timestamp, mostly guarded by the class lock. addCaptureRecord
 * comes first; onCaptureStarted creates a holder; onCaptureCompleted and onImage fill it in either
 * order and call checkForProcessing, which moves it onto its record and may run processCapture.
 * processCapture saves, queues a background job or drives review, then removeCaptureRecord closes
 * images and drops the entries.
 */
package com.motorola.camera.saving;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.media.ImageWriter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.util.Log;
import android.util.Pair;
import android.util.Size;
import android.view.Surface;

import com.motorola.camera.CameraKpiRecorder;
import com.motorola.camera.AppFeatures;
import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraData;
import com.motorola.camera.CameraKpi;
import com.motorola.camera.FeaturesUtil;
import com.motorola.camera.IqConfigManager;
import com.motorola.camera.JsonConfig;
import com.motorola.camera.Notifier;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.ShotType;
import com.motorola.camera.Util;
import com.motorola.camera.capturedmediadata.CapturedImageMediaData;
import com.motorola.camera.device.CameraService;
import com.motorola.camera.fsm.camera.CameraRunnable;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.fsm.camera.modes.PhotoMode;
import com.motorola.camera.fsm.camera.record.ImageCaptureRecord;
import com.motorola.camera.fsm.camera.record.SequenceIdentifier;
import com.motorola.camera.fsm.camera.states.SingleShotStates;
import com.motorola.camera.fsm.camera.states.ReviewResultListener;
import com.motorola.camera.fsm.camera.states.modes.VideoStates;
import com.motorola.camera.fsm.camera.states.runnables.McfCaptureRequestRunnableSwJpegImageListener;
import com.motorola.camera.fsm.camera.states.runnables.McfCaptureRequestRunnableJpegImageListener;
import com.motorola.camera.fsm.camera.subfsms.MultiCameraStateMachine;
import com.motorola.camera.jms.BgJobManager;
import com.motorola.camera.jms.BgJobRunnable;
import com.motorola.camera.mcf.Mcf;
import com.motorola.camera.mcf.McfAuxiliaryData;
import com.motorola.camera.mcf.McfCustomKeyHelper;
import com.motorola.camera.mcf.McfDepthRender;
import com.motorola.camera.mcf.McfInstanceIdentifier;
import com.motorola.camera.mcf.McfParameters;
import com.motorola.camera.mcfmanagers.SceneModeManager;
import com.motorola.camera.mediacodec.MotionPhotosJpegDivert;
import com.motorola.camera.photometadata.PhotoMetadata;
import com.motorola.camera.settings.CameraType;
import com.motorola.camera.settings.CaptureIntent;
import com.motorola.camera.settings.CustomKeyHelper;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.ui.uicomponents.ToastUIComponent;
import com.motorola.camera.ui.widgets.gl.BooleanAttribute;
import com.motorola.camera.ui.widgets.gl.MotionPhotosComponent;
import com.motorola.camera.ui.widgets.gl.PostCaptureReview;
import com.motorola.camera.ui.widgets.gl.SurfaceTextureRenderer;
import com.motorola.camera.utility.ImageReaderWrapper;
import com.motorola.camera3.R;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;

import com.motorola.camera.shared.SystemProperty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ImageCaptureManager {
    /**
     * Time base for the minimum shutter interval in canDoNextCapture. addCaptureRecord stamps it
     * with SystemClock.elapsedRealtime() in milliseconds only for non-MCF captures or records
     * targeting a new MCF frame, so later frames of one MCF job do not restart the interval.
     */
    public static long mLastCaptureTimestamp = 0;
    /**
     * Holder that received a raw frame in the Qcfa branch of processOnImage; that branch stores it
     * here and returns without calling checkForProcessing.
     */
    public CaptureHolder mReprocCaptureHolder = null;
    /**
     * Sequence identifier to the holders that onCaptureStarted created and that still lack their
     * result or image. addCaptureRecord puts an empty list, checkForProcessing moves finished
     * holders out, and removeCaptureRecord deletes the entry. onImage scans the lists in insertion
     * order.
     */
    public final LinkedHashMap mCaptureHolderMap = new LinkedHashMap<>();
    /**
     * Pending records in insertion order. Its size is the queue count sent with every
     * CAPTURE_QUEUE notification and feeds canSaveSingleShot. getCaptureRecord throws
     * NoSuchElementException for absent keys.
     */
    public final LinkedHashMap mCaptureRecordMap = new LinkedHashMap<>();
    /**
     * Background shots whose processing CameraData has no URI yet are parked here by sequence
     * identifier instead of starting their job. processCapture writes it without taking the class
     * lock, which is why the map is wrapped as synchronized.
     */
    public final Map mPendingUriMediaData = Collections.synchronizedMap(new LinkedHashMap<>());
    /**
     * Images that onImage could not give to an exact holder, listed per sensor timestamp.
     * onCaptureStarted claims the first one for its timestamp, and pruneOldUnprocessedImages
     * closes lists older than its last cleanup.
     */
    public final HashMap mUnprocessedImages = new HashMap<>();
    /**
     * Listeners told about each holder that checkForProcessing attaches to a record. A non-null
     * Handler value means delivery is posted as a BgJobRunnable on that handler, and a null value
     * means a direct call. Weak keys drop a listener once nothing else references it.
     */
    public final WeakHashMap mCaptureListeners = new WeakHashMap<>();
    public final Handler mHandler;
    public final int mMaxConcurrentCapturesSystemProp;
    /**
     * Static fallback-capture override read from a system property in the constructor.
     * canDoNextCapture uses it as is when positive and otherwise derives a count from device
     * config.
     */
    public static int mMaxFallBackCapturesSystemProp;
    /**
     * ZSL holders keyed by sensor timestamp, capped at four entries; adding a fifth evicts the
     * oldest and closes its image.
     */
    public final ImageCaptureManager.BoundedCaptureMap mZslCaptureMap = new ImageCaptureManager.BoundedCaptureMap(0);
    /**
     * ZSL capture results keyed by sensor timestamp, also capped at four; onZslImage reads it to
     * give a frame its request and result.
     */
    public final ImageCaptureManager.BoundedCaptureMap mZslResultMap = new ImageCaptureManager.BoundedCaptureMap(1);
    /**
     * One ReprocWriterHolder per camera id; each setupReprocSurfaceWriter call replaces the entry
     * for its camera.
     */
    public final HashMap mReprocWriterMap = new HashMap<>(1);
    /**
     * Present while a Qcfa capture waits. In the software path its mLongPressed and mIsDragging
     * flags form a two-part handshake: onCaptureCompleted sets the first and processOnImage the
     * second, and whichever call finds the other flag already set sends QCFA_CAPTURE_RAW_COMPLETE.
     */
    public BooleanAttribute mQcfaCaptureListener = null;
    /**
     * Last answer from checkSaveQueueIsFull. While true, multi-shot counts stop advancing, records
     * skip their capture-started and capture-completed calls, and saveImage does not enqueue.
     */
    public boolean mIsSaveQueueFull = false;
    public static long sLastCleanup = 0;
    public ImageCaptureManager.AdobeScanCaptureListener mAdobeScanCaptureListener = null;
    /**
     * One-shot listener. onImage clears it and sends CAPTURE_COMPLETE to its runnable's state
     * machine after the next image, whether or not that image matched a holder.
     */
    public ImageReceivedListener mImageReceivedListener = null;
    /**
     * Weak set, so listeners drop out once unreachable; each is sent onSwJpegImageReceived when an
     * image lands on a software-JPEG-only holder.
     */
    public final Set mSwJpegImageReceivedListenerSet = Collections.newSetFromMap(new WeakHashMap());
    /**
     * When set, saveImage and startBackgroundJob cast it to MotionPhotosComponent and may hand
     * JPEGs to it instead of saving them directly.
     */
    public MotionPhotosJpegDivert mMotionPhotosDivert = null;
    /**
     * When set, processCapture casts it to PostCaptureReview and loads the thumbnail of a capture
     * awaiting review into it.
     */
    public ImageCaptureManager.ImageReviewListener mImageReviewListener = null;
    /**
     * Holds the result of the most recent canDoNextCapture call that reached the job-limit check.
     */
    public boolean mIsCanCapture = true;

    /**
     * Receives each image from an image reader and pairs it with a holder of the same camera. A
     * holder qualifies if its slot for this image is still empty and either its sequence id equals
     * the id derived from the image timestamp or its sensor timestamp equals the image's. The
     * method locks the class explicitly, like the static synchronized methods it calls.
     */
    public static void onImage(String cameraId, ImageReaderWrapper.ImageWrapper imageWrapper) {
        synchronized (ImageCaptureManager.class) {
            ImageCaptureManager instance = ImageCaptureManager.LazyLoader.INSTANCE;
            long timestamp = imageWrapper.mImage.getTimestamp();
            if (Util.KPI) {
                CameraApp.sInstance.getCameraKpi().endKpiRecord(CameraKpi.KPI.SHOT_TO_SHOT_JPEG_REQUEST);
                CameraApp.sInstance.getCameraKpi().startKpiRecord(CameraKpi.KPI.SHOT_TO_SHOT_APP_BG_JOB_PREPARE);
                if (!SettingsHelper.isMcfSupportedByCurrentMode()) {
                    CameraKpiRecorder cameraKpi = CameraApp.sInstance.getCameraKpi();
                    CameraKpi.KPI yuvCaptureKpi = CameraKpi.KPI.SHOT_TO_SHOT_YUV_CAPTURE;
                    if (cameraKpi.contains(yuvCaptureKpi)) {
                        CameraApp.sInstance.getCameraKpi().endKpiRecord(yuvCaptureKpi);
                    }
                }
            }
            // getCaptureSeqId returns -1 unless a record's EXIF capture timestamp equals this one.
            // In that case a holder matches by sequence id only if its own id is -1, so the
            // timestamp comparison decides.
            int seqId = getCaptureSeqId(timestamp).intValue();
            int fileFormat = ((Integer) SettingsManager.get(SettingsManager.FILE_FORMAT).mValue).intValue();
            // File format value 2 counts only in modes where isFileFormatSupportedByCurrentMode
            // holds; only then does a format-32 frame look for an empty raw slot.
            boolean rawFormatEnabled = SettingsHelper.isFileFormatSupportedByCurrentMode() && 2 == fileFormat;
            CaptureHolder fallbackHolder = null;
            CaptureHolder matchedHolder = null;
            searchHolders:
            for (List list : (Collection<List>) instance.mCaptureHolderMap.values()) {
                for (CaptureHolder candidate : (List<CaptureHolder>) list) {
                    boolean seqIdMatches = candidate.mSeqId.mSeqId == seqId;
                    boolean timestampMatches = candidate.mSensorTimestamp == timestamp;
                    if (!Objects.equals(candidate.mCameraId, cameraId) || (!seqIdMatches && !timestampMatches)) {
                        continue;
                    }
                    // With RAW saving enabled a RAW frame fills the raw slot, anything else the image slot
                    boolean needsImage = rawFormatEnabled && imageWrapper.getFormat() == 32
                            ? candidate.mRawImage == null
                            : candidate.mImage == null;
                    if (!needsImage) {
                        continue;
                    }
                    boolean swJpegOnly = candidate.mSwJpegOnly;
                    // An exact match needs both timestamp and sequence id for a software-JPEG-only
                    // holder and only the timestamp for any other, and ends the search at once. A
                    // holder agreeing on just one is kept as fallback, the last one seen winning.
                    // Example: a software-JPEG holder with the right timestamp but another
                    // sequence id becomes the fallback.
                    if ((swJpegOnly && timestampMatches && seqIdMatches) || (!swJpegOnly && timestampMatches)) {
                        matchedHolder = candidate;
                        break searchHolders;
                    } else if (timestampMatches || seqIdMatches) {
                        fallbackHolder = candidate;
                    }
                }
            }
            boolean usingFallback = matchedHolder == null && fallbackHolder != null;
            if (usingFallback) {
                // The fallback holder must not close this wrapper on release, since the same
                // wrapper may also be parked in mUnprocessedImages below; releaseImages then only
                // drops the holder's reference.
                fallbackHolder.mCanReleaseImage = false;
                matchedHolder = fallbackHolder;
            }
            if (matchedHolder != null) {
                processOnImage(matchedHolder, imageWrapper);
                notifyJpegOnlyImageReceiver(matchedHolder);
            }
            // Parks the image when nothing matched, and also when the match was a
            // software-JPEG-only fallback, so onCaptureStarted for the exact request can still
            // claim the same image.
            if (matchedHolder == null || (usingFallback && matchedHolder.mSwJpegOnly)) {
                List unprocessed = (List) instance.mUnprocessedImages.get(timestamp);
                if (unprocessed == null) {
                    unprocessed = new ArrayList(1);
                }
                unprocessed.add(imageWrapper);
                instance.mUnprocessedImages.put(timestamp, unprocessed);
            }
            ImageReceivedListener imageReceivedListener = instance.mImageReceivedListener;
            if (imageReceivedListener != null) {
                CameraRunnable cameraRunnable = imageReceivedListener.mRunnable;
                cameraRunnable.getClass();
                setImageReceivedListener(null);
                cameraRunnable.mFsmContext.sendTrigger(new Trigger(Trigger.Event.CAPTURE_COMPLETE));
            }
        }
    }

    /**
     * Runs on first access to LazyLoader.INSTANCE. It starts a dedicated HandlerThread whose
     * Handler later carries ImageWriter release callbacks, and reads both system properties,
     * overwriting the static fallback override.
     */
    public ImageCaptureManager() {
        HandlerThread handlerThread = new HandlerThread("ImageCaptureManager");
        handlerThread.start();
        this.mHandler = new Handler(handlerThread.getLooper());
        this.mMaxConcurrentCapturesSystemProp = SystemProperty.getInt(0, "com.motorola.camera.max_concurrent_captures");
        mMaxFallBackCapturesSystemProp = SystemProperty.getInt(0, "com.motorola.camera.max_fall_back_captures");
    }

    /**
     * Registers a capture under its sequence identifier and puts the empty holder list that
     * onCaptureStarted needs; callbacks for a request with no record are logged and ignored.
     * Single shots outside service mode, Qcfa capture and raw file format are also announced to
     * SaveImageService before processing. Every call sends the new queue size through Notifier.
     */
    public static synchronized void addCaptureRecord(ImageCaptureRecord imageCaptureRecord) {
        if (imageCaptureRecord.mSeqId.mFrameTarget == Mcf.FrameTarget.MCF_NEW_FRAME || !imageCaptureRecord.mMcfCapture) {
            mLastCaptureTimestamp = SystemClock.elapsedRealtime();
        }
        ImageCaptureManager instance = ImageCaptureManager.LazyLoader.INSTANCE;
        instance.mCaptureRecordMap.put(imageCaptureRecord.mSeqId, imageCaptureRecord);
        instance.mCaptureHolderMap.put(imageCaptureRecord.mSeqId, new ArrayList());
        if (imageCaptureRecord.mShotType == ShotType.SINGLE && !SettingsHelper.isServiceMode() && !SettingsHelper.isQcfaCaptureOngoing() && !SettingsHelper.isFileFormatRaw()) {
            SaveImageService.saveImageBeforeProcessing(imageCaptureRecord);
        }
        Notifier notifier = Notifier.sNotifier;
        Notifier.TYPE notifierType = Notifier.TYPE.CAPTURE_QUEUE;
        Integer queueSize = instance.mCaptureRecordMap.size();
        notifier.getClass();
        Notifier.sNotifier.notify(notifierType, queueSize);
    }

    /**
     * Admission check for the next shutter press. Video modes always pass, as does any mode
     * without app shutter control, or outside mode 35 and MCF modes. Otherwise capture is allowed
     * when distinct in-flight captures are fewer than the scene's job limit plus the fallback
     * allowance, and the minimum interval has passed or a timer is set. Example: limit 2, fallback
     * 1 and 3 captures gives 3 < 3, false.
     */
    public static synchronized boolean canDoNextCapture(FsmContext fsmContext, boolean notifyBlocked) {
        if (SettingsHelper.isAnyVideoMode()) {
            return true;
        }
        boolean shutterControlled = JsonConfig.mDeviceConfigHolder.mUseAppShutterControl
                && (SettingsHelper.isCurrentMode(35) || SettingsHelper.isMcfSupportedByCurrentMode());
        if (!shutterControlled) {
            return true;
        }
        // Counts pending records, foreground processing items and, in the same-process
        // configuration, background jobs; see getTotalCaptureCount.
        int totalCaptureCount = getTotalCaptureCount();
        SettingsHelper.getCurrentMode();
        Mcf.SceneMode currentScene = SceneModeManager.getCurrentScene();
        int maxAllowedJobs = SingleShotStates.getMaxAllowedJobs(fsmContext, currentScene);
        int fallBackCaptures = mMaxFallBackCapturesSystemProp;
        // A positive system property wins. Otherwise the allowance comes from device config only
        // when isFallBackAllowed holds: the high-res count in Qcfa mode, the filter count when the
        // effects check passes, the plain count in all other cases, and 0 when fallback is not
        // allowed.
        if (fallBackCaptures <= 0) {
            if (isFallBackAllowed(fsmContext)) {
                if (SettingsHelper.isQcfaMode()) {
                    fallBackCaptures = JsonConfig.mDeviceConfigHolder.mMaxFallBackHighResCount;
                } else if (SettingsHelper.isMeisheEffectsEnabled(false)) {
                    fallBackCaptures = JsonConfig.mDeviceConfigHolder.mMaxFallBackFilterCount;
                } else {
                    fallBackCaptures = JsonConfig.mDeviceConfigHolder.mMaxFallBackCount;
                }
            } else {
                fallBackCaptures = 0;
            }
        }
        boolean belowJobLimit = totalCaptureCount < maxAllowedJobs + fallBackCaptures;
        // Milliseconds since the last recorded capture. Example: minimum interval 300 and last
        // capture 120 ms ago, so the interval has not passed unless the timer setting is above 0.
        // With notifyBlocked, SHUTTER_BLOCKED_TIMEOUT is posted after max(10, 300 − 120 + 10) =
        // 190 ms, which is 10 ms after the interval ends.
        long elapsedRealtime = SystemClock.elapsedRealtime() - mLastCaptureTimestamp;
        long snapshotMinInterval = JsonConfig.getSnapshotMinInterval(currentScene.name());
        boolean intervalPassed = elapsedRealtime > snapshotMinInterval || ((Integer) SettingsManager.get(SettingsManager.TIMER).mValue).intValue() > 0;
        boolean canCapture = belowJobLimit & intervalPassed;
        if (elapsedRealtime < snapshotMinInterval && notifyBlocked) {
            Notifier notifier = Notifier.sNotifier;
            Notifier.TYPE notifierType = Notifier.TYPE.SHUTTER_BLOCKED_TIMEOUT;
            notifier.mHandler.postDelayed(() -> notifier.notify(notifierType, null), Math.max(10L, (snapshotMinInterval - elapsedRealtime) + 10L));
        }
        ImageCaptureManager.LazyLoader.INSTANCE.mIsCanCapture = canCapture;
        return canCapture;
    }

    /**
     * Estimates one picture as width × height × 3 / 4 bytes and passes that estimate to
     * SaveImageService.canSave, together with the pending record count plus 1, or plus 4 in photo
     * booth mode. Example: 4000 × 3000 gives 36,000,000 / 4 = 9,000,000. Only the record count is
     * read under the class lock.
     */
    public static boolean canSaveSingleShot(Object saveListener) {
        Size size = (Size) SettingsManager.get(SettingsManager.PICTURE_SIZE).mValue;
        int width = size.getWidth() * size.getHeight() * 3;
        int extraShots = SettingsHelper.isPhotoBoothMode() ? 4 : 1;
        int recordCount;
        synchronized (ImageCaptureManager.class) {
            recordCount = ImageCaptureManager.LazyLoader.INSTANCE.mCaptureRecordMap.size();
        }
        return SaveImageService.canSave(width / 4, recordCount + extraShots, saveListener);
    }

    /**
     * Called each time a holder gains a result or an image. It returns early unless the holder is
     * software-JPEG-only or has both request and result, and unless it has an image or raw-only
     * format is set. Past that point it moves the holder onto its record and may start processing.
     */
    public static synchronized void checkForProcessing(CaptureHolder captureHolder) {
        if (!(captureHolder.mSwJpegOnly || (captureHolder.mRequest != null && captureHolder.mResult != null))
                || (captureHolder.mImage == null && !SettingsHelper.isFileFormatRawOnly())) {
            return;
        }
        ImageCaptureRecord imageCaptureRecord;
        try {
            imageCaptureRecord = getCaptureRecord(captureHolder.mSeqId);
        } catch (NoSuchElementException unused) {
            Log.e("ImageCaptureManager", "checkForProcessing -> no record matching " + captureHolder.mSeqId);
            captureHolder.mCanReleaseImage = true;
            releaseImages(captureHolder);
            List holders = (List) ImageCaptureManager.LazyLoader.INSTANCE.mCaptureHolderMap.get(captureHolder.mSeqId);
            Objects.requireNonNull(holders);
            for (CaptureHolder otherHolder : (List<CaptureHolder>) holders) {
                captureHolder.mCanReleaseImage = true;
                releaseImages(otherHolder);
            }
            ImageCaptureManager.LazyLoader.INSTANCE.mCaptureHolderMap.remove(captureHolder.mSeqId);
            return;
        }
        // A raw record also waits for its raw frame, which processOnImage puts in mRawImage.
        if (imageCaptureRecord.mRaw && captureHolder.mRawImage == null) {
            return;
        }
        // For software-JPEG-only records without the backup flag, the holder is wrapped by
        // SoftJpegCaptureHolder.wrap before releaseImages runs on it. The wrap replaces it in the
        // pending list and becomes the record's EXIF source with maker note and app data, and
        // processing stops. With the backup flag the holder itself becomes the EXIF source and
        // continues.
        if (imageCaptureRecord.mSwJpegOnly) {
            if (!imageCaptureRecord.mShouldSaveExifJpegAsBackupImage) {
                CaptureHolder wrap = SoftJpegCaptureHolder.wrap(captureHolder);
                releaseImages(captureHolder);
                List list = (List) ImageCaptureManager.LazyLoader.INSTANCE.mCaptureHolderMap.get(captureHolder.mSeqId);
                if (list != null && list.remove(captureHolder)) {
                    list.add(wrap);
                }
                imageCaptureRecord.mExifCaptureHolder = wrap;
                wrap.mSwJpegMakerNote = imageCaptureRecord.mSwJpegMakerNote;
                wrap.mSwJpegAppX = imageCaptureRecord.mSwJpegAppX;
                return;
            }
            imageCaptureRecord.mExifCaptureHolder = captureHolder;
            captureHolder.mSwJpegMakerNote = imageCaptureRecord.mSwJpegMakerNote;
            captureHolder.mSwJpegAppX = imageCaptureRecord.mSwJpegAppX;
            imageCaptureRecord.mSavingSwJpeg = true;
            // When every holder on the record is software-JPEG-only, mSavingSwJpegReqSent is
            // cleared, so processCapture and saveImage treat this JPEG as a backup not yet sent.
            boolean hasRegularHolder = false;
            for (CaptureHolder recordHolder : (ArrayList<CaptureHolder>) imageCaptureRecord.mCaptureHolders) {
                if (!recordHolder.mSwJpegOnly) {
                    hasRegularHolder = true;
                    break;
                }
            }
            if (!hasRegularHolder) {
                imageCaptureRecord.mSavingSwJpegReqSent = false;
            }
        }
        ImageCaptureRecord targetRecord;
        // Multi-shot bursts give each processed frame its own record, copied from the root and
        // registered through addCaptureRecord, with an identifier built from the root id and
        // mMsCount. The count advances only while the save queue is not full; otherwise the copy
        // is marked mIsFull and uses the current count. Example: count 2 and a free queue gives 3,
        // and the frame's identifier is built from 3.
        if (ShotType.MULTI == imageCaptureRecord.mShotType) {
            targetRecord = new ImageCaptureRecord(imageCaptureRecord);
            if (!ImageCaptureManager.LazyLoader.INSTANCE.mIsSaveQueueFull) {
                imageCaptureRecord.mMsCount++;
            } else {
                targetRecord.mIsFull = true;
            }
            SequenceIdentifier newInstance = SequenceIdentifier.getNewInstance(imageCaptureRecord.mSeqId, imageCaptureRecord.mMsCount);
            targetRecord.mSeqId = newInstance;
            captureHolder.mSeqId = newInstance;
            addCaptureRecord(targetRecord);
        } else {
            targetRecord = imageCaptureRecord;
        }
        ImageCaptureManager instance = ImageCaptureManager.LazyLoader.INSTANCE;
        // The holder is still listed under the root identifier even for a multi-shot copy, so it
        // is looked up there; if it is missing, the maps disagree and a RuntimeException is
        // thrown.
        List pendingHolders = (List) instance.mCaptureHolderMap.get(imageCaptureRecord.mSeqId);
        Objects.requireNonNull(pendingHolders);
        int indexOf = pendingHolders.indexOf(captureHolder);
        if (indexOf == -1) {
            throw new RuntimeException("No CaptureHolder found in map for " + captureHolder);
        }
        pendingHolders.remove(indexOf);
        targetRecord.mCaptureHolders.add(captureHolder);
        // Listeners with a Handler receive the holder through a BgJobRunnable with code 15 posted
        // to that handler; a null Handler means onJpegImageReceived is called directly on this
        // thread.
        for (Map.Entry entry : (Set<Map.Entry>) instance.mCaptureListeners.entrySet()) {
            Handler handler = (Handler) entry.getValue();
            if (handler != null) {
                handler.post(new BgJobRunnable(15, entry, captureHolder));
            } else {
                ((McfCaptureRequestRunnableJpegImageListener) entry.getKey()).onJpegImageReceived(captureHolder.mSeqId);
            }
        }
        Mcf.ShotSlot shotSlot = targetRecord.mShotSlot;
        // Only records whose shot slot is INVALID are processed from here.
        if (shotSlot == Mcf.ShotSlot.INVALID) {
            processCapture(targetRecord, shotSlot);
        }
    }

    /**
     * Marks the save queue full at 7 or more queued saves, or when canSave rejects one item of the
     * given size, and caches the answer in mIsSaveQueueFull. Example: 6 queued and canSave true
     * gives false. The queue size is read under the queue's own lock.
     */
    public static boolean checkSaveQueueIsFull(int size) {
        boolean canSave = SaveImageService.canSave(size, 1, null);
        SaveImageService instance = SaveImageService.LazyLoader.INSTANCE;
        int queueSize;
        synchronized (instance.mSaveQueue) {
            queueSize = instance.mSaveQueue.size();
        }
        if (queueSize >= 7 || !canSave) {
            ImageCaptureManager.LazyLoader.INSTANCE.mIsSaveQueueFull = true;
        } else {
            ImageCaptureManager.LazyLoader.INSTANCE.mIsSaveQueueFull = false;
        }
        return ImageCaptureManager.LazyLoader.INSTANCE.mIsSaveQueueFull;
    }

    /**
     * Runs releaseImages on every buffered ZSL holder, then empties the ZSL capture map;
     * mZslResultMap is left unchanged.
     */
    public static synchronized void clearZslCaptureMap() {
        ImageCaptureManager instance = ImageCaptureManager.LazyLoader.INSTANCE;
        for (CaptureHolder captureHolder : (Collection<CaptureHolder>) instance.mZslCaptureMap.values()) {
            releaseImages(captureHolder);
        }
        instance.mZslCaptureMap.clear();
    }

    /**
     * Searches every pending holder list in insertion order and returns the first holder with an
     * equal identifier, or null.
     */
    public static synchronized CaptureHolder getCaptureHolderForSeqId(SequenceIdentifier sequenceIdentifier) {
        Iterator it = ImageCaptureManager.LazyLoader.INSTANCE.mCaptureHolderMap.values().iterator();
        while (it.hasNext()) {
            for (CaptureHolder captureHolder : (List<CaptureHolder>) it.next()) {
                if (Objects.equals(captureHolder.mSeqId, sequenceIdentifier)) {
                    return captureHolder;
                }
            }
        }
        return null;
    }

    /**
     * Throws instead of returning null; callers catch NoSuchElementException to detect records
     * that were already removed.
     */
    public static synchronized ImageCaptureRecord getCaptureRecord(SequenceIdentifier sequenceIdentifier) {
        ImageCaptureRecord imageCaptureRecord = (ImageCaptureRecord) ImageCaptureManager.LazyLoader.INSTANCE.mCaptureRecordMap.get(sequenceIdentifier);
        if (imageCaptureRecord == null) {
            throw new NoSuchElementException("ImageCaptureRecord not found for " + sequenceIdentifier);
        }
        return imageCaptureRecord;
    }

    /**
     * Maps a sensor timestamp to the sequence id of the first record whose EXIF capture timestamp
     * equals it, or -1 when none does. Only onCaptureStarted sets that timestamp, and only for
     * software-JPEG-only records.
     */
    public static synchronized Integer getCaptureSeqId(long timestamp) {
        Iterator it = ImageCaptureManager.LazyLoader.INSTANCE.mCaptureRecordMap.values().iterator();
        while (it.hasNext()) {
            ImageCaptureRecord imageCaptureRecord = (ImageCaptureRecord) it.next();
            if (imageCaptureRecord.mExifCaptureTimestamp == timestamp) {
                return imageCaptureRecord.mExifCaptureSeqId.mSeqId;
            }
        }
        return -1;
    }

    /**
     * Builds the JSON string sent with MCF capture results. The lux standard is always attempted.
     * For dual logical cameras whose aux physical result is present, the aux BPS gain and aux
     * linear gain are added when the Util hardware check passes. A JSONException is logged and
     * only that key is skipped.
     */
    public static String getExtraMetaForMcf(TotalCaptureResult totalCaptureResult, CameraType cameraType) {
        JSONObject extraMeta = new JSONObject();
        try {
            extraMeta.put(CustomKeyHelper.LUX_STANDARD_KEY.mName, IqConfigManager.getLuxStdForCaptureResult(totalCaptureResult, cameraType));
        } catch (JSONException e) {
            Log.e("ImageCaptureManager", "Failed to add extra metadata for mcf capture result, exception: " + e);
        }
        Float auxBpsGain = null;
        if (Util.isHardwareQCom() && SettingsHelper.isDualLogicalCamera()) {
            String auxPhysicalCameraId = SettingsHelper.getAuxPhysicalCameraId();
            if (auxPhysicalCameraId != null) {
                Map<String, TotalCaptureResult> physicalCameraTotalResults = totalCaptureResult.getPhysicalCameraTotalResults();
                if (!physicalCameraTotalResults.isEmpty()) {
                    CaptureResult auxResult = physicalCameraTotalResults.get(auxPhysicalCameraId);
                    if (auxResult != null) {
                        auxBpsGain = (Float) auxResult.get(McfCustomKeyHelper.QTI_SENSOR_BPS_GAIN_KEY);
                    }
                }
            }
        }
        if (auxBpsGain != null) {
            try {
                extraMeta.put(McfCustomKeyHelper.MOT_AUX_BPS_GAIN_KEY.getName(), auxBpsGain);
            } catch (JSONException e) {
                Log.e("ImageCaptureManager", "Failed to add Aux BPS Gain to extra meta, exception: " + e);
            }
        }
        float[] linearGain = null;
        if (SettingsHelper.isDualLogicalCamera()) {
            String auxPhysicalCameraId = SettingsHelper.getAuxPhysicalCameraId();
            if (auxPhysicalCameraId != null) {
                Map<String, TotalCaptureResult> physicalCameraTotalResults = totalCaptureResult.getPhysicalCameraTotalResults();
                if (!physicalCameraTotalResults.isEmpty()) {
                    CaptureResult auxResult = physicalCameraTotalResults.get(auxPhysicalCameraId);
                    if (auxResult != null && Util.isHardwareQCom()) {
                        linearGain = (float[]) auxResult.get(McfCustomKeyHelper.QCOM_AEC_LINEAR_GAIN_KEY);
                    }
                }
            }
        }
        // The linear gain is added only when it has exactly three values, kept as a JSON array in
        // the same order.
        if (linearGain != null && linearGain.length == 3) {
            try {
                JSONArray gainArray = new JSONArray();
                for (float gain : linearGain) {
                    gainArray.put(gain);
                }
                extraMeta.put(McfCustomKeyHelper.MOT_AUX_LINEAR_GAIN_KEY.getName(), gainArray);
            } catch (JSONException e) {
                Log.e("ImageCaptureManager", "Failed to add Aux Linear Gain to extra meta, exception: " + e);
            }
        }
        return extraMeta.toString();
    }

    /**
     * Collects every record identifier that shares this identifier's integer id, such as a root
     * and the multi-shot copies made in checkForProcessing.
     */
    public static synchronized ArrayList getSequenceListForRoot(SequenceIdentifier sequenceIdentifier) {
        ArrayList arrayList = new ArrayList();
        for (SequenceIdentifier candidate : (Set<SequenceIdentifier>) ImageCaptureManager.LazyLoader.INSTANCE.mCaptureRecordMap.keySet()) {
            if (candidate.mSeqId == sequenceIdentifier.mSeqId) {
                arrayList.add(candidate);
            }
        }
        return arrayList;
    }

    /**
     * Counts the distinct values in the union of pending records' root ids, the keys of
     * SaveImageService's foreground processing map and, with SUPPORT_BG_SERVICE_SAME_PROCESS, the
     * keys of the background job map. Each foreign map is copied under its own lock before
     * merging. Multi-shot copies share a root id, so a pending burst counts once.
     */
    public static synchronized int getTotalCaptureCount() {
        HashSet hashSet = new HashSet();
        for (SequenceIdentifier sequenceIdentifier : (Set<SequenceIdentifier>) ImageCaptureManager.LazyLoader.INSTANCE.mCaptureRecordMap.keySet()) {
            hashSet.add(sequenceIdentifier.mSeqId);
        }
        SaveImageService saveImageService = SaveImageService.LazyLoader.INSTANCE;
        HashSet foregroundIds;
        synchronized (saveImageService.mForegroundProcessingMediaDataMap) {
            foregroundIds = new HashSet(saveImageService.mForegroundProcessingMediaDataMap.keySet());
        }
        hashSet.addAll(foregroundIds);
        if (FeaturesUtil.SUPPORT_BG_SERVICE_SAME_PROCESS) {
            BgJobManager bgJobManager = BgJobManager.LazyLoader.INSTANCE;
            HashSet backgroundIds;
            synchronized (bgJobManager.mBgJobHolderMap) {
                backgroundIds = new HashSet(bgJobManager.mBgJobHolderMap.keySet());
            }
            hashSet.addAll(backgroundIds);
        }
        return hashSet.size();
    }

    /**
     * Fallback is allowed only in scenes that JsonConfig lists as fallback scenes, and only when
     * the last ISO is below the camera's threshold or the threshold is 0. For zoom blending, the
     * active physical camera's type picks the threshold. Example: threshold 800 and last ISO 640
     * allow it; at 900 they do not.
     */
    public static synchronized boolean isFallBackAllowed(FsmContext fsmContext) {
        CameraType currentCameraType = SettingsManager.getCurrentCameraType();
        if (currentCameraType == CameraType.ZOOM_BLENDING) {
            currentCameraType = SettingsManager.getCameraType(((MultiCameraStateMachine) fsmContext.getSubStateMachine(FsmContext.SubStateMachineType.MULTI_CAMERA)).activePhysicalCameraId);
        }
        float isoThreshold = JsonConfig.mDeviceConfigHolder.mFallBackISOThreshold[JsonConfig.getJsonIndex(currentCameraType)];
        return JsonConfig.isFallBackScene(SceneModeManager.getCurrentScene())
                && (IqConfigManager.getInstance().mLastIso < isoThreshold || isoThreshold == 0.0f);
    }

    /**
     * Acts only for software-JPEG-only holders; onImage and onCaptureStarted call it right after
     * processOnImage.
     */
    public static synchronized void notifyJpegOnlyImageReceiver(CaptureHolder captureHolder) {
        ImageCaptureManager instance = ImageCaptureManager.LazyLoader.INSTANCE;
        if (captureHolder.mSwJpegOnly) {
            Iterator it = instance.mSwJpegImageReceivedListenerSet.iterator();
            while (it.hasNext()) {
                ((McfCaptureRequestRunnableSwJpegImageListener) it.next()).onSwJpegImageReceived(captureHolder.mSeqId);
            }
        }
    }

    /**
     * Returns false for a missing tag, timestamp, holder list or free holder, and true when
     * handled or when the record is already gone. MCF captures bypass the holder path: a
     * software-JPEG-only record still gives the result to its first holder, then
     * sendMcfOnCaptureCompleted runs under PhotoMode.mMcfHoldersLock.
     */
    public static synchronized boolean onCaptureCompleted(String cameraId, CaptureRequest captureRequest, TotalCaptureResult totalCaptureResult) {
        ImageCaptureManager instance = ImageCaptureManager.LazyLoader.INSTANCE;
        SequenceIdentifier sequenceIdentifier = (SequenceIdentifier) captureRequest.getTag();
        if (sequenceIdentifier == null) {
            Log.e("ImageCaptureManager", "CaptureRequest tag is null!");
            return false;
        }
        Long sensorTimestamp = (Long) totalCaptureResult.get(CaptureResult.SENSOR_TIMESTAMP);
        if (sensorTimestamp == null) {
            Log.e("ImageCaptureManager", "CaptureResult timestamp is null");
            return false;
        }
        ImageCaptureRecord captureRecord;
        try {
            captureRecord = getCaptureRecord(sequenceIdentifier);
        } catch (NoSuchElementException unused) {
            Log.e("ImageCaptureManager", "No capture record found for timestamp:" + sensorTimestamp + " " + sequenceIdentifier);
            return true;
        }
        if (sequenceIdentifier.mMcfInstanceId != null && captureRecord.mMcfCapture) {
            if (captureRecord.mSwJpegOnly) {
                List holders = (List) instance.mCaptureHolderMap.get(sequenceIdentifier);
                if (holders != null && !holders.isEmpty()) {
                    ((CaptureHolder) holders.get(0)).mResult = totalCaptureResult;
                }
            }
            synchronized (PhotoMode.mMcfHoldersLock) {
                sendMcfOnCaptureCompleted(cameraId, captureRequest, totalCaptureResult, sequenceIdentifier, true);
                return true;
            }
        }
        List list = (List) instance.mCaptureHolderMap.get(sequenceIdentifier);
        if (list == null) {
            Log.e("ImageCaptureManager", "No CaptureHolders for " + sequenceIdentifier);
            return false;
        }
        if (list.isEmpty()) {
            return true;
        }
        // Unless the save queue is full, the record is told capture completed for exposure
        // settings of at least 1,000,000,000 outside service mode, and for the doc, slide and
        // long-exposure mode checks.
        if (!instance.mIsSaveQueueFull) {
            if ((((Long) SettingsManager.get(SettingsManager.EXPOSURE_TIME).mValue).longValue() >= 1000000000L && !SettingsHelper.isServiceMode()) || SettingsHelper.isDocServiceMode() || SettingsHelper.isSlideServiceMode() || SettingsHelper.isArcLongExposureMode()) {
                captureRecord.onCaptureCompleted();
            }
        }
        CaptureHolder captureHolder = null;
        // The first holder without a result takes this one, so results pair with holders in the
        // order onCaptureStarted added them, not by timestamp. Example: holders A and B both
        // waiting, so the first completion goes to A.
        for (CaptureHolder candidate : (List<CaptureHolder>) list) {
            if (candidate.mResult == null) {
                candidate.mResult = totalCaptureResult;
                captureHolder = candidate;
                break;
            }
        }
        if (captureHolder == null) {
            Log.e("ImageCaptureManager", "No CaptureHolder matching seqId:" + sequenceIdentifier);
            return false;
        }
        BooleanAttribute qcfaCaptureListener = instance.mQcfaCaptureListener;
        if (qcfaCaptureListener != null) {
            qcfaCaptureListener.mLongPressed = true;
            if (qcfaCaptureListener.mIsDragging) {
                ((FsmContext) qcfaCaptureListener.owner).sendTrigger(new Trigger(Trigger.Event.QCFA_CAPTURE_RAW_COMPLETE));
            }
        }
        checkForProcessing(captureHolder);
        return true;
    }

    /**
     * Requests a post view unless flash is expected, auto NV mode has the slow-capture UI feature,
     * or portrait mode shows its shutter animation. It then adds a holder for the request, except
     * for MCF records that are not software-JPEG-only, which get no holder here.
     */
    public static synchronized boolean onCaptureStarted(String cameraId, CaptureRequest captureRequest, long timestamp) {
        ImageCaptureManager instance = ImageCaptureManager.LazyLoader.INSTANCE;
        SequenceIdentifier sequenceIdentifier = (SequenceIdentifier) captureRequest.getTag();
        if (sequenceIdentifier == null) {
            Log.e("ImageCaptureManager", "CaptureRequest tag is null!");
            return false;
        }
        boolean shouldRequestPostView = true;
        if (SceneModeManager.isFlashExpected() || (SettingsHelper.isAutoNVMode() && AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.AUTO_NV_SLOW_CAPTURE_UI)) || SettingsHelper.supportShutterAnimationUIForPortraitMode()) {
            shouldRequestPostView = false;
        }
        if (shouldRequestPostView) {
            requestPostView(captureRequest, timestamp);
        }
        ImageCaptureRecord captureRecord;
        try {
            captureRecord = getCaptureRecord(sequenceIdentifier);
        } catch (NoSuchElementException unused) {
            Log.e("ImageCaptureManager", "No capture record found for timestamp:" + timestamp + " " + sequenceIdentifier);
            return true;
        }
        if (sequenceIdentifier.mMcfInstanceId != null && captureRecord.mMcfCapture && !captureRecord.mSwJpegOnly) {
            return true;
        }
        // For software-JPEG-only records, stale parked images are pruned first, and the first
        // start of the EXIF request stores its timestamp, which getCaptureSeqId later uses to
        // match that JPEG.
        if (captureRecord.mSwJpegOnly) {
            pruneOldUnprocessedImages();
            if (sequenceIdentifier.mMcfInstanceId != null && captureRecord.mExifCaptureTimestamp == 0 && sequenceIdentifier.equals(captureRecord.mExifCaptureSeqId) && sequenceIdentifier.mMcfInstanceId.mRequestId == captureRecord.mExifCaptureSeqId.mMcfInstanceId.mRequestId) {
                captureRecord.mExifCaptureTimestamp = timestamp;
            }
        }
        List list = (List) instance.mCaptureHolderMap.get(sequenceIdentifier);
        if (list == null) {
            Log.e("ImageCaptureManager", "No capture holders for " + sequenceIdentifier);
            return false;
        }
        if (!instance.mIsSaveQueueFull) {
            captureRecord.onCaptureStarted();
        }
        CaptureHolder captureHolder = new CaptureHolder();
        captureHolder.mSeqId = sequenceIdentifier;
        captureHolder.mRequest = captureRequest;
        captureHolder.mCameraId = cameraId;
        captureHolder.mSensorTimestamp = timestamp;
        captureHolder.mCaptureTimestamp = System.currentTimeMillis();
        captureHolder.mShotSlot = sequenceIdentifier.mShotSlot;
        captureHolder.mIsStarTrail = captureRecord.mIsStarTrail;
        if (captureRecord.mSwJpegOnly) {
            captureHolder.mSwJpegOnly = true;
        }
        list.add(captureHolder);
        // An image that arrived before this callback waits in mUnprocessedImages under the same
        // timestamp, and the oldest one is claimed here. A software-JPEG-only record whose EXIF
        // timestamp is set to a different value leaves the image parked.
        List unprocessed = (List) instance.mUnprocessedImages.get(timestamp);
        if (unprocessed != null && !unprocessed.isEmpty()) {
            long exifCaptureTimestamp = captureRecord.mExifCaptureTimestamp;
            if (exifCaptureTimestamp != 0 && exifCaptureTimestamp != timestamp && captureRecord.mSwJpegOnly) {
                Log.i("ImageCaptureManager", "Skipping matching unprocessed image with timestamp " + timestamp + " with request " + sequenceIdentifier);
                return true;
            }
            ImageReaderWrapper.ImageWrapper imageWrapper = (ImageReaderWrapper.ImageWrapper) unprocessed.remove(0);
            if (unprocessed.isEmpty()) {
                instance.mUnprocessedImages.remove(Long.valueOf(timestamp));
            }
            processOnImage(captureHolder, imageWrapper);
            notifyJpegOnlyImageReceiver(captureHolder);
        }
        return true;
    }

    /**
     * Wraps each ZSL frame in a holder keyed by its sensor timestamp. Request and result are
     * attached only if mZslResultMap already has that timestamp; a fifth entry evicts and closes
     * the oldest image.
     */
    public static synchronized void onZslImage(ImageReaderWrapper.ImageWrapper imageWrapper) {
        ImageCaptureManager instance = ImageCaptureManager.LazyLoader.INSTANCE;
        CaptureHolder captureHolder = new CaptureHolder();
        captureHolder.mImage = imageWrapper;
        long timestamp = imageWrapper.mImage.getTimestamp();
        captureHolder.mSensorTimestamp = timestamp;
        TotalCaptureResult totalCaptureResult = (TotalCaptureResult) instance.mZslResultMap.get(timestamp);
        if (totalCaptureResult != null) {
            captureHolder.mRequest = totalCaptureResult.getRequest();
            captureHolder.mResult = totalCaptureResult;
        }
        instance.mZslCaptureMap.put(captureHolder.mSensorTimestamp, captureHolder);
    }

    /**
     * Chooses the main holder, then starts a background job, drives review or saves, and removes
     * the record at the end unless it must stay. It takes no lock itself, but the helpers it calls
     * do.
     */
    public static void processCapture(ImageCaptureRecord imageCaptureRecord, Mcf.ShotSlot shotSlot) {
        boolean reviewRequired = imageCaptureRecord.mShotBundle.getBoolean("REVIEW_REQUIRED");
        boolean hasReviewResult = imageCaptureRecord.mShotBundle.containsKey("REVIEW_ACCEPT");
        boolean reviewAccepted = imageCaptureRecord.mShotBundle.getBoolean("REVIEW_ACCEPT");
        CaptureHolder captureHolder;
        ImageDataHolder rawData;
        // A single holder is the main image and also provides the raw data for raw records.
        if (imageCaptureRecord.mCaptureHolders.size() == 1) {
            captureHolder = (CaptureHolder) imageCaptureRecord.mCaptureHolders.get(0);
            if (imageCaptureRecord.mRaw) {
                rawData = captureHolder.getImageData(true);
            } else {
                rawData = null;
            }
            captureHolder.mCanRelease = true;
        } else if (imageCaptureRecord.mCaptureHolders.size() > 1) {
            McfDepthRender depthRender = null;
            McfAuxiliaryData mcfAuxiliaryData = imageCaptureRecord.mMcfAuxData;
            if (imageCaptureRecord.mInstanceType.isDepthCaptureInstance() && mcfAuxiliaryData != null) {
                depthRender = mcfAuxiliaryData.get(McfAuxiliaryData.DEPTHRENDER);
            }
            captureHolder = null;
            // For depth captures the holder from the depth render instance is the main image.
            // Every other holder's data is copied into a new array stored as
            // DEPTH_RENDER_ORIGINAL, so the last such holder wins.
            if (depthRender != null) {
                // The depth render instance is the main image; the other frame is kept as the original
                for (CaptureHolder recordHolder : (ArrayList<CaptureHolder>) imageCaptureRecord.mCaptureHolders) {
                    if (recordHolder.mSeqId.mMcfInstanceId.mInstanceTag == depthRender.getInstance().mInstanceTag) {
                        captureHolder = recordHolder;
                    } else {
                        ByteBuffer data = recordHolder.getImageData().getData();
                        byte[] bytes = new byte[data.capacity()];
                        data.get(bytes);
                        ByteBuffer wrap = ByteBuffer.wrap(bytes);
                        imageCaptureRecord.mAuxImages.put(ImageCaptureRecord.AuxiliaryImage.DEPTH_RENDER_ORIGINAL, wrap);
                    }
                    recordHolder.mCanRelease = true;
                }
            } else if (!imageCaptureRecord.mSwJpegOnly) {
                // Ordinary records with several holders use the first holder whose slot equals the
                // requested one.
                for (CaptureHolder recordHolder : (ArrayList<CaptureHolder>) imageCaptureRecord.mCaptureHolders) {
                    if (recordHolder.mShotSlot == shotSlot) {
                        recordHolder.mCanRelease = true;
                        captureHolder = recordHolder;
                        break;
                    }
                }
            } else {
                // While a backup JPEG is unsent, the last software-JPEG holder is chosen;
                // otherwise the first regular holder in the requested slot is. Every software-JPEG
                // holder is marked releasable either way.
                for (CaptureHolder recordHolder : (ArrayList<CaptureHolder>) imageCaptureRecord.mCaptureHolders) {
                    if (imageCaptureRecord.mShouldSaveExifJpegAsBackupImage && !imageCaptureRecord.mSavingSwJpegReqSent && recordHolder.mSwJpegOnly) {
                        captureHolder = recordHolder;
                    } else if (!recordHolder.mSwJpegOnly && captureHolder == null && recordHolder.mShotSlot == shotSlot) {
                        recordHolder.mCanRelease = true;
                        captureHolder = recordHolder;
                    }
                    if (recordHolder.mSwJpegOnly) {
                        recordHolder.mCanRelease = true;
                    }
                }
            }
            // When no holder matched, the first holder is used as the main image.
            if (captureHolder == null) {
                captureHolder = (CaptureHolder) imageCaptureRecord.mCaptureHolders.get(0);
                ((CaptureHolder) imageCaptureRecord.mCaptureHolders.get(0)).mCanRelease = true;
            }
            rawData = null;
        } else {
            captureHolder = null;
            rawData = null;
        }
        ImageDataHolder imageData = null;
        if (captureHolder != null) {
            imageData = captureHolder.getImageData();
            CaptureResult captureResult = captureHolder.mResult;
            if (captureResult != null) {
                Float focusDistance = captureResult.get(CaptureResult.LENS_FOCUS_DISTANCE);
                if (focusDistance != null) {
                    imageCaptureRecord.mMetaData.putDouble("ANALYTICS_LENS_FOCUS_DISTANCE", focusDistance.floatValue());
                }
            }
        }
        // Background processing of a software-JPEG record puts the EXIF holder back on the record,
        // re-registers the record, and takes the EXIF holder's data as the image.
        if (imageCaptureRecord.mIsBgProcessRequire && imageCaptureRecord.mSwJpegOnly) {
            imageCaptureRecord.mCaptureHolders.add(imageCaptureRecord.mExifCaptureHolder);
            ImageCaptureManager.LazyLoader.INSTANCE.mCaptureRecordMap.put(imageCaptureRecord.mSeqId, imageCaptureRecord);
            imageData = imageCaptureRecord.mExifCaptureHolder.getImageData();
        }
        // A raw record with neither image data nor raw data stays pending.
        if (imageData == null && imageCaptureRecord.mRaw && rawData == null) {
            return;
        }
        // With no data at all, the job is cancelled, the processing entry and record are dropped
        // (a record that is already gone is ignored) and a capture-failure toast is shown.
        // Otherwise the record is removed before the job starts, and the media data carries what
        // the job needs.
        if (imageCaptureRecord.mIsBgProcessRequire) {
            ImageDataHolder jobData = imageData != null ? imageData : rawData;
            if (jobData == null) {
                Log.e("ImageCaptureManager", "BG-Process Job is cancelled.Both Data and raw data are empty for sequence ID =" + imageCaptureRecord.mSeqId + ", Capture Record " + imageCaptureRecord);
                imageCaptureRecord.mIsBgProcessRequire = false;
                BgJobManager.cancelJob(imageCaptureRecord.mSeqId);
                SaveImageService.removeImageProcessing(imageCaptureRecord);
                try {
                    removeCaptureRecord(imageCaptureRecord.mSeqId);
                } catch (NoSuchElementException unused) {
                }
                Notifier notifier = Notifier.sNotifier;
                Notifier.TYPE notifierType = Notifier.TYPE.SHOW_TOAST;
                ToastUIComponent.ToastFeatureBuilder toastBuilder = new ToastUIComponent.ToastFeatureBuilder(R.string.capture_failure);
                toastBuilder.mAlignment = ToastUIComponent.Align.CENTER;
                toastBuilder.mIgnoreVisibilityRules = true;
                notifier.notify(notifierType, toastBuilder.build());
                return;
            }
            imageCaptureRecord.mIsBgProcessRequire = false;
            imageCaptureRecord.mAnalyticsLog = true;
            CapturedImageMediaData capturedImageMediaData = new CapturedImageMediaData(imageCaptureRecord, shotSlot, jobData);
            removeCaptureRecord(imageCaptureRecord.mSeqId);
            CameraData processingCameraData = SaveImageService.getProcessingCameraData(imageCaptureRecord.mSeqId);
            // If processing CameraData exists without a URI, the shot cannot start yet: a nonzero
            // ERROR_CASE reports it as failed, and otherwise it is parked in mPendingUriMediaData.
            if (processingCameraData != null && processingCameraData.getUri() == null) {
                if (processingCameraData.mBundle.getInt("ERROR_CASE") != 0) {
                    SaveImageService.notifyFailedBgShot(imageCaptureRecord, capturedImageMediaData);
                } else {
                    ImageCaptureManager.LazyLoader.INSTANCE.mPendingUriMediaData.put(imageCaptureRecord.mSeqId, capturedImageMediaData);
                }
                return;
            }
            startBackgroundJob(capturedImageMediaData, imageCaptureRecord.mSeqId);
            return;
        }
        // Without review, raw is saved before the main image, which is skipped for raw-only
        // format. The record is kept while any holder is not releasable or a backup JPEG is being
        // sent.
        if (!reviewRequired) {
            if (imageCaptureRecord.mRaw) {
                saveImage(imageCaptureRecord, shotSlot, rawData);
            }
            // Computed before saveImage sets mSavingSwJpegReqSent, so a call that sends the backup
            // returns and keeps the record.
            boolean savingBackupJpeg = imageCaptureRecord.mShouldSaveExifJpegAsBackupImage && imageCaptureRecord.mSavingSwJpeg && !imageCaptureRecord.mSavingSwJpegReqSent;
            if (!SettingsHelper.isFileFormatRawOnly()) {
                saveImage(imageCaptureRecord, shotSlot, imageData);
            }
            boolean allReleasable = true;
            for (CaptureHolder recordHolder : (ArrayList<CaptureHolder>) imageCaptureRecord.mCaptureHolders) {
                if (!recordHolder.mCanRelease) {
                    allReleasable = false;
                }
            }
            if (!allReleasable || savingBackupJpeg) {
                return;
            }
        } else {
            // Review has three states in the shot bundle: no REVIEW_ACCEPT key means waiting, so a
            // thumbnail is shown and the record kept; false means rejected, so analytics are
            // logged and the record dropped; true continues below.
            if (!reviewAccepted) {
                if (hasReviewResult) {
                    CapturedImageMediaData capturedImageMediaData = new CapturedImageMediaData(imageCaptureRecord, imageCaptureRecord.mShotSlot, imageData);
                    capturedImageMediaData.processExif();
                    CameraApp.sInstance.getAnalytics().logPostCapture(capturedImageMediaData);
                    removeCaptureRecord(imageCaptureRecord.mSeqId);
                    SaveImageService.removeImageProcessing(imageCaptureRecord);
                    return;
                }
                ImageCaptureManager.ImageReviewListener imageReviewListener = ImageCaptureManager.LazyLoader.INSTANCE.mImageReviewListener;
                if (imageReviewListener != null) {
                    int orientation = imageCaptureRecord.mOrientation;
                    PostCaptureReview postCaptureReview = (PostCaptureReview) imageReviewListener;
                    synchronized (postCaptureReview) {
                        int undoCorrectOrientationRelativeToSensor = Util.undoCorrectOrientationRelativeToSensor(orientation, (Integer) SettingsManager.getCameraCharacteristic(CameraCharacteristics.LENS_FACING), (Integer) SettingsManager.getCameraCharacteristic(CameraCharacteristics.SENSOR_ORIENTATION), ((SurfaceTextureRenderer) postCaptureReview.mRenderer).isCliDisplay());
                        PreviewSize previewSize = postCaptureReview.mViewSize;
                        int height = previewSize.height;
                        // Target thumbnail size is a quarter of the view height, or of twice the
                        // longer side in desktop mode. Example: 1080 × 2400 gives 600, or 1200 in
                        // desktop mode.
                        Bitmap loadThumbnail = Util.loadThumbnail((int) ((CameraApp.sInstance.mDesktopMode ? Math.max(previewSize.width, height) * 2 : height) * 0.25f), imageData.getData());
                        if (loadThumbnail == null) {
                            Log.e("PostCaptureReview", "Unable to obtain post capture frame from JPEG data");
                        } else {
                            Bitmap rotateImage = Util.rotateImage(loadThumbnail, -undoCorrectOrientationRelativeToSensor);
                            postCaptureReview.mBitmapTexture.setScale(2.0f / rotateImage.getWidth(), 2.0f / rotateImage.getHeight());
                            postCaptureReview.mBitmapTexture.setBitmap(rotateImage, true);
                            postCaptureReview.mFrameReceived = 2;
                            postCaptureReview.loadWatermarkBitmap(undoCorrectOrientationRelativeToSensor, imageData.getData());
                            postCaptureReview.checkState();
                        }
                    }
                }
                return;
            }
            if (SettingsHelper.isServiceMode()) {
                CaptureIntent.ReturnResult returnResult = new CaptureIntent.ReturnResult();
                imageCaptureRecord.mAnalyticsLog = true;
                CapturedImageMediaData capturedImageMediaData = new CapturedImageMediaData(imageCaptureRecord, imageCaptureRecord.mShotSlot, imageData);
                if (imageCaptureRecord.mExtraOutput == null) {
                    byte[] jpegBytes = capturedImageMediaData.getByteBuffer().array();
                    Bitmap bitmap = null;
                    try {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeByteArray(jpegBytes, 0, jpegBytes.length, options);
                        if (!options.mCancel && options.outWidth != -1 && options.outHeight != -1) {
                            // Downsample so the returned thumbnail stays around 51200 pixels
                            int scale = (int) Math.ceil(Math.sqrt((double) options.outWidth * options.outHeight / 51200));
                            int sampleSize = 1;
                            // Example: a 4000 × 3000 JPEG gives sqrt(234.4) ≈ 15.3, so scale 16
                            // and, above 8, a sample size rounded up to a multiple of 8, here 16.
                            // At 1280 × 960, scale 5 becomes the next power of two, 8.
                            if (scale <= 8) {
                                while (sampleSize < scale) {
                                    sampleSize <<= 1;
                                }
                            } else {
                                sampleSize = (scale + 7) / 8 * 8;
                            }
                            options.inSampleSize = sampleSize;
                            options.inJustDecodeBounds = false;
                            options.inDither = false;
                            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                            bitmap = BitmapFactory.decodeByteArray(jpegBytes, 0, jpegBytes.length, options);
                        }
                    } catch (OutOfMemoryError e) {
                        Log.e("MotoCameraUtil", "Got oom exception ", e);
                    }
                    if (bitmap != null) {
                        returnResult.mIntent = new Intent(CaptureIntent.INTENT_INLINE).putExtra("data", bitmap);
                    }
                } else {
                    SaveImageService.saveImage(capturedImageMediaData);
                }
                // -1 equals Activity.RESULT_OK. The result is handed to the listener's state
                // machine with REVIEW_COMPLETE only if the listener reference is still set.
                returnResult.mResult = -1;
                ReviewResultListener resultListener = (ReviewResultListener) imageCaptureRecord.mSetResultListener.get();
                if (resultListener != null) {
                    CameraRunnable cameraRunnable = resultListener.f$0;
                    cameraRunnable.mFsmContext.getBundle(FsmContext.BundleType.ACTIVITY).putParcelable("ACTIVITY_RESULT", returnResult);
                    cameraRunnable.mFsmContext.sendTrigger(new Trigger(Trigger.Event.REVIEW_COMPLETE));
                }
            } else {
                // Accepted review outside service mode saves the main image before raw, the
                // reverse of the path without review.
                saveImage(imageCaptureRecord, shotSlot, imageData);
                if (imageCaptureRecord.mRaw) {
                    saveImage(imageCaptureRecord, shotSlot, rawData);
                }
            }
        }
        // removeCaptureRecord closes the images of every holder of the record and sends the new
        // queue size.
        removeCaptureRecord(imageCaptureRecord.mSeqId);
    }

    /**
     * Stores an image in its holder's slot and rechecks the holder. A Qcfa raw frame takes a
     * separate path that skips the check.
     */
    public static synchronized void processOnImage(CaptureHolder captureHolder, ImageReaderWrapper.ImageWrapper imageWrapper) {
        ImageCaptureManager instance = ImageCaptureManager.LazyLoader.INSTANCE;
        imageWrapper.mImage.getTimestamp();
        // A Qcfa raw frame becomes mReprocCaptureHolder's raw image. Hardware Qcfa sends
        // QCFA_SHOT_COMPLETE at once; software Qcfa sets mIsDragging and completes the handshake
        // only if onCaptureCompleted already set mLongPressed.
        if (SettingsHelper.isQcfaCaptureOngoing() && imageWrapper.getFormat() == SettingsHelper.getQcfaRawImageFormat()) {
            captureHolder.mIsQcfa = true;
            captureHolder.mRawImage = imageWrapper;
            instance.mReprocCaptureHolder = captureHolder;
            BooleanAttribute qcfaCaptureListener = instance.mQcfaCaptureListener;
            if (qcfaCaptureListener != null) {
                if (SettingsHelper.isHwQcfa()) {
                    ((FsmContext) qcfaCaptureListener.owner).sendTrigger(new Trigger(Trigger.Event.QCFA_SHOT_COMPLETE));
                } else {
                    qcfaCaptureListener.mIsDragging = true;
                    if (qcfaCaptureListener.mLongPressed) {
                        ((FsmContext) qcfaCaptureListener.owner).sendTrigger(new Trigger(Trigger.Event.QCFA_CAPTURE_RAW_COMPLETE));
                    }
                }
            }
            return;
        }
        // In hardware Qcfa mode, session 1, a format-256 frame signals QCFA_SHOT_COMPLETE and is
        // then stored and checked like any other image.
        if (SettingsHelper.isQcfaMode() && SettingsHelper.isHwQcfa() && SettingsHelper.isQcfaSession(1) && imageWrapper.getFormat() == 256) {
            BooleanAttribute qcfaCaptureListener = instance.mQcfaCaptureListener;
            if (qcfaCaptureListener != null) {
                if (SettingsHelper.isHwQcfa()) {
                    ((FsmContext) qcfaCaptureListener.owner).sendTrigger(new Trigger(Trigger.Event.QCFA_SHOT_COMPLETE));
                } else {
                    qcfaCaptureListener.mIsDragging = true;
                    if (qcfaCaptureListener.mLongPressed) {
                        ((FsmContext) qcfaCaptureListener.owner).sendTrigger(new Trigger(Trigger.Event.QCFA_CAPTURE_RAW_COMPLETE));
                    }
                }
            }
        }
        // Format 32 fills the raw slot and every other format the image slot, replacing any
        // previous reference without closing it.
        if (imageWrapper.getFormat() == 32) {
            captureHolder.mRawImage = imageWrapper;
        } else {
            captureHolder.mImage = imageWrapper;
        }
        checkForProcessing(captureHolder);
    }

    /**
     * Runs at most once per 20 seconds. The first call only sets the baseline, so nothing is
     * pruned then. Later calls close images whose timestamp key is older than the previous cleanup
     * and empty their lists, leaving the keys in place. Example: cleanup at T, call at T + 25 s,
     * so lists keyed before T are closed.
     */
    public static void pruneOldUnprocessedImages() {
        long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
        if (sLastCleanup == 0) {
            sLastCleanup = elapsedRealtimeNanos;
        }
        if (TimeUnit.SECONDS.toNanos(20L) + sLastCleanup < elapsedRealtimeNanos) {
            for (Map.Entry entry : (Set<Map.Entry>) ImageCaptureManager.LazyLoader.INSTANCE.mUnprocessedImages.entrySet()) {
                if (((Long) entry.getKey()).longValue() < sLastCleanup) {
                    List list = (List) entry.getValue();
                    Log.w("ImageCaptureManager", "Pruning " + list.size() + " images for " + entry.getKey());
                    Iterator it = list.iterator();
                    while (it.hasNext()) {
                        ((ImageReaderWrapper.ImageWrapper) it.next()).close();
                    }
                    list.clear();
                }
            }
            sLastCleanup = elapsedRealtimeNanos;
        }
    }

    /**
     * The main image is closed only if mCanReleaseImage holds, while the raw image is always
     * closed; both references are cleared, so a second call does nothing.
     */
    public static void releaseImages(CaptureHolder captureHolder) {
        if (captureHolder != null && (captureHolder.mImage != null || captureHolder.mRawImage != null)) {
            ImageReaderWrapper.ImageWrapper image = captureHolder.mImage;
            if (image != null) {
                if (captureHolder.mCanReleaseImage) {
                    image.close();
                }
                captureHolder.mImage = null;
            }
            ImageReaderWrapper.ImageWrapper rawImage = captureHolder.mRawImage;
            if (rawImage != null) {
                rawImage.close();
                captureHolder.mRawImage = null;
            }
        }
    }

    /**
     * Releases images of the record's holders and of those still pending, then removes both map
     * entries. A missing record throws before any change; a missing holder list throws after the
     * record is already removed.
     */
    public static synchronized ImageCaptureRecord removeCaptureRecord(SequenceIdentifier sequenceIdentifier) {
        ImageCaptureManager instance = ImageCaptureManager.LazyLoader.INSTANCE;
        ImageCaptureRecord imageCaptureRecord = (ImageCaptureRecord) instance.mCaptureRecordMap.get(sequenceIdentifier);
        if (imageCaptureRecord == null) {
            throw new NoSuchElementException("ImageCaptureRecord mCaptureRecordMap not found for " + sequenceIdentifier);
        }
        Iterator it = imageCaptureRecord.mCaptureHolders.iterator();
        while (it.hasNext()) {
            releaseImages((CaptureHolder) it.next());
        }
        instance.mCaptureRecordMap.remove(sequenceIdentifier);
        List list = (List) instance.mCaptureHolderMap.get(sequenceIdentifier);
        if (list == null) {
            throw new NoSuchElementException("ImageCaptureRecord mCaptureHolderMap not found for " + sequenceIdentifier);
        }
        Iterator it2 = list.iterator();
        while (it2.hasNext()) {
            releaseImages((CaptureHolder) it2.next());
        }
        instance.mCaptureHolderMap.remove(sequenceIdentifier);
        Notifier notifier = Notifier.sNotifier;
        Notifier.TYPE notifierType = Notifier.TYPE.CAPTURE_QUEUE;
        Integer queueSize = instance.mCaptureRecordMap.size();
        notifier.getClass();
        Notifier.sNotifier.notify(notifierType, queueSize);
        return imageCaptureRecord;
    }

    /**
     * Asks MCF for a post view once per record, only in MCF modes; a timestamp of 0 is replaced by
     * the current elapsedRealtimeNanos.
     */
    public static void requestPostView(CaptureRequest captureRequest, long timestamp) {
        SequenceIdentifier sequenceIdentifier = (SequenceIdentifier) captureRequest.getTag();
        ImageCaptureRecord captureRecord;
        try {
            captureRecord = getCaptureRecord(sequenceIdentifier);
        } catch (NoSuchElementException unused) {
            Log.e("ImageCaptureManager", "No capture record found for timestamp:" + timestamp + " " + sequenceIdentifier);
            return;
        }
        if (!SettingsHelper.isMcfSupportedByCurrentMode() || captureRecord.mPostViewRequested) {
            return;
        }
        captureRecord.mPostViewRequested = true;
        long elapsedRealtimeNanos = timestamp == 0 ? SystemClock.elapsedRealtimeNanos() : timestamp;
        McfParameters mcfParameters = new McfParameters();
        McfInstanceIdentifier mcfInstanceIdentifier;
        int jobId;
        int instanceType;
        int instanceId;
        if (sequenceIdentifier != null && (mcfInstanceIdentifier = sequenceIdentifier.mMcfInstanceId) != null) {
            jobId = mcfInstanceIdentifier.mJobId;
            instanceType = mcfInstanceIdentifier.mInstanceType;
            instanceId = mcfInstanceIdentifier.mInstanceId;
        } else {
            // Without an MCF instance id, the job id is the sequence id shifted left by 16, with
            // instance type and id 0. Example: sequence id 3 gives 196608.
            jobId = sequenceIdentifier.mSeqId << 16;
            instanceType = 0;
            instanceId = 0;
        }
        mcfParameters.requestPostView(jobId, instanceType, instanceId, elapsedRealtimeNanos);
        Mcf.setEvents(mcfParameters);
    }

    /**
     * Best-shot, composition and AiCUD slots turn analytics logging off for the record. The
     * record, slot and data are wrapped in CapturedImageMediaData before any routing.
     */
    public static void saveImage(ImageCaptureRecord imageCaptureRecord, Mcf.ShotSlot shotSlot, ImageDataHolder imageDataHolder) {
        ImageCaptureManager instance = ImageCaptureManager.LazyLoader.INSTANCE;
        boolean analyticsLog = true;
        if (shotSlot.isBestShot() || shotSlot.isComposition() || shotSlot.isAiCUD()) {
            analyticsLog = false;
        }
        imageCaptureRecord.mAnalyticsLog = analyticsLog;
        CapturedImageMediaData capturedImageMediaData = new CapturedImageMediaData(imageCaptureRecord, shotSlot, imageDataHolder);
        boolean savingBackupJpeg = imageCaptureRecord.mShouldSaveExifJpegAsBackupImage && imageCaptureRecord.mSavingSwJpeg && !imageCaptureRecord.mSavingSwJpegReqSent;
        // For software-JPEG-only saves other than the backup, the new JPEG gets the EXIF data of
        // the EXIF holder's image, plus its maker note and app data when present, and width and
        // height tags when both are positive. On IOException a warning is logged and the bytes
        // stay as they were.
        if (imageCaptureRecord.mSwJpegOnly && !savingBackupJpeg) {
            ByteBuffer data = imageCaptureRecord.mExifCaptureHolder.getImageData().getData();
            try {
                if (false) {
                    throw (IOException) null;
                }
                PhotoMetadata photoMetadata = new PhotoMetadata(new ByteArrayInputStream(imageDataHolder.getData().array()));
                photoMetadata.copyPhotoMetadata(new PhotoMetadata(new ByteArrayInputStream(data.array(), data.position(), data.limit())));
                byte[] makerNote = imageCaptureRecord.mExifCaptureHolder.mSwJpegMakerNote;
                if (makerNote != null) {
                    photoMetadata.setMakernoteByteArray(makerNote);
                }
                byte[] appX = imageCaptureRecord.mExifCaptureHolder.mSwJpegAppX;
                if (appX != null) {
                    photoMetadata.setApp6ByteArray(appX);
                }
                int width = imageDataHolder.mWidth;
                if (width > 0 && imageDataHolder.mHeight > 0) {
                    String widthText = Integer.toString(width);
                    String heightText = Integer.toString(imageDataHolder.mHeight);
                    photoMetadata.setAttribute("ImageWidth", widthText);
                    photoMetadata.setAttribute("ImageLength", heightText);
                    photoMetadata.setAttribute("PixelXDimension", widthText);
                    photoMetadata.setAttribute("PixelYDimension", heightText);
                }
                capturedImageMediaData.setByteBuffer(ByteBuffer.wrap(photoMetadata.saveAttributesToByteArray(false)));
            } catch (IOException e) {
                Log.w("ImageCaptureManager", "failed to add sw jpeg exif data " + e);
            }
        }
        // Marks the backup JPEG as sent, so processCapture and later saveImage calls stop treating
        // it as pending.
        if (savingBackupJpeg) {
            imageCaptureRecord.mSavingSwJpegReqSent = true;
        }
        // Scan captures go only to the scan capture listener; without one, the image is not saved.
        if (imageCaptureRecord.mIsAdobeScan) {
            ImageCaptureManager.AdobeScanCaptureListener adobeScanCaptureListener = ImageCaptureManager.LazyLoader.INSTANCE.mAdobeScanCaptureListener;
            if (adobeScanCaptureListener != null) {
                adobeScanCaptureListener.onJpegImageReceived(capturedImageMediaData);
            }
            return;
        }
        boolean diverted = false;
        MotionPhotosJpegDivert motionPhotosJpegDivert = instance.mMotionPhotosDivert;
        // Motion photos take the JPEG when the component is loaded and motion photo is enabled, or
        // its video is already saved, and the zoom check allows it. Composition and AiCUD slots
        // are excluded. Any JPEG that enters this branch counts as diverted, even when it is saved
        // directly.
        if (motionPhotosJpegDivert != null && !savingBackupJpeg) {
            MotionPhotosComponent motionPhotosComponent = (MotionPhotosComponent) motionPhotosJpegDivert;
            synchronized (motionPhotosComponent) {
                SequenceIdentifier seqId = capturedImageMediaData.mCaptureRecord.mSeqId;
                McfInstanceIdentifier mcfInstanceIdentifier;
                if (seqId != null && (mcfInstanceIdentifier = seqId.mMcfInstanceId) != null) {
                    int jobId = mcfInstanceIdentifier.mJobId;
                    if (((motionPhotosComponent.mFlags.contains(MotionPhotosComponent.Flag.LOADED)
                            && SettingsHelper.isMotionPhotoEnabled(((SurfaceTextureRenderer) motionPhotosComponent.mRenderer).isCliDisplay()))
                            || motionPhotosComponent.mSavedMap.containsKey(jobId + "_VIDEO"))
                            && !motionPhotosComponent.motionPhotosNotEnabledForZoomValue(jobId)) {
                        Mcf.ShotSlot dataShotSlot = capturedImageMediaData.mShotSlot;
                        if (!dataShotSlot.isComposition() && !dataShotSlot.isAiCUD()) {
                            Mcf.InstanceType instanceTypeClass = seqId.mMcfInstanceId.getInstanceTypeClass();
                            boolean mfnrSupportedForCamera = SettingsHelper.isMfnrSupportedForCamera(SettingsManager.getCurrentCameraType());
                            // With MFNR support only normal instance types become motion photos;
                            // without it base frame stacks qualify too. A skipped JPEG is saved
                            // directly and its map entry set to null before generateMotionPhoto
                            // runs.
                            boolean skipMotionPhoto = mfnrSupportedForCamera
                                    ? !instanceTypeClass.isNormal()
                                    : !instanceTypeClass.isBaseFrameStack() && !instanceTypeClass.isNormal();
                            if (skipMotionPhoto) {
                                Log.w("MotionPhotosComponent", "Skip to generate motion photo, instance type is:" + instanceTypeClass.name()
                                        + ", file name is:" + capturedImageMediaData.mCaptureRecord.mFileName.getName()
                                        + ", isMfnrSupported:" + mfnrSupportedForCamera);
                                motionPhotosComponent.mSavedMap.put(jobId + "_JPEG", null);
                                SaveImageService.saveImage(capturedImageMediaData);
                            } else {
                                motionPhotosComponent.mSavedMap.put(jobId + "_JPEG", capturedImageMediaData);
                            }
                            motionPhotosComponent.generateMotionPhoto(jobId);
                            diverted = true;
                        }
                    }
                } else {
                    Log.e("MotionPhotosComponent", "Unexpected image without seqId");
                }
            }
        }
        // A normal save also needs room in the save queue and no pending background processing for
        // the record.
        if (!diverted && !ImageCaptureManager.LazyLoader.INSTANCE.mIsSaveQueueFull && !imageCaptureRecord.mIsBgProcessRequire) {
            SaveImageService.saveImage(capturedImageMediaData);
        }
    }

    /**
     * For a dual logical camera with both physical ids known, MCF gets the result twice, under the
     * main then the aux physical id, with lux taken for the main camera type. Otherwise it gets
     * the result once under the given camera id.
     */
    public static void sendMcfOnCaptureCompleted(String cameraId, CaptureRequest captureRequest, TotalCaptureResult totalCaptureResult, SequenceIdentifier sequenceIdentifier, boolean notify) {
        String extraMetaForMcf;
        McfInstanceIdentifier mcfInstanceIdentifier = sequenceIdentifier != null ? sequenceIdentifier.mMcfInstanceId : null;
        String mainPhysicalCameraId = SettingsHelper.getMainPhysicalCameraId();
        String auxPhysicalCameraId = SettingsHelper.getAuxPhysicalCameraId();
        if (SettingsHelper.isDualLogicalCamera() && mainPhysicalCameraId != null && auxPhysicalCameraId != null) {
            extraMetaForMcf = getExtraMetaForMcf(totalCaptureResult, SettingsHelper.getMainPhysicalCameraType(SettingsManager.getCurrentCameraType()));
            Mcf.onCaptureCompleted(mainPhysicalCameraId, captureRequest, totalCaptureResult, mcfInstanceIdentifier, extraMetaForMcf, notify);
        } else {
            extraMetaForMcf = getExtraMetaForMcf(totalCaptureResult, SettingsManager.getCurrentCameraType());
            auxPhysicalCameraId = cameraId;
        }
        Mcf.onCaptureCompleted(auxPhysicalCameraId, captureRequest, totalCaptureResult, mcfInstanceIdentifier, extraMetaForMcf, notify);
    }

    public static synchronized void setImageReceivedListener(ImageReceivedListener imageReceivedListener) {
        ImageCaptureManager.LazyLoader.INSTANCE.mImageReceivedListener = imageReceivedListener;
    }

    /**
     * Creates the ImageWriter that feeds reprocess input for a camera and registers it under that
     * camera's id.
     */
    public static void setupReprocSurfaceWriter(Surface surface, CameraType cameraType, boolean isVideo) {
        int maxImages;
        ImageCaptureManager instance = ImageCaptureManager.LazyLoader.INSTANCE;
        ImageCaptureManager.ReprocWriterHolder reprocWriterHolder = new ImageCaptureManager.ReprocWriterHolder();
        String cameraId = SettingsManager.getCameraId(cameraType);
        synchronized (reprocWriterHolder.mImageWriterLock) {
            // Buffer count is 1 for software Qcfa session 2, a config value for MCF modes, and 7
            // otherwise.
            if (SettingsHelper.isQcfaMode() && !SettingsHelper.isHwQcfa() && SettingsHelper.isQcfaSession(2)) {
                maxImages = 1;
            } else if (SettingsHelper.isMcfSupportedByCurrentMode()) {
                int cameraConfig = 4;
                boolean isDualCamera = SettingsHelper.isDualCamera();
                boolean isDualDepthMode = SettingsHelper.isDualDepthMode();
                boolean isDualLogicalCamera = SettingsHelper.isDualLogicalCamera();
                boolean isDualLogicalDepthMode = SettingsHelper.isDualLogicalDepthMode();
                boolean isDualStreamDepthMode = SettingsHelper.isDualStreamDepthMode(isVideo);
                // Camera configuration codes are: dual camera without depth 2, with depth but not
                // dual-stream 3, and dual-stream 4; single logical 1; dual logical without depth
                // 2, with depth but not dual-stream 3, and dual-stream 4.
                if (isDualCamera) {
                    if (!isDualDepthMode) {
                        cameraConfig = 2;
                    } else if (!isDualStreamDepthMode) {
                        cameraConfig = 3;
                    }
                } else if (!isDualLogicalCamera) {
                    cameraConfig = 1;
                } else if (!isDualLogicalDepthMode) {
                    cameraConfig = 2;
                } else if (!isDualStreamDepthMode) {
                    cameraConfig = 3;
                }
                maxImages = JsonConfig.getBufferCnt(2, cameraType, cameraConfig);
            } else {
                maxImages = 7;
            }
            // During an ongoing software Qcfa capture, the current camera's previous writer is
            // closed before the new one is created.
            if (SettingsHelper.isQcfaMode() && !SettingsHelper.isHwQcfa() && SettingsHelper.isQcfaSession(2) && SettingsHelper.isQcfaCaptureOngoing()) {
                ImageCaptureManager.ReprocWriterHolder previousHolder = (ImageCaptureManager.ReprocWriterHolder) instance.mReprocWriterMap.get(SettingsManager.getCurrentCameraId());
                if (previousHolder != null && previousHolder.mImageWriter != null) {
                    previousHolder.mImageWriter.close();
                    previousHolder.mImageWriter = null;
                }
            }
            reprocWriterHolder.mImageWriter = ImageWriter.newInstance(surface, maxImages);
            reprocWriterHolder.mImageWriter.setOnImageReleasedListener(new ImageCaptureManager.ImageReleasedListener(), instance.mHandler);
            // With offline reprocessing, reprocess is opened only once all camera sessions are
            // open, using the current camera id; otherwise it opens for this camera's id.
            if (SettingsHelper.isMcfSupportedByCurrentMode()) {
                if (SettingsHelper.isOfflineReprocSupported(true)) {
                    if (CameraService.getCameraStateManager().allCameraSessionsOpened()) {
                        Mcf.openReprocess(SettingsManager.getCurrentCameraId());
                    }
                } else {
                    Mcf.openReprocess(cameraId);
                }
            }
        }
        instance.mReprocWriterMap.put(cameraId, reprocWriterHolder);
    }

    /**
     * Starts background processing at once, except for motion photo jobs, which need their video
     * attached first.
     */
    public static void startBackgroundJob(CapturedImageMediaData capturedImageMediaData, SequenceIdentifier sequenceIdentifier) {
        MotionPhotosJpegDivert motionPhotosJpegDivert = ImageCaptureManager.LazyLoader.INSTANCE.mMotionPhotosDivert;
        if (motionPhotosJpegDivert != null) {
            MotionPhotosComponent motionPhotosComponent = (MotionPhotosComponent) motionPhotosJpegDivert;
            boolean isMotionPhotoJob;
            synchronized (motionPhotosComponent.mSavedMap) {
                isMotionPhotoJob = motionPhotosComponent.mMotionPhotosJobs.contains(capturedImageMediaData.mCaptureRecord.mSeqId.mMcfInstanceId.mJobId);
            }
            if (isMotionPhotoJob) {
                CameraKpiRecorder cameraKpi = CameraApp.sInstance.getCameraKpi();
                CameraKpi.KPI waitKpi = CameraKpi.KPI.WAIT_MOTION_VIDEO;
                cameraKpi.startKpiRecord(waitKpi);
                ImageCaptureManager.PendingJob pendingJob = new ImageCaptureManager.PendingJob(cameraKpi, capturedImageMediaData, sequenceIdentifier);
                int jobId = capturedImageMediaData.mCaptureRecord.mSeqId.mMcfInstanceId.mJobId;
                boolean videoReady;
                boolean stillMotionPhotoJob;
                synchronized (motionPhotosComponent.mSavedMap) {
                    // The video counts as ready only when both its start timestamp and its file
                    // are in the saved map.
                    videoReady = motionPhotosComponent.mSavedMap.containsKey(jobId + "_VIDEO_START_TIMESTAMP") && motionPhotosComponent.mSavedMap.containsKey(jobId + "_VIDEO");
                    synchronized (motionPhotosComponent.mSavedMap) {
                        stillMotionPhotoJob = motionPhotosComponent.mMotionPhotosJobs.contains(capturedImageMediaData.mCaptureRecord.mSeqId.mMcfInstanceId.mJobId);
                    }
                }
                if (videoReady) {
                    motionPhotosComponent.addMotionVideoToMedia(capturedImageMediaData);
                } else if (stillMotionPhotoJob) {
                    // Wait for the motion video before starting the job
                    motionPhotosComponent.mVideoListeners.put(String.valueOf(jobId), new Pair(capturedImageMediaData, pendingJob));
                    return;
                }
                // Reached when the video was attached or the job left the motion photo set; the
                // job starts even if no video was attached, after logging an error.
                cameraKpi.endKpiRecord(waitKpi);
                if (capturedImageMediaData.mMotionVideo == null) {
                    Log.e("ImageCaptureManager", "Missing motion photos video file");
                }
                BgJobManager.processBackgroundJob(capturedImageMediaData, sequenceIdentifier);
                return;
            }
        }
        BgJobManager.processBackgroundJob(capturedImageMediaData, sequenceIdentifier);
    }

/**
 * Pairs a reprocess ImageWriter with the lock setupReprocSurfaceWriter holds while creating it.
 */
public static final class ReprocWriterHolder {
    public ImageWriter mImageWriter;
    public final Object mImageWriterLock = new Object();
}

/**
 * Keeps what a deferred motion photo job needs to resume: the KPI recorder timing the wait, the
 * media data and the sequence identifier.
 */
public static final class PendingJob {
    public final CameraKpiRecorder mCameraKpi;
    public final CapturedImageMediaData mMediaData;
    public final SequenceIdentifier mSeqId;

    public PendingJob(CameraKpiRecorder cameraKpi, CapturedImageMediaData mediaData, SequenceIdentifier seqId) {
        this.mCameraKpi = cameraKpi;
        this.mMediaData = mediaData;
        this.mSeqId = seqId;
    }
}

/**
 * The holder idiom: the JVM builds INSTANCE, and with it the handler thread, on the first access
 * to this class, and only once.
 */
public static abstract class LazyLoader {
    public static final ImageCaptureManager INSTANCE = new ImageCaptureManager();
}

/** Sets who receives the JPEGs of document-scan captures (null: nobody). */
public static void setAdobeScanCaptureListener(AdobeScanCaptureListener listener) {
    LazyLoader.INSTANCE.mAdobeScanCaptureListener = listener;
}

/**
 * Marker type; processCapture casts the registered listener to PostCaptureReview.
 */
public interface ImageReviewListener {
}

/**
 * Registered on every reprocess writer with mHandler; a released image triggers no action.
 */
public static final class ImageReleasedListener implements ImageWriter.OnImageReleasedListener {
    @Override
    public final void onImageReleased(ImageWriter imageWriter) {
    }
}

// Keeps at most four entries; mode 0 holds capture holders whose images are closed on eviction
public static final class BoundedCaptureMap extends LinkedHashMap {
    public final int mMode;

    public BoundedCaptureMap(int mode) {
        super(4);
        this.mMode = mode;
    }

    /**
     * LinkedHashMap calls this after each put, so the map keeps insertion order and drops the
     * oldest entry once size exceeds four. Example: the fifth put evicts the first one inserted.
     */
    @Override
    public final boolean removeEldestEntry(Map.Entry entry) {
        switch (this.mMode) {
            case 0:
                boolean evict = size() > 4;
                if (evict && entry.getValue() != null && ((CaptureHolder) entry.getValue()).mImage != null) {
                    ((CaptureHolder) entry.getValue()).mImage.close();
                }
                return evict;
            default:
                return size() > 4;
        }
    }
}

public interface AdobeScanCaptureListener {
    /**
     * Receives the CapturedImageMediaData of scan captures in place of a normal save.
     */
    void onJpegImageReceived(CapturedImageMediaData capturedImageMediaData);
}
}
