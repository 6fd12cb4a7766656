package com.motorola.camera.fsm.camera.states.runnables;

import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.ArrayMap;
import android.util.Log;
import android.util.Range;
import android.util.Size;

import com.motorola.camera.AppFeatures$Feature;
import com.motorola.camera.AppFeatures$LazyLoader;
import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraKpi$KPI;
import com.motorola.camera.IqConfigManager;
import com.motorola.camera.IqConfigManager$UhdrSetting;
import com.motorola.camera.IqConfigManager$ZslSetting;
import com.motorola.camera.JsonConfig;
import com.motorola.camera.SensorTime;
import com.motorola.camera.ShotType;
import com.motorola.camera.Util;
import com.motorola.camera.analytics.AnalyticsHelper;
import com.motorola.camera.fsm.camera.CameraRunnable;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.FsmContext$BundleType;
import com.motorola.camera.fsm.camera.FsmContext$SubStateMachineType;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.fsm.camera.Trigger$Event;
import com.motorola.camera.fsm.camera.record.ImageCaptureRecord;
import com.motorola.camera.fsm.camera.record.SequenceIdentifier;
import com.motorola.camera.fsm.camera.states.SingleShotStates;
import com.motorola.camera.fsm.camera.subfsms.AutoFocusStateMachine;
import com.motorola.camera.fsm.camera.subfsms.McfStateMachine;
import com.motorola.camera.fsm.camera.subfsms.McfStateMachine$McfCancelInterface;
import com.motorola.camera.fsm.camera.subfsms.McfStateMachine$McfJobHolder;
import com.motorola.camera.jms.BgJobManager;
import com.motorola.camera.jms.BgJobManager$$ExternalSyntheticLambda0;
import com.motorola.camera.mcf.Mcf;
import com.motorola.camera.mcf.Mcf$ProgressType;
import com.motorola.camera.mcf.McfInstanceIdentifier;
import com.motorola.camera.mcf.McfParameters;
import com.motorola.camera.mcf.McfParameters$Mcf3aParams;
import com.motorola.camera.mcfmanagers.SceneModeManager;
import com.motorola.camera.saving.ImageCaptureManager;
import com.motorola.camera.saving.ImageCaptureManager$LazyLoader;
import com.motorola.camera.saving.SaveImageService;
import com.motorola.camera.settings.CameraType;
import com.motorola.camera.settings.CustomKeyHelper;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.shared.OrientationEvent$1$$ExternalSyntheticLambda0;
import com.motorola.camera.utility.ZoomHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

public final class McfCaptureRequestRunnable extends CameraRunnable implements McfStateMachine$McfCancelInterface {
    public static final Map sShotTimeoutCallbacks;
    public McfCaptureRequestRunnable$2 mHandler;
    public final Map mMcfJobHolderMap = Collections.synchronizedMap(new LinkedHashMap());
    public final Map mMcfSwJpegTimeSummationMap = Collections.synchronizedMap(new LinkedHashMap());
    public final List mMcfReprocList = Collections.synchronizedList(new LinkedList());
    public final McfCaptureRequestRunnable$$ExternalSyntheticLambda0 mSwJpegForMetaReceivedListener =
            new McfCaptureRequestRunnable$$ExternalSyntheticLambda0(this);
    public final McfCaptureRequestRunnable$1 mOnFullFrameListener = new McfCaptureRequestRunnable$1(this);
    public final McfCaptureRequestRunnable$$ExternalSyntheticLambda1 mCaptureQueueListener =
            new McfCaptureRequestRunnable$$ExternalSyntheticLambda1(this);
    static {
        Collections.synchronizedMap(new HashMap());
        Collections.synchronizedMap(new HashMap());
        sShotTimeoutCallbacks = Collections.synchronizedMap(new ArrayMap());
    }

    /**
     * Terminal check that includes STATE_MACHINE_STOPPED but not SWJPEG_REPROC_FAILURE, unlike
     * hasInstanceFailed. Keep the two lists distinct when adding progress types.
     */
    public static boolean _$$Nest$mhasInstanceCompleted(McfCaptureRequestRunnable mcfCaptureRequestRunnable,
            McfCaptureRequestRunnable$McfRequestHolder mcfRequestHolder) {
        ArrayList progressTypeArray = mcfRequestHolder.mProgressTypeArray;
        return progressTypeArray.contains(Mcf$ProgressType.ALGORITHM_FAILURE)
                || progressTypeArray.contains(Mcf$ProgressType.FRAME_COLLECTION_FAILURE)
                || progressTypeArray.contains(Mcf$ProgressType.STATE_MACHINE_FAILURE)
                || progressTypeArray.contains(Mcf$ProgressType.STATE_MACHINE_STOPPED)
                || progressTypeArray.contains(Mcf$ProgressType.EXIF_JPEG_NOT_RECEIVED)
                || progressTypeArray.contains(Mcf$ProgressType.CANCELLED);
    }

    /**
     * Builds a per-instance copy of the root record that carries its own sequence id, slot and
     * priority. Without an MCF instance id, the instance type falls back to UNUSED.
     */
    public static ImageCaptureRecord _$$Nest$smcopyRecord(ImageCaptureRecord imageCaptureRecord, SequenceIdentifier seqId,
            boolean mcfCapture, Mcf.ShotSlot shotSlot, int priority) {
        ImageCaptureRecord copy = new ImageCaptureRecord(imageCaptureRecord);
        copy.mSeqId = seqId;
        copy.mMcfCapture = mcfCapture;
        McfInstanceIdentifier mcfInstanceIdentifier = seqId.mMcfInstanceId;
        copy.mInstanceType = mcfInstanceIdentifier != null ? mcfInstanceIdentifier.getInstanceTypeClass() : Mcf.InstanceType.UNUSED;
        copy.mShotSlot = shotSlot;
        copy.mPriority = priority;
        return copy;
    }

    /**
     * Decides whether every requested JPEG for an instance has arrived or been accounted for.
     * Returns false only when the record is gone and this was already reported, so callers act on
     * the missing record once.
     */
    public static boolean checkJpegReceived(SequenceIdentifier sequenceIdentifier, McfCaptureRequestRunnable$McfRequestHolder mcfRequestHolder) {
        try {
            ImageCaptureRecord captureRecord = ImageCaptureManager.getCaptureRecord(sequenceIdentifier);
            // Failures count toward completion. With 3 requests, 2 received holders and 1 failure,
            // size is 3 and the instance is marked received.
            int size = captureRecord.mCaptureHolders.size() + mcfRequestHolder.mNumFailures;
            // When the EXIF JPEG is only kept as a backup for a software-only JPEG, one holder is
            // discounted. The size > 0 guard keeps the count from going negative.
            if (captureRecord.mShouldSaveExifJpegAsBackupImage && captureRecord.mSwJpegOnly && size > 0) {
                size--;
            }
            if (mcfRequestHolder.mNumRequests == size) {
                mcfRequestHolder.mJpegReceived = true;
            }
            // Returns true even when the counts do not match yet. mJpegReceived is set only on an
            // exact match.
            return true;
        } catch (NoSuchElementException unused) {
            // The record was already removed. The first time, this is treated as received. Repeat
            // calls return false.
            if (mcfRequestHolder.mJpegReceived) {
                return false;
            }
            mcfRequestHolder.mJpegReceived = true;
            return true;
        }
    }

    public static int getHandlerMessageId(SequenceIdentifier sequenceIdentifier) {
        // Packs the sequence id into the high 16 bits and the low 16 bits of the instance id into
        // the low half. For example, seqId 3 with instance 2 gives (3 << 16) | 2 = 196610. A null
        // instance yields seqId << 16, the same value used as the jobId in DoSnapshot and
        // CancelSnapshot. Instance ids that differ only above bit 15 map to the same message id.
        int i = sequenceIdentifier.mSeqId << 16;
        McfInstanceIdentifier mcfInstanceIdentifier = sequenceIdentifier.mMcfInstanceId;
        return (mcfInstanceIdentifier != null ? mcfInstanceIdentifier.mInstanceId & 65535 : 0) | i;
    }

    /**
     * Failure check that includes SWJPEG_REPROC_FAILURE but not STATE_MACHINE_STOPPED, unlike the
     * completion check above.
     */
    public static boolean hasInstanceFailed(McfCaptureRequestRunnable$McfRequestHolder mcfRequestHolder) {
        return mcfRequestHolder.mProgressTypeArray.contains(Mcf$ProgressType.ALGORITHM_FAILURE) || mcfRequestHolder.mProgressTypeArray.contains(Mcf$ProgressType.FRAME_COLLECTION_FAILURE) || mcfRequestHolder.mProgressTypeArray.contains(Mcf$ProgressType.STATE_MACHINE_FAILURE) || mcfRequestHolder.mProgressTypeArray.contains(Mcf$ProgressType.SWJPEG_REPROC_FAILURE) || mcfRequestHolder.mProgressTypeArray.contains(Mcf$ProgressType.EXIF_JPEG_NOT_RECEIVED) || mcfRequestHolder.mProgressTypeArray.contains(Mcf$ProgressType.CANCELLED);
    }

    /**
     * Clears the flag before playing, so later calls for the same root record stay silent.
     */
    public static void playShutterOnce(McfCaptureRequestRunnable$McfJobHolder mcfJobHolder) {
        ImageCaptureRecord imageCaptureRecord = mcfJobHolder.mRootRecord;
        if (imageCaptureRecord.mPlayShutter) {
            imageCaptureRecord.mPlayShutter = false;
            imageCaptureRecord.playCaptureSound();
        }
    }

    /**
     * Posting and registering happen under the map lock, so removeShotTimeoutCallback can never
     * see a posted runnable that is missing from the map. Entries are keyed by sequence id, and a
     * later post for the same id replaces the stored runnable.
     */
    public static void postShotTimeoutCallback(FsmContext fsmContext, int i, Runnable runnable, long j) {
        Map map = sShotTimeoutCallbacks;
        synchronized (map) {
            fsmContext.mHandler.postDelayed(runnable, j);
            map.put(Integer.valueOf(i), runnable);
        }
    }

    /**
     * Removes the stored runnable for the sequence id and cancels it on the handler. Nothing
     * happens if none is stored.
     */
    public static void removeShotTimeoutCallback(FsmContext fsmContext, int i) {
        Map map = sShotTimeoutCallbacks;
        synchronized (map) {
            Runnable runnable = (Runnable) map.remove(Integer.valueOf(i));
            if (runnable != null) {
                fsmContext.mHandler.removeCallbacks(runnable);
            }
        }
    }

    /**
     * Marks every job cancelled and sends CancelSnapshot with jobId = seqId << 16. Cleanup is
     * posted to the background handler only for jobs whose sequence already stopped, or for all
     * jobs when z is true. The others are expected to clean up when their sequence stops.
     */
    public final synchronized void cancelAllJobs(boolean z) {
        // Iterating a synchronized map's entry set requires holding the map's own lock.
        synchronized (this.mMcfJobHolderMap) {
            for (Map.Entry entry : (Set<Map.Entry>) this.mMcfJobHolderMap.entrySet()) {
                ((McfCaptureRequestRunnable$McfJobHolder) entry.getValue()).mCancelled = true;
                int intValue = ((Integer) entry.getKey()).intValue();
                McfParameters mcfParameters = new McfParameters();
                mcfParameters.addJsonObject(intValue << 16, "CancelSnapshot");
                Mcf.setEvents(mcfParameters);
                if (((McfCaptureRequestRunnable$McfJobHolder) entry.getValue()).mSequenceStopped || z) {
                    if (getBgHandler() != null) {
                        getBgHandler().post(new BgJobManager$$ExternalSyntheticLambda0(8, this, entry));
                    }
                }
            }
        }
    }

    /**
     * Tears down one job: drops per-instance capture records, background work and image
     * processing, then unregisters this job. When it was the last job, listeners and messages are
     * released too.
     */
    public final void cancelCleanup(McfCaptureRequestRunnable$McfJobHolder mcfJobHolder) {
        // A global cancel also discards pending reprocessing entries, which are shared across
        // jobs.
        if (isCancelled()) {
            this.mMcfReprocList.clear();
        }
        synchronized (mcfJobHolder.mMcfRequestHolderMap) {
            for (McfInstanceIdentifier identifier : (Set<McfInstanceIdentifier>) mcfJobHolder.mMcfRequestHolderMap.keySet()) {
                SequenceIdentifier newInstance = SequenceIdentifier.getNewInstance(identifier);
                try {
                    ImageCaptureManager.removeCaptureRecord(newInstance);
                } catch (NoSuchElementException unused) {
                }
            }
        }
        if (mcfJobHolder.isBgBound) {
            BgJobManager.cancelJob(mcfJobHolder.mRootRecord.mSeqId);
        }
        SaveImageService.removeImageProcessing(mcfJobHolder.mRootRecord);
        Map map = this.mMcfJobHolderMap;
        int i = mcfJobHolder.mRootRecord.mSeqId.mSeqId;
        map.remove(Integer.valueOf(i));
        // Only a stopped sequence is reported to the state machine as completed. A job cancelled
        // before stopping is not.
        if (mcfJobHolder.mSequenceStopped) {
            getMcfStateMachine().onJobCompleted(i);
        }
        // The capture queue listener and this cancel hook are shared by all jobs, so they are
        // removed only after the last job is gone.
        if (this.mMcfJobHolderMap.size() == 0) {
            McfCaptureRequestRunnable$$ExternalSyntheticLambda1 captureQueueListener = this.mCaptureQueueListener;
            synchronized (ImageCaptureManager.class) {
                ImageCaptureManager$LazyLoader.INSTANCE.mCaptureListeners.remove(captureQueueListener);
            }
            Handler bgHandler = getBgHandler();
            if (bgHandler != null) {
                bgHandler.removeMessages(getHandlerMessageId(mcfJobHolder.mRootRecord.mSeqId));
            }
            getMcfStateMachine().mCancelSet.remove(this);
        }
        // Reports MCF_PROCESSING as true while any other job remains.
        sendMcfProcessingCompleteTrigger(!this.mMcfJobHolderMap.isEmpty());
    }

    /**
     * Only requests cancellation and marks the job. Removal happens later in cleanup. An unknown
     * id is logged and ignored.
     */
    public final void cancelJob(int i) {
        synchronized (this.mMcfJobHolderMap) {
            McfCaptureRequestRunnable$McfJobHolder mcfJobHolder = (McfCaptureRequestRunnable$McfJobHolder) this.mMcfJobHolderMap.get(Integer.valueOf(i));
            if (mcfJobHolder == null) {
                Log.e("McfCaptureRequestRunnable", "No job matching " + i);
                return;
            }
            McfParameters mcfParameters = new McfParameters();
            mcfParameters.addJsonObject(i << 16, "CancelSnapshot");
            Mcf.setEvents(mcfParameters);
            mcfJobHolder.mCancelled = true;
        }
    }

    /**
     * Sends CAPTURE_COMPLETE at most once per job.
     */
    public final void checkCaptureComplete(McfCaptureRequestRunnable$McfJobHolder mcfJobHolder) {
        if (mcfJobHolder.mCompleteSent) {
            return;
        }
        this.mFsmContext.sendTrigger(new Trigger(Trigger$Event.CAPTURE_COMPLETE));
        mcfJobHolder.mCompleteSent = true;
    }

    public final AutoFocusStateMachine getAutoFocusStateMachine() {
        return (AutoFocusStateMachine) this.mFsmContext.getSubStateMachine(FsmContext$SubStateMachineType.AUTO_FOCUS);
    }

    /**
     * Creates the handler lazily on the mode's background looper. It is synchronized so concurrent
     * callers share one instance.
     */
    public final synchronized Handler getBgHandler() {
        if (this.mHandler == null) {
            this.mHandler = new McfCaptureRequestRunnable$2(this, this.mFsmContext.getModeSetup().getBgHandler().getLooper());
        }
        return this.mHandler;
    }

    public final McfStateMachine getMcfStateMachine() {
        return (McfStateMachine) this.mFsmContext.getSubStateMachine(FsmContext$SubStateMachineType.MCF);
    }

    public final boolean isCancelled() {
        return getMcfStateMachine().mBundle.getBoolean("CANCELLED");
    }

    /**
     * Removes any queued message with the same id before sending. Repeated checks for one sequence
     * collapse into a single pending message.
     */
    public final void postCheckCaptureRunnables(SequenceIdentifier sequenceIdentifier) {
        Handler bgHandler = getBgHandler();
        if (bgHandler != null) {
            int handlerMessageId = getHandlerMessageId(sequenceIdentifier);
            bgHandler.removeMessages(handlerMessageId);
            bgHandler.sendMessage(bgHandler.obtainMessage(handlerMessageId, sequenceIdentifier));
        }
    }

    @Override
    public final void run(StateKey key, FsmContext context, Object data) {
        super.run(key, context, data);
        // Each run starts a new capture sequence. The job count passed to analytics is the number
        // of jobs still in flight before this one is added.
        int newCaptureSequenceId = ConfigureCaptureRequestRunnable.getNewCaptureSequenceId();
        AnalyticsHelper analytics = CameraApp.sInstance.getAnalytics();
        ShotType type = ShotType.SINGLE;
        analytics.startShotToShotLogging(type, newCaptureSequenceId, this.mMcfJobHolderMap.size());
        Mcf.SceneMode nextCaptureScene = SceneModeManager.getNextCaptureScene(context);
        boolean isFallBackCapture;
        // Reads the fallback flag under the SceneModeManager class lock, which is the same lock
        // used for its other shared statics.
        synchronized (SceneModeManager.class) {
            isFallBackCapture = SceneModeManager.sIsFallBackCapture;
        }
        boolean flashExpected = SceneModeManager.isFlashExpected(context);
        FsmContext$BundleType bundleType = FsmContext$BundleType.SINGLE_SHOT;
        ImageCaptureRecord record = new ImageCaptureRecord(newCaptureSequenceId, true,
                this.mFsmContext.getBundle(bundleType), type);
        record.populateCaptureRecord(context);
        BaseBundle shotBundle = this.mFsmContext.getBundle(bundleType);
        // Focus counts as successful if passive focus succeeded or the shot bundle recorded
        // success. The bundle default is false.
        record.mMetaData.putBoolean("FOCUS_SUCCESS",
                getAutoFocusStateMachine().isPassiveFocusEnabledAndSuccessful()
                || shotBundle.getBoolean("FOCUS_SUCCESS", false));
        record.mMetaData.putBoolean("ANALYTICS_IS_CAF", getAutoFocusStateMachine().isPassiveFocus());
        record.mMetaData.putLong("FOCUS_TIME", shotBundle.getLong("FOCUS_TIME", 0L));
        record.populateExtendedInfo();
        // The shutter sound is suppressed in codec video mode.
        record.mPlayShutter = !SettingsHelper.isCodecVideoMode();
        record.mSceneMode = nextCaptureScene;
        record.mIsFlash = flashExpected;
        record.mShotBundle.putBoolean("REVIEW_REQUIRED", SettingsHelper.isPostCaptureReview());
        record.mIsSlowShot = SingleShotStates.isSlowCaptureExperience(context);
        McfCaptureRequestRunnable$McfJobHolder holder = new McfCaptureRequestRunnable$McfJobHolder();
        holder.mRootRecord = record;
        holder.mStartTime = SystemClock.elapsedRealtime();
        BaseBundle contextShotBundle = context.getBundle(bundleType);
        // An empty shot bundle always gives false.
        holder.isDeterminateFgProcessingShot = !contextShotBundle.isEmpty()
                && contextShotBundle.getBoolean("DETERMINATE_FG_PROCESSING_TIME", false);
        holder.mJpegThumbnailSize = SettingsHelper.getJpegThumbnailSize();
        holder.isFallBack = isFallBackCapture;
        // The holder must be in the map before the timeout block and the DoSnapshot path below,
        // because both look it up by sequence id.
        this.mMcfJobHolderMap.put(record.mSeqId.mSeqId, holder);
        if (record.mShotType == type && !SettingsHelper.isServiceMode()) {
            SaveImageService.saveImageBeforeProcessing(record);
        }
        if (SettingsHelper.isScanMode()) {
            Bundle scanBundle = this.mFsmContext.getBundle(bundleType);
            record.mShotBundle.putInt("DOCUMENT_WIDTH", scanBundle.getInt("DOCUMENT_WIDTH", 0));
            record.mShotBundle.putInt("DOCUMENT_HEIGHT", scanBundle.getInt("DOCUMENT_HEIGHT", 0));
            record.mShotBundle.putIntegerArrayList("DOCUMENT_POINTS", scanBundle.getIntegerArrayList("DOCUMENT_POINTS"));
        }
        // SEQ_ID is stored here and read back further down. The job is dispatched only if it
        // round-trips and its holder exists.
        this.mFsmContext.getBundle(bundleType).putParcelable("SEQ_ID", record.mSeqId);
        this.mFsmContext.getBundle(bundleType).putBoolean("REVIEW_REQUIRED", SettingsHelper.isPostCaptureReview());
        this.mFsmContext.getBundle(FsmContext$BundleType.SESSION).putBoolean("MCF_PROCESSING", true);
        record.mDownCount = context.getBundle(bundleType).getInt("ON_DOWN_COUNT", 1);
        record.mDownDuration = context.getBundle(bundleType).getLong("ON_DOWN_DURATION", 0L);
        BaseBundle downJobsBundle = context.getBundle(bundleType);
        Map stateMap = McfStateMachine.sStateMap;
        // When ON_DOWN_JOBS is absent, the current number of MCF state-machine jobs is used.
        record.mDownJobs = downJobsBundle.getInt("ON_DOWN_JOBS", stateMap.size());
        // Schedule the fast capture UI timeouts for this shot; a non-positive scene timeout skips all of them
        timeouts:
        {
            if (!JsonConfig.mDeviceConfigHolder.mFastCaptureUITimeoutMap.isEmpty()
                    || SettingsHelper.isFastCaptureUIModes(this.mFsmContext)
                    || SettingsHelper.supportShutterAnimationUIForPortraitMode()) {
                int shotSeqId = record.mSeqId.mSeqId;
                McfCaptureRequestRunnable$McfJobHolder timeoutHolder = (McfCaptureRequestRunnable$McfJobHolder) this.mMcfJobHolderMap.get(shotSeqId);
                if (timeoutHolder == null) {
                    Log.e("McfCaptureRequestRunnable", "processForTimeout invalid holder!");
                } else {
                    Mcf.SceneMode shotScene = timeoutHolder.mRootRecord.mSceneMode;
                    Map timeoutMap = JsonConfig.mDeviceConfigHolder.mFastCaptureUITimeoutMap;
                    if (timeoutMap != null && timeoutMap.containsKey(shotScene.name())) {
                        Map currentTimeoutMap = JsonConfig.mDeviceConfigHolder.mFastCaptureUITimeoutMap;
                        long timeout;
                        if (currentTimeoutMap != null && currentTimeoutMap.containsKey(shotScene.name())) {
                            timeout = (Long) currentTimeoutMap.get(shotScene.name());
                        } else {
                            timeout = 0L;
                        }
                        // A missing or non-positive timeout for the scene exits the whole block.
                        // In that case the night-vision and portrait callbacks below are skipped
                        // as well.
                        if (timeout <= 0L) {
                            break timeouts;
                        }
                        postShotTimeoutCallback(this.mFsmContext, shotSeqId,
                                new OrientationEvent$1$$ExternalSyntheticLambda0(this, shotSeqId, 5), timeout);
                    }
                    // All three callbacks share the shot's sequence id as their key, so only the
                    // last one posted stays registered for removal.
                    if (SettingsHelper.isFastCaptureUIForNightVisionMode()) {
                        postShotTimeoutCallback(this.mFsmContext, shotSeqId,
                                new McfCaptureRequestRunnable$$ExternalSyntheticLambda3(this, timeoutHolder, 0),
                                SettingsHelper.getFastCaptureTimeForNVMode());
                    }
                    if (SettingsHelper.supportShutterAnimationUIForPortraitMode()) {
                        postShotTimeoutCallback(this.mFsmContext, shotSeqId,
                                new McfCaptureRequestRunnable$$ExternalSyntheticLambda3(this, timeoutHolder, 1),
                                ((Integer) AppFeatures$LazyLoader.INSTANCE.getValue(AppFeatures$Feature.SHUTTER_ANIMATION_FOR_TF_BOKEH,
                                0)).intValue());
                    }
                }
            }
        }
        Bundle captureBundle = this.mFsmContext.getBundle(bundleType);
        SequenceIdentifier seqId = (SequenceIdentifier) captureBundle.getParcelable("SEQ_ID");
        Trigger trigger;
        // A missing sequence id or holder ends the run with an ERROR trigger, and no snapshot is
        // requested.
        if (seqId == null) {
            Log.e("McfCaptureRequestRunnable", "No valid seqId");
            trigger = new Trigger(Trigger$Event.ERROR);
        } else {
            McfCaptureRequestRunnable$McfJobHolder jobHolder = (McfCaptureRequestRunnable$McfJobHolder) this.mMcfJobHolderMap.get(seqId.mSeqId);
            if (jobHolder == null) {
                Log.e("McfCaptureRequestRunnable", "jobHolder for seqId:" + seqId + " is NULL");
                trigger = new Trigger(Trigger$Event.ERROR);
            } else {
                int orientation = Util.correctOrientationRelativeToSensor(this.mFsmContext.isCliDisplay());
                boolean cliDisplay = this.mFsmContext.isCliDisplay();
                boolean frontMirror = (Boolean) SettingsManager.get(SettingsManager.FRONT_MIRROR).mValue
                        && (SettingsHelper.isCurrentFrontCamera() || cliDisplay);
                Mcf.SceneMode sceneMode = jobHolder.mRootRecord.mSceneMode;
                McfStateMachine mcfStateMachine = getMcfStateMachine();
                int jobSeqId = seqId.mSeqId;
                // The job is registered with the MCF state machine under the state map lock before
                // any event is sent.
                synchronized (stateMap) {
                    stateMap.put(jobSeqId, new McfStateMachine$McfJobHolder(sceneMode));
                    mcfStateMachine.mCurrentFsmJobs.add(jobSeqId);
                }
                McfParameters parameters = new McfParameters();
                // A depth level of -1 is sent when the depth shot is not ready.
                int noDepthLevel = -1;
                if (SettingsHelper.isCurrentMode(6)) {
                    int bokehLevel = (int) SettingsHelper.getBokehLevel();
                    parameters.setDualDepthParameters(SettingsHelper.isDepthShotReady() ? bokehLevel : noDepthLevel, false);
                } else if (SettingsHelper.isCurrentMode(16)) {
                    int cutoutLevel = (Integer) SettingsManager.get(SettingsManager.CUTOUT_DEFAULT_LEVEL).mValue;
                    parameters.setDualDepthParameters(SettingsHelper.isDepthShotReady() ? cutoutLevel : noDepthLevel, true);
                }
                float zoomRatio = (Float) SettingsManager.get(SettingsManager.ZOOM).mValue;
                if (ZoomHelper.isContinuousKnifeSwitch()) {
                    // The zoom is handled as its reciprocal for the UI mapping and then inverted
                    // back.
                    zoomRatio = 1.0F / ZoomHelper.getUIZoomXMappingManual(1.0F / zoomRatio,
                            SettingsManager.getCurrentCameraType());
                }
                // If the inverse zoom falls inside PSZ_4X_RANGE, it snaps to the range's upper
                // bound before being inverted again.
                if (SettingsHelper.isPzs4XMappingNeeded()) {
                    float inverseZoom = 1.0F / zoomRatio;
                    Range range = ZoomHelper.PSZ_4X_RANGE;
                    zoomRatio = 1.0F / (range.contains(Float.valueOf(inverseZoom)) ? ((Float) range.getUpper()).floatValue() : inverseZoom);
                }
                McfStateMachine stateMachine = getMcfStateMachine();
                String currentCameraId = SettingsManager.getCurrentCameraId();
                Map m3aMap = stateMachine.m3aMap;
                // Cached 3A parameters for the current camera are used when present. Otherwise an
                // empty parameter set is used, and its null fields are simply omitted from the
                // JSON.
                McfParameters$Mcf3aParams params = m3aMap.containsKey(currentCameraId)
                        ? (McfParameters$Mcf3aParams) m3aMap.get(currentCameraId) : new McfParameters$Mcf3aParams();
                int snapshotInterval;
                // App-controlled shutter sends an interval of 0. Otherwise the configured minimum
                // interval for the scene is used.
                if (JsonConfig.mDeviceConfigHolder.mUseAppShutterControl) {
                    snapshotInterval = 0;
                } else {
                    snapshotInterval = JsonConfig.getSnapshotMinInterval(sceneMode.name());
                }
                int autoCaptureType = captureBundle.getInt("CAPTURE_AUTO_CAPTURE_TYPE", 0);
                long autoCaptureRefTime = captureBundle.getLong("CAPTURE_AUTO_CAPTURE_REF_TIME", -1L);
                boolean bgServiceEnabled = false;
                if (SettingsHelper.isBgServiceProcessingEnable()) {
                    Size picSize = (Size) SettingsManager.get(SettingsManager.PICTURE_SIZE).mValue;
                    int width = picSize.getWidth();
                    // Background service processing is enabled only when width × height is within
                    // the limit. For example, 4000×3000 = 12,000,000 pixels. With no limit
                    // configured, the default is Integer.MAX_VALUE.
                    bgServiceEnabled = picSize.getHeight() * width
                            <= ((Integer) AppFeatures$LazyLoader.INSTANCE.getValue(AppFeatures$Feature.BG_SERVICE_PIC_RES_LIMIT,
                            Integer.valueOf(Integer.MAX_VALUE))).intValue();
                }
                boolean focusTimeout = captureBundle.getBoolean("FOCUS_TIMEOUT", false);
                // Display-flash torch combined with MFNR is not treated as flash for this request.
                boolean isFlash = jobHolder.mRootRecord.mIsFlash
                        && !(SettingsHelper.isDisplayFlashTorchModeEnable() && SettingsHelper.isMfnrEnabledForCurrentMode());
                IqConfigManager$ZslSetting zslSetting;
                if (IqConfigManager.getInstance().mZslSettings.containsKey(sceneMode.toString())) {
                    zslSetting = (IqConfigManager$ZslSetting) IqConfigManager.getSettingFromListForLux((List) IqConfigManager.getInstance().mZslSettings
                            .get(sceneMode.toString()));
                } else {
                    zslSetting = null;
                }
                // The scene's ZSL setting for the current lux is preferred, with "default" as the
                // fallback. If neither yields a setting, ZSL stays off.
                if (zslSetting == null) {
                    zslSetting = (IqConfigManager$ZslSetting) IqConfigManager.getSettingFromListForLux((List) IqConfigManager.getInstance().mZslSettings
                            .get("default"));
                }
                boolean useZsl = false;
                if (zslSetting != null) {
                    boolean cameraUseZsl = SettingsHelper.isCurrentFrontCamera() ? zslSetting.frontCameraUseZsl
                            : zslSetting.useZsl;
                    // Flash always disables ZSL.
                    useZsl = !isFlash && cameraUseZsl;
                }
                // The YUV capture KPI is recorded only for non-ZSL shots.
                if (!useZsl && Util.KPI) {
                    CameraApp.sInstance.getCameraKpi().startKpiRecord(CameraKpi$KPI.SHOT_TO_SHOT_YUV_CAPTURE);
                }
                long touchDownTime = SensorTime.convertTime(captureBundle.getLong("ON_DOWN"));
                long touchUpTime = SensorTime.convertTime(captureBundle.getLong("ON_UP"));
                long captureTime = jobHolder.mRootRecord.mCaptureTime;
                Size pictureSize = (Size) SettingsManager.get(SettingsManager.PICTURE_SIZE).mValue;
                int jpegQuality = SettingsHelper.getJpegQuality();
                int thumbnailJpegQuality = SettingsHelper.getThumbnailJpegQuality();
                boolean finalJpegSizeBasedOnInput = SettingsHelper.isMultiYuvInputWithoutReproc()
                        && AppFeatures$LazyLoader.INSTANCE.supports(AppFeatures$Feature.SENSOR_RATIO_SAME_TO_PREVIEW);
                // Must match the CancelSnapshot id (seqId << 16) so that cancellation reaches this
                // job.
                int jobId = seqId.mSeqId << 16;
                String aiSceneType = (String) SettingsManager.get(SettingsManager.AI_SCENE_DETECT_TYPE).mValue;
                boolean isFallBack = jobHolder.isFallBack;
                if (SettingsHelper.isMultiYuvInputWithoutReproc() && SettingsHelper.isPostProcSupported()) {
                    CameraType offlineReprocCameraType = SettingsManager.getOfflineReprocCameraType(jobHolder.mRootRecord.mSatPhysicalCameraId);
                    if (offlineReprocCameraType != CameraType.UNKNOWN) {
                        pictureSize = SettingsManager.getOfflineReprocPictureSize(pictureSize, offlineReprocCameraType);
                        if (SettingsHelper.getPhotoScaleSizes(SettingsManager.getCameraId(offlineReprocCameraType)) != null) {
                            // Scale sizes for the offline reprocessing camera override input-based
                            // JPEG sizing.
                            finalJpegSizeBasedOnInput = false;
                        }
                    }
                }
                int[] rawHdrEvList = captureBundle.getIntArray("RAW_HDR_EV_LIST");
                if (rawHdrEvList != null) {
                    jobHolder.mRootRecord.mRawHdrEvList = rawHdrEvList;
                    // The EV list is consumed here, and clearing it keeps the next shot from
                    // reusing it.
                    captureBundle.putIntArray("RAW_HDR_EV_LIST", null);
                } else {
                    Mcf.SceneMode rawHdrMode = Mcf.SceneMode.RAW_HDR;
                    // Without a bundle list, RAW_HDR shots on cameras that support ZSL frames take
                    // the list from the scene parameters.
                    if (sceneMode == rawHdrMode && SettingsHelper.isMetaDataTrue(SettingsManager.getCurrentCameraId(),
                            CustomKeyHelper.ZSL_FRAME_SUPPORT)) {
                        Object evList;
                        synchronized (SceneModeManager.class) {
                            evList = SceneModeManager.sSceneParams.get(rawHdrMode);
                        }
                        if (evList != null) {
                            jobHolder.mRootRecord.mRawHdrEvList = (int[]) evList;
                            if (Util.STABILITY_DEBUG) {
                                Log.d("McfCaptureRequestRunnable", "set evList");
                            }
                        }
                    }
                }
                Integer rtBokehState;
                if (SettingsHelper.isPortraitMode()) {
                    rtBokehState = (Integer) SettingsManager.get(SettingsManager.RTBOKEH_STATES).mValue;
                } else {
                    rtBokehState = null;
                }
                boolean supportsUltraHdr = false;
                if (!this.mFsmContext.isCliDisplay() && SettingsHelper.isPhotoMode()
                        && SettingsManager.isCurrentBackFacing()) {
                    Object offlinePostProc = SettingsManager.getCameraCharacteristic(SettingsManager.getCurrentCameraId(),
                            CustomKeyHelper.MOT_SUPPORT_OFFLINE_POSTPROC_KEY);
                    // Ultra HDR requires the main display, photo mode, a back-facing camera, and
                    // the offline post-processing characteristic matching ULTRA_HDR_BYTE.
                    supportsUltraHdr = SettingsHelper.ULTRA_HDR_BYTE.equals(offlinePostProc);
                }
                boolean doUltraHdr = false;
                if (supportsUltraHdr) {
                    List uhdrSettings = (List) IqConfigManager.getInstance().mUhdrSettings.get(sceneMode.toString());
                    IqConfigManager$UhdrSetting uhdrSetting;
                    if (IqConfigManager.getInstance().mUhdrSettings.containsKey(sceneMode.toString())) {
                        uhdrSetting = (IqConfigManager$UhdrSetting) IqConfigManager.getSettingFromListForLux((List) IqConfigManager.getInstance().mUhdrSettings
                                .get(sceneMode.toString()));
                    } else {
                        uhdrSetting = null;
                    }
                    // Ultra HDR uses the same lux-based lookup as ZSL, with "default" as the
                    // fallback.
                    if (uhdrSetting == null) {
                        uhdrSetting = (IqConfigManager$UhdrSetting) IqConfigManager.getSettingFromListForLux((List) IqConfigManager.getInstance().mUhdrSettings
                                .get("default"));
                    }
                    doUltraHdr = uhdrSetting != null && uhdrSetting.useUhdr;
                }
                Mcf.SceneMode moonChooseScene = SceneModeManager.sMoonChooseScene;
                // A comma is needed only if depth parameters were already appended to this
                // McfParameters.
                if (!parameters.mIsEmpty) {
                    parameters.mJsonString.append(',');
                }
                parameters.mIsEmpty = false;
                // DoSnapshot is built by hand as JSON. String values such as sceneMode, aiScene
                // and moonSceneMode are quoted but not escaped.
                parameters.mJsonString.append("{\"");
                parameters.mJsonString.append("DoSnapshot");
                parameters.mJsonString.append("\":{\"jobId\":");
                parameters.mJsonString.append(jobId);
                parameters.mJsonString.append(",\"touchDownTime\":");
                parameters.mJsonString.append(touchDownTime);
                parameters.mJsonString.append(",\"touchUpTime\":");
                parameters.mJsonString.append(touchUpTime);
                parameters.mJsonString.append(",\"sceneMode\":");
                parameters.mJsonString.append("\"" + sceneMode + "\"");
                parameters.mJsonString.append(",\"zoomRatio\":");
                parameters.mJsonString.append(zoomRatio);
                parameters.mJsonString.append(",\"bgServiceEnabled\":");
                parameters.mJsonString.append(bgServiceEnabled);
                parameters.mJsonString.append(",\"focusTimeout\":");
                parameters.mJsonString.append(focusTimeout);
                parameters.mJsonString.append(",\"useZsl\":");
                parameters.mJsonString.append(useZsl);
                parameters.mJsonString.append(",\"isFlash\":");
                parameters.mJsonString.append(isFlash);
                parameters.mJsonString.append(",\"javaCaptureRecordTimestamp\":");
                parameters.mJsonString.append(captureTime);
                parameters.mJsonString.append(",\"jpegWidth\":");
                parameters.mJsonString.append(pictureSize.getWidth());
                parameters.mJsonString.append(",\"jpegHeight\":");
                parameters.mJsonString.append(pictureSize.getHeight());
                parameters.mJsonString.append(",\"imageJpegQuality\":");
                parameters.mJsonString.append(jpegQuality);
                parameters.mJsonString.append(",\"thumbJpegQuality\":");
                parameters.mJsonString.append(thumbnailJpegQuality);
                parameters.mJsonString.append(", \"aiScene\":\"");
                parameters.mJsonString.append(aiSceneType);
                parameters.mJsonString.append("\", \"isFallBack\":");
                parameters.mJsonString.append(isFallBack);
                if (params.mExposureTime != null) {
                    parameters.mJsonString.append(",\"expTime\":");
                    parameters.mJsonString.append(params.mExposureTime);
                }
                Integer sensitivity = params.mSensitivity;
                if (sensitivity != null) {
                    parameters.mJsonString.append(",\"sensitivity\":");
                    parameters.mJsonString.append(sensitivity);
                }
                Integer boost = params.mBoost;
                if (boost != null) {
                    parameters.mJsonString.append(",\"boost\":");
                    parameters.mJsonString.append(boost);
                }
                Float iso100Gain = params.mIso100Gain;
                if (iso100Gain != null) {
                    parameters.mJsonString.append(",\"iso100gain\":");
                    parameters.mJsonString.append(iso100Gain);
                }
                Float lensFocusDistance = params.mLensFocusDistance;
                if (lensFocusDistance != null) {
                    parameters.mJsonString.append(",\"focusDistance\":");
                    parameters.mJsonString.append(lensFocusDistance);
                }
                parameters.mJsonString.append(",\"orientation\":");
                parameters.mJsonString.append(orientation);
                parameters.mJsonString.append(",\"frontMirror\":");
                parameters.mJsonString.append(frontMirror);
                if (autoCaptureType != 0) {
                    parameters.mJsonString.append(",\"autoCaptureType\":");
                    parameters.mJsonString.append(autoCaptureType);
                    // Both 0 and -1 mean there is no reference time, so the field is left out.
                    if (autoCaptureRefTime != 0L && autoCaptureRefTime != -1L) {
                        parameters.mJsonString.append(",\"autoCaptureRefTimestampNs\":");
                        parameters.mJsonString.append(autoCaptureRefTime);
                    }
                }
                if (rtBokehState != null) {
                    parameters.mJsonString.append(",\"rtBokehState\":");
                    parameters.mJsonString.append(rtBokehState);
                }
                parameters.mJsonString.append(",\"doUltraHDR\":");
                parameters.mJsonString.append(doUltraHdr);
                parameters.mJsonString.append(",\"moonSceneMode\":");
                parameters.mJsonString.append("\"" + moonChooseScene + "\"");
                parameters.mJsonString.append(",\"snapshotInterval\":");
                parameters.mJsonString.append(snapshotInterval);
                parameters.mJsonString.append(",\"finalJpegSizeBasedOnInput\":");
                parameters.mJsonString.append(finalJpegSizeBasedOnInput);
                parameters.mJsonString.append("}}");
                // On success the method returns without sending a trigger. Completion is reported
                // later through the listeners.
                Handler bgHandler = getBgHandler();
                if (bgHandler != null) {
                    McfCaptureRequestRunnable$$ExternalSyntheticLambda1 captureQueueListener = this.mCaptureQueueListener;
                    synchronized (ImageCaptureManager.class) {
                        ImageCaptureManager manager = ImageCaptureManager$LazyLoader.INSTANCE;
                        // The listener is registered once and shared across jobs, and is removed
                        // only when the last job is cleaned up.
                        if (!manager.mCaptureListeners.containsKey(captureQueueListener)) {
                            manager.mCaptureListeners.put(captureQueueListener, bgHandler);
                        }
                    }
                    // Registering for cancellation and the full-frame listener must happen before
                    // setEvents, so that early callbacks or a cancel reach this runnable.
                    getMcfStateMachine().mCancelSet.add(this);
                    Mcf.setFullFrameListener(this.mOnFullFrameListener, bgHandler);
                    Mcf.setEvents(parameters);
                    return;
                }
                Log.e("McfCaptureRequestRunnable", "bgHandler is NULL");
                trigger = new Trigger(Trigger$Event.ERROR);
            }
        }
        this.mFsmContext.sendTrigger(trigger);
    }

    /**
     * Updates the session flag and sends MCF_PROCESSING_COMPLETE carrying the same value.
     */
    public final void sendMcfProcessingCompleteTrigger(boolean z) {
        this.mFsmContext.getBundle(FsmContext$BundleType.SESSION).putBoolean("MCF_PROCESSING", z);
        Bundle bundle = new Bundle(1);
        bundle.putBoolean("MCF_PROCESSING", z);
        this.mFsmContext.sendTrigger(new Trigger(Trigger$Event.MCF_PROCESSING_COMPLETE, bundle, false));
    }
}
