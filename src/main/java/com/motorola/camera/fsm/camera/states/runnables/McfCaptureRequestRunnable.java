/*
 * Starts one single-shot capture through Mcf and tracks it until its frames, JPEGs and failures
 * are all accounted for. run() builds a root ImageCaptureRecord and an McfJobHolder, schedules
 * optional UI timeouts, registers listeners on a lazily created background handler and sends a
 * DoSnapshot JSON event. The nested runnables turn Mcf metadata into capture requests, tag each
 * builder with its SequenceIdentifier and wrap them in BracketingCaptureRequestRunnable, whose
 * camera callbacks play the shutter, adjust MFNR burst throttling, count failures and post check
 * messages. Jobs live in mMcfJobHolderMap keyed by sequence id, each with per-instance
 * McfRequestHolders that RunnablesStatus summarizes; cancelCleanup removes a job and reports
 * MCF_PROCESSING_COMPLETE.
 */
package com.motorola.camera.fsm.camera.states.runnables;

import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.ArrayMap;
import android.util.Log;
import android.util.Range;
import android.util.Size;

import com.motorola.camera.AppFeatures;
import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraKpi;
import com.motorola.camera.IqConfigManager;
import com.motorola.camera.JsonConfig;
import com.motorola.camera.SensorTime;
import com.motorola.camera.ShotType;
import com.motorola.camera.Util;
import com.motorola.camera.analytics.AnalyticsHelper;
import com.motorola.camera.fsm.camera.CameraRunnable;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.fsm.camera.record.ImageCaptureRecord;
import com.motorola.camera.fsm.camera.record.SequenceIdentifier;
import com.motorola.camera.fsm.camera.states.SingleShotStates;
import com.motorola.camera.fsm.camera.subfsms.AutoFocusStateMachine;
import com.motorola.camera.fsm.camera.subfsms.McfStateMachine;
import com.motorola.camera.jms.BgJobManager;
import com.motorola.camera.jms.BgJobRunnable;
import com.motorola.camera.mcf.Mcf;
import com.motorola.camera.mcf.McfInstanceIdentifier;
import com.motorola.camera.mcf.McfParameters;
import com.motorola.camera.mcfmanagers.SceneModeManager;
import com.motorola.camera.saving.ImageCaptureManager;
import com.motorola.camera.saving.SaveImageService;
import com.motorola.camera.settings.CameraType;
import com.motorola.camera.settings.CustomKeyHelper;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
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
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import java.util.HashSet;
import com.motorola.camera.device.CameraService;
import com.motorola.camera.device.callables.CameraListener;
import com.motorola.camera.fsm.RequestWrapper;
import com.motorola.camera.fsm.camera.modes.RequestBuilderHelper;
import com.motorola.camera.mcf.McfCallbackProcessTimeEstimate;
import com.motorola.camera.fsm.camera.SurfaceManager;
import com.motorola.camera.mcf.McfMetadata;
import com.motorola.camera.scenedetection.SceneDetectionManager;
import com.motorola.camera.scenedetection.scene.Scene;
import com.motorola.camera.scenedetection.scene.VendorTagScene;
import java.util.Objects;
import java.util.Vector;
import java.util.function.Consumer;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.Iterator;

/**
 * One instance can hold several jobs at once, one per root sequence id. It implements
 * McfCancelInterface so that it can sit in the MCF state machine's mCancelSet. run() adds it to
 * that set, and cancelCleanup takes it out once no jobs are left.
 */
public final class McfCaptureRequestRunnable extends CameraRunnable implements McfStateMachine.McfCancelInterface {
    /**
     * Static and shared by every instance. Maps a shot sequence id to the last runnable posted for
     * it by postShotTimeoutCallback. A later post for the same id replaces the map entry, so
     * removeShotTimeoutCallback can cancel only the most recent runnable.
     */
    public static final Map sShotTimeoutCallbacks;
    public McfCaptureRequestHandler mHandler;
    /**
     * Insertion-ordered map from root sequence id to McfJobHolder. run() adds an entry and
     * cancelCleanup removes it. When it becomes empty, cleanup unregisters the capture queue
     * listener, and MCF_PROCESSING is reported as false. Iteration must hold the map's own lock.
     */
    public final Map mMcfJobHolderMap = Collections.synchronizedMap(new LinkedHashMap());
    public final Map mMcfSwJpegTimeSummationMap = Collections.synchronizedMap(new LinkedHashMap());
    /**
     * Holds McfReprocHolder entries. sendComplete removes the entry whose mReprocRequest equals
     * the finishing runnable. cancelCleanup clears the whole list when the state machine bundle is
     * marked CANCELLED.
     */
    public final List mMcfReprocList = Collections.synchronizedList(new LinkedList());
    /**
     * Each listener is built with this instance as its owner. onRequest adds this one to
     * ImageCaptureManager's SW JPEG listener set when a request needs an EXIF JPEG.
     */
    public final McfCaptureRequestRunnableSwJpegImageListener mSwJpegForMetaReceivedListener =
            new McfCaptureRequestRunnableSwJpegImageListener(this);
    public final McfCaptureRequestRunnableListener mOnFullFrameListener = new McfCaptureRequestRunnableListener(this);
    /**
     * run() registers this listener with ImageCaptureManager on the background handler, at most
     * once. cancelCleanup removes it when the last job is gone.
     */
    public final McfCaptureRequestRunnableJpegImageListener mCaptureQueueListener =
            new McfCaptureRequestRunnableJpegImageListener(this);
    static {
        Collections.synchronizedMap(new HashMap());
        Collections.synchronizedMap(new HashMap());
        // Besides being a synchronized wrapper, the map is also locked as a whole by post and
        // remove. This keeps posting the runnable and recording it in one step.
        sShotTimeoutCallbacks = Collections.synchronizedMap(new ArrayMap());
    }

    /**
     * An instance counts as completed once any terminal progress type has been recorded for it.
     * Compared with hasInstanceFailed, STATE_MACHINE_STOPPED counts here but SWJPEG_REPROC_FAILURE
     * does not. RunnablesStatus folds this result into allComplete.
     */
    public final boolean hasInstanceCompleted(
            McfCaptureRequestRunnable.McfRequestHolder mcfRequestHolder) {
        ArrayList progressTypeArray = mcfRequestHolder.mProgressTypeArray;
        return progressTypeArray.contains(Mcf.ProgressType.ALGORITHM_FAILURE)
                || progressTypeArray.contains(Mcf.ProgressType.FRAME_COLLECTION_FAILURE)
                || progressTypeArray.contains(Mcf.ProgressType.STATE_MACHINE_FAILURE)
                || progressTypeArray.contains(Mcf.ProgressType.STATE_MACHINE_STOPPED)
                || progressTypeArray.contains(Mcf.ProgressType.EXIF_JPEG_NOT_RECEIVED)
                || progressTypeArray.contains(Mcf.ProgressType.CANCELLED);
    }

    /**
     * Copies the root record and rebinds the copy to one MCF instance's sequence id, slot and
     * priority. The instance type comes from the identifier's instance class. When the sequence id
     * carries no instance identifier, the type is UNUSED.
     */
    public static ImageCaptureRecord copyRecord(ImageCaptureRecord imageCaptureRecord, SequenceIdentifier seqId,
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
     * Marks the request holder's JPEG as received once the number of delivered captures plus
     * recorded failures reaches the number of requests. It returns true whenever a capture record
     * exists, whether or not the counts match, and callers then post a capture check. If the
     * record has already gone, it returns true only the first time, so a check is posted just
     * once.
     */
    public static boolean checkJpegReceived(SequenceIdentifier sequenceIdentifier, McfCaptureRequestRunnable.McfRequestHolder mcfRequestHolder) {
        try {
            ImageCaptureRecord captureRecord = ImageCaptureManager.getCaptureRecord(sequenceIdentifier);
            int size = captureRecord.mCaptureHolders.size() + mcfRequestHolder.mNumFailures;
            // A record that saves the EXIF JPEG as a backup image and is SW-JPEG-only holds one
            // extra capture holder, which is not counted. For example, with 3 requests, 3 holders
            // and 1 failure, the count is 4, minus 1 gives 3, so the JPEG is marked received.
            if (captureRecord.mShouldSaveExifJpegAsBackupImage && captureRecord.mSwJpegOnly && size > 0) {
                size--;
            }
            if (mcfRequestHolder.mNumRequests == size) {
                mcfRequestHolder.mJpegReceived = true;
            }
            return true;
        } catch (NoSuchElementException unused) {
            if (mcfRequestHolder.mJpegReceived) {
                return false;
            }
            mcfRequestHolder.mJpegReceived = true;
            return true;
        }
    }

    /**
     * Packs the sequence id into the high 16 bits and the low 16 bits of the instance id into the
     * low bits. For example, sequence 3 and instance 5 give 196613. With no instance identifier
     * the result is 196608, the same value as the jobId sent in DoSnapshot and CancelSnapshot for
     * sequence 3.
     */
    public static int getHandlerMessageId(SequenceIdentifier sequenceIdentifier) {
        int seqIdHigh = sequenceIdentifier.mSeqId << 16;
        McfInstanceIdentifier mcfInstanceIdentifier = sequenceIdentifier.mMcfInstanceId;
        return (mcfInstanceIdentifier != null ? mcfInstanceIdentifier.mInstanceId & 65535 : 0) | seqIdHigh;
    }

    /**
     * Lists the failure progress types: any one of them makes the instance failed. RunnablesStatus
     * uses this both to skip instances and to decide allFailed and allJpegsReceived.
     */
    public static boolean hasInstanceFailed(McfCaptureRequestRunnable.McfRequestHolder mcfRequestHolder) {
        return mcfRequestHolder.mProgressTypeArray.contains(Mcf.ProgressType.ALGORITHM_FAILURE) || mcfRequestHolder.mProgressTypeArray.contains(Mcf.ProgressType.FRAME_COLLECTION_FAILURE) || mcfRequestHolder.mProgressTypeArray.contains(Mcf.ProgressType.STATE_MACHINE_FAILURE) || mcfRequestHolder.mProgressTypeArray.contains(Mcf.ProgressType.SWJPEG_REPROC_FAILURE) || mcfRequestHolder.mProgressTypeArray.contains(Mcf.ProgressType.EXIF_JPEG_NOT_RECEIVED) || mcfRequestHolder.mProgressTypeArray.contains(Mcf.ProgressType.CANCELLED);
    }

    /**
     * Clears mPlayShutter before playing, so any later call for the same root record skips the
     * sound.
     */
    public static void playShutterOnce(McfCaptureRequestRunnable.McfJobHolder mcfJobHolder) {
        ImageCaptureRecord imageCaptureRecord = mcfJobHolder.mRootRecord;
        if (imageCaptureRecord.mPlayShutter) {
            imageCaptureRecord.mPlayShutter = false;
            imageCaptureRecord.playCaptureSound();
        }
    }

    /**
     * Posting and recording happen under the map lock, so a concurrent removeShotTimeoutCallback
     * cannot see the runnable posted but not yet recorded.
     */
    public static void postShotTimeoutCallback(FsmContext fsmContext, int seqId, Runnable runnable, long delayMs) {
        Map map = sShotTimeoutCallbacks;
        synchronized (map) {
            fsmContext.mHandler.postDelayed(runnable, delayMs);
            map.put(Integer.valueOf(seqId), runnable);
        }
    }

    /**
     * Removes only the runnable recorded for this id. Nothing happens if none is recorded, for
     * example when the timeout already fired or no timeout was configured.
     */
    public static void removeShotTimeoutCallback(FsmContext fsmContext, int seqId) {
        Map map = sShotTimeoutCallbacks;
        synchronized (map) {
            Runnable runnable = (Runnable) map.remove(Integer.valueOf(seqId));
            if (runnable != null) {
                fsmContext.mHandler.removeCallbacks(runnable);
            }
        }
    }

    /**
     * Marks every job cancelled and sends CancelSnapshot with jobId = seqId << 16. Cleanup is
     * posted to the background handler only for jobs whose sequence already stopped, or for all
     * jobs when cleanupAll is true. The others are expected to clean up when their sequence stops.
     */
    public final synchronized void cancelAllJobs(boolean cleanupAll) {
        // The method lock alone does not guard the synchronized map, and iterating over its entry
        // set needs the map's own lock. BgJobRunnable is given the live entry.
        synchronized (this.mMcfJobHolderMap) {
            for (Map.Entry entry : (Set<Map.Entry>) this.mMcfJobHolderMap.entrySet()) {
                ((McfCaptureRequestRunnable.McfJobHolder) entry.getValue()).mCancelled = true;
                int seqId = ((Integer) entry.getKey()).intValue();
                McfParameters mcfParameters = new McfParameters();
                // The job id is seqId shifted left by 16, matching the jobId that run() puts in
                // DoSnapshot, so Mcf can tie the cancel to that snapshot.
                mcfParameters.addJsonObject(seqId << 16, "CancelSnapshot");
                Mcf.setEvents(mcfParameters);
                if (((McfCaptureRequestRunnable.McfJobHolder) entry.getValue()).mSequenceStopped || cleanupAll) {
                    if (getBgHandler() != null) {
                        getBgHandler().post(new BgJobRunnable(8, this, entry));
                    }
                }
            }
        }
    }

    /**
     * Tears down one job. It drops the capture records of every MCF instance, cancels the
     * background job if one was bound, removes pending save processing and forgets the job. When
     * the job map becomes empty, it also unregisters the capture queue listener, drops pending
     * check messages and leaves the cancel set. It always ends by reporting whether other jobs are
     * still processing.
     */
    public final void cancelCleanup(McfCaptureRequestRunnable.McfJobHolder mcfJobHolder) {
        if (isCancelled()) {
            this.mMcfReprocList.clear();
        }
        synchronized (mcfJobHolder.mMcfRequestHolderMap) {
            // Each instance identifier is turned back into a SequenceIdentifier to find its
            // record. Records that are already gone are ignored, so cleanup can run after some
            // records were saved.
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
        int seqId = mcfJobHolder.mRootRecord.mSeqId.mSeqId;
        this.mMcfJobHolderMap.remove(Integer.valueOf(seqId));
        // The state machine hears of job completion here only if the sequence had already stopped;
        // otherwise that notification is not sent from this method.
        if (mcfJobHolder.mSequenceStopped) {
            getMcfStateMachine().onJobCompleted(seqId);
        }
        if (this.mMcfJobHolderMap.size() == 0) {
            McfCaptureRequestRunnableJpegImageListener captureQueueListener = this.mCaptureQueueListener;
            synchronized (ImageCaptureManager.class) {
                ImageCaptureManager.LazyLoader.INSTANCE.mCaptureListeners.remove(captureQueueListener);
            }
            Handler bgHandler = getBgHandler();
            if (bgHandler != null) {
                // Uses the message id derived from the root record's sequence id, so only check
                // messages with that id are cancelled.
                bgHandler.removeMessages(getHandlerMessageId(mcfJobHolder.mRootRecord.mSeqId));
            }
            getMcfStateMachine().mCancelSet.remove(this);
        }
        // Passes true while other jobs remain, so the session bundle's MCF_PROCESSING flag stays
        // set until the last job is cleaned up.
        sendMcfProcessingCompleteTrigger(!this.mMcfJobHolderMap.isEmpty());
    }

    /**
     * Only sends CancelSnapshot and marks the job cancelled. Cleanup is left to the later
     * cancelAllJobs or stop handling, and an unknown seqId is just logged.
     */
    public final void cancelJob(int seqId) {
        synchronized (this.mMcfJobHolderMap) {
            McfCaptureRequestRunnable.McfJobHolder mcfJobHolder = (McfCaptureRequestRunnable.McfJobHolder) this.mMcfJobHolderMap.get(Integer.valueOf(seqId));
            if (mcfJobHolder == null) {
                Log.e("McfCaptureRequestRunnable", "No job matching " + seqId);
                return;
            }
            McfParameters mcfParameters = new McfParameters();
            mcfParameters.addJsonObject(seqId << 16, "CancelSnapshot");
            Mcf.setEvents(mcfParameters);
            mcfJobHolder.mCancelled = true;
        }
    }

    /**
     * mCompleteSent makes CAPTURE_COMPLETE fire at most once per job, even though the early
     * shutter, partial result and timeout paths can all call this.
     */
    public final void checkCaptureComplete(McfCaptureRequestRunnable.McfJobHolder mcfJobHolder) {
        if (mcfJobHolder.mCompleteSent) {
            return;
        }
        this.mFsmContext.sendTrigger(new Trigger(Trigger.Event.CAPTURE_COMPLETE));
        mcfJobHolder.mCompleteSent = true;
    }

    public final AutoFocusStateMachine getAutoFocusStateMachine() {
        return (AutoFocusStateMachine) this.mFsmContext.getSubStateMachine(FsmContext.SubStateMachineType.AUTO_FOCUS);
    }

    /**
     * Creates the handler on first use, on the looper of the mode setup's background handler.
     * Synchronization keeps concurrent callers from each creating their own instance.
     */
    public final synchronized Handler getBgHandler() {
        if (this.mHandler == null) {
            this.mHandler = new McfCaptureRequestHandler(this, this.mFsmContext.getModeSetup().getBgHandler().getLooper());
        }
        return this.mHandler;
    }

    public final McfStateMachine getMcfStateMachine() {
        return (McfStateMachine) this.mFsmContext.getSubStateMachine(FsmContext.SubStateMachineType.MCF);
    }

    /**
     * Reads the CANCELLED flag from the MCF state machine's bundle, with false when it is absent.
     * onRequest uses it to avoid recreating records for a cancelled capture, and cancelCleanup
     * uses it to clear the reproc list.
     */
    public final boolean isCancelled() {
        return getMcfStateMachine().mBundle.getBoolean("CANCELLED");
    }

    /**
     * Removing any pending message with the same id before sending merges repeated requests into
     * one pending check per sequence and instance. The SequenceIdentifier rides along as the
     * message object.
     */
    public final void postCheckCaptureRunnables(SequenceIdentifier sequenceIdentifier) {
        Handler bgHandler = getBgHandler();
        if (bgHandler != null) {
            int handlerMessageId = getHandlerMessageId(sequenceIdentifier);
            bgHandler.removeMessages(handlerMessageId);
            bgHandler.sendMessage(bgHandler.obtainMessage(handlerMessageId, sequenceIdentifier));
        }
    }

    /**
     * Order matters here. The job holder is stored before the timeouts, the bundle lookups and the
     * DoSnapshot event, because each of them finds the job again through mMcfJobHolderMap. On
     * success it returns without a trigger and waits for Mcf callbacks. On a missing seqId, a
     * missing holder or no handler, it sends ERROR.
     */
    @Override
    public final void run(StateKey key, FsmContext context, Object data) {
        super.run(key, context, data);
        int newCaptureSequenceId = ConfigureCaptureRequestRunnable.getNewCaptureSequenceId();
        AnalyticsHelper analytics = CameraApp.sInstance.getAnalytics();
        ShotType type = ShotType.SINGLE;
        // The shot-to-shot log gets the number of jobs still in flight, taken before this shot's
        // holder is added.
        analytics.startShotToShotLogging(type, newCaptureSequenceId, this.mMcfJobHolderMap.size());
        Mcf.SceneMode nextCaptureScene = SceneModeManager.getNextCaptureScene(context);
        boolean isFallBackCapture;
        // The fall-back flag is read under the SceneModeManager class lock and copied into the job
        // holder, so later changes do not affect this shot.
        synchronized (SceneModeManager.class) {
            isFallBackCapture = SceneModeManager.sIsFallBackCapture;
        }
        boolean flashExpected = SceneModeManager.isFlashExpected(context);
        FsmContext.BundleType bundleType = FsmContext.BundleType.SINGLE_SHOT;
        ImageCaptureRecord record = new ImageCaptureRecord(newCaptureSequenceId, true,
                this.mFsmContext.getBundle(bundleType), type);
        record.populateCaptureRecord(context);
        BaseBundle shotBundle = this.mFsmContext.getBundle(bundleType);
        // Focus counts as successful if passive focus is enabled and succeeded, or if the shot
        // bundle already reports success.
        record.mMetaData.putBoolean("FOCUS_SUCCESS",
                getAutoFocusStateMachine().isPassiveFocusEnabledAndSuccessful()
                || shotBundle.getBoolean("FOCUS_SUCCESS", false));
        record.mMetaData.putBoolean("ANALYTICS_IS_CAF", getAutoFocusStateMachine().isPassiveFocus());
        record.mMetaData.putLong("FOCUS_TIME", shotBundle.getLong("FOCUS_TIME", 0L));
        record.populateExtendedInfo();
        // The shutter sound is armed for every shot except in codec video mode. Whichever path
        // plays it first clears the flag.
        record.mPlayShutter = !SettingsHelper.isCodecVideoMode();
        record.mSceneMode = nextCaptureScene;
        record.mIsFlash = flashExpected;
        record.mShotBundle.putBoolean("REVIEW_REQUIRED", SettingsHelper.isPostCaptureReview());
        record.mIsSlowShot = SingleShotStates.isSlowCaptureExperience(context);
        McfCaptureRequestRunnable.McfJobHolder holder = new McfCaptureRequestRunnable.McfJobHolder();
        holder.mRootRecord = record;
        holder.mStartTime = SystemClock.elapsedRealtime();
        BaseBundle contextShotBundle = context.getBundle(bundleType);
        // The flag is false when the shot bundle is empty, and also when
        // DETERMINATE_FG_PROCESSING_TIME is missing.
        holder.isDeterminateFgProcessingShot = !contextShotBundle.isEmpty()
                && contextShotBundle.getBoolean("DETERMINATE_FG_PROCESSING_TIME", false);
        holder.mJpegThumbnailSize = SettingsHelper.getJpegThumbnailSize();
        holder.isFallBack = isFallBackCapture;
        this.mMcfJobHolderMap.put(record.mSeqId.mSeqId, holder);
        // Saving before processing happens only for SINGLE shots outside service mode.
        if (record.mShotType == type && !SettingsHelper.isServiceMode()) {
            SaveImageService.saveImageBeforeProcessing(record);
        }
        // In scan mode the document size and corner points are copied from the shot bundle into
        // the record, with 0 as the default for a missing size.
        if (SettingsHelper.isScanMode()) {
            Bundle scanBundle = this.mFsmContext.getBundle(bundleType);
            record.mShotBundle.putInt("DOCUMENT_WIDTH", scanBundle.getInt("DOCUMENT_WIDTH", 0));
            record.mShotBundle.putInt("DOCUMENT_HEIGHT", scanBundle.getInt("DOCUMENT_HEIGHT", 0));
            record.mShotBundle.putIntegerArrayList("DOCUMENT_POINTS", scanBundle.getIntegerArrayList("DOCUMENT_POINTS"));
        }
        // The sequence id is put into the shot bundle and read back below, so the request path
        // uses the same id that was published.
        this.mFsmContext.getBundle(bundleType).putParcelable("SEQ_ID", record.mSeqId);
        this.mFsmContext.getBundle(bundleType).putBoolean("REVIEW_REQUIRED", SettingsHelper.isPostCaptureReview());
        this.mFsmContext.getBundle(FsmContext.BundleType.SESSION).putBoolean("MCF_PROCESSING", true);
        record.mDownCount = context.getBundle(bundleType).getInt("ON_DOWN_COUNT", 1);
        record.mDownDuration = context.getBundle(bundleType).getLong("ON_DOWN_DURATION", 0L);
        BaseBundle downJobsBundle = context.getBundle(bundleType);
        Map stateMap = McfStateMachine.sStateMap;
        // The down-jobs default is the number of entries in McfStateMachine.sStateMap before this
        // job is added further down.
        record.mDownJobs = downJobsBundle.getInt("ON_DOWN_JOBS", stateMap.size());
        // Schedule the fast capture UI timeouts for this shot; a non-positive scene timeout skips all of them
        timeouts:
        {
            // Timeouts are considered only if a per-scene timeout map is configured, a fast
            // capture UI mode is active or the portrait shutter animation is supported.
            if (!JsonConfig.mDeviceConfigHolder.mFastCaptureUITimeoutMap.isEmpty()
                    || SettingsHelper.isFastCaptureUIModes(this.mFsmContext)
                    || SettingsHelper.supportShutterAnimationUIForPortraitMode()) {
                int shotSeqId = record.mSeqId.mSeqId;
                McfCaptureRequestRunnable.McfJobHolder timeoutHolder = (McfCaptureRequestRunnable.McfJobHolder) this.mMcfJobHolderMap.get(shotSeqId);
                if (timeoutHolder == null) {
                    Log.e("McfCaptureRequestRunnable", "processForTimeout invalid holder!");
                } else {
                    Mcf.SceneMode shotScene = timeoutHolder.mRootRecord.mSceneMode;
                    Map timeoutMap = JsonConfig.mDeviceConfigHolder.mFastCaptureUITimeoutMap;
                    // A scene listed with a timeout of zero or less leaves the labelled block,
                    // which also skips the night-vision and portrait timeouts. A scene not listed
                    // at all still goes on to those two checks. For example, an entry of 0 posts
                    // nothing, while an entry of 500 posts a task after 500 ms.
                    if (timeoutMap != null && timeoutMap.containsKey(shotScene.name())) {
                        Map currentTimeoutMap = JsonConfig.mDeviceConfigHolder.mFastCaptureUITimeoutMap;
                        long timeout;
                        if (currentTimeoutMap != null && currentTimeoutMap.containsKey(shotScene.name())) {
                            timeout = (Long) currentTimeoutMap.get(shotScene.name());
                        } else {
                            timeout = 0L;
                        }
                        if (timeout <= 0L) {
                            break timeouts;
                        }
                        postShotTimeoutCallback(this.mFsmContext, shotSeqId,
                                new McfCaptureRequestRunnableCaptureTask(this, timeoutHolder, 0), timeout);
                    }
                    // The night-vision timeout is posted under the same seqId. If it is posted, it
                    // replaces the scene timeout in sShotTimeoutCallbacks as the one that can be
                    // removed.
                    if (SettingsHelper.isFastCaptureUIForNightVisionMode()) {
                        postShotTimeoutCallback(this.mFsmContext, shotSeqId,
                                new McfCaptureRequestRunnableCaptureTask(this, timeoutHolder, 0),
                                SettingsHelper.getFastCaptureTimeForNVMode());
                    }
                    // The portrait task is built with mode 1 instead of 0. Its delay is the
                    // SHUTTER_ANIMATION_FOR_TF_BOKEH feature value, which defaults to 0.
                    if (SettingsHelper.supportShutterAnimationUIForPortraitMode()) {
                        postShotTimeoutCallback(this.mFsmContext, shotSeqId,
                                new McfCaptureRequestRunnableCaptureTask(this, timeoutHolder, 1),
                                ((Integer) AppFeatures.LazyLoader.INSTANCE.getValue(AppFeatures.Feature.SHUTTER_ANIMATION_FOR_TF_BOKEH,
                                0)).intValue());
                    }
                }
            }
        }
        Bundle captureBundle = this.mFsmContext.getBundle(bundleType);
        // The id is read back from the bundle instead of taken from the record, so a missing
        // bundle entry is reported as ERROR.
        SequenceIdentifier seqId = (SequenceIdentifier) captureBundle.getParcelable("SEQ_ID");
        Trigger trigger;
        if (seqId == null) {
            Log.e("McfCaptureRequestRunnable", "No valid seqId");
            trigger = new Trigger(Trigger.Event.ERROR);
        } else {
            McfCaptureRequestRunnable.McfJobHolder jobHolder = (McfCaptureRequestRunnable.McfJobHolder) this.mMcfJobHolderMap.get(seqId.mSeqId);
            if (jobHolder == null) {
                Log.e("McfCaptureRequestRunnable", "jobHolder for seqId:" + seqId + " is NULL");
                trigger = new Trigger(Trigger.Event.ERROR);
            } else {
                int orientation = Util.correctOrientationRelativeToSensor(this.mFsmContext.isCliDisplay());
                boolean cliDisplay = this.mFsmContext.isCliDisplay();
                // Mirroring needs the FRONT_MIRROR setting and either the front camera or the CLI
                // display.
                boolean frontMirror = (Boolean) SettingsManager.get(SettingsManager.FRONT_MIRROR).mValue
                        && (SettingsHelper.isCurrentFrontCamera() || cliDisplay);
                Mcf.SceneMode sceneMode = jobHolder.mRootRecord.mSceneMode;
                McfStateMachine mcfStateMachine = getMcfStateMachine();
                int jobSeqId = seqId.mSeqId;
                // Registers the job in the shared state map and the state machine's current job
                // list under one lock. processCaptureBufferLost checks this map before cancelling.
                synchronized (stateMap) {
                    stateMap.put(jobSeqId, new McfStateMachine.McfJobHolder(sceneMode));
                    mcfStateMachine.mCurrentFsmJobs.add(jobSeqId);
                }
                McfParameters parameters = new McfParameters();
                int noDepthLevel = -1;
                // For mode 6 the bokeh level is sent, and for mode 16 the cutout default level
                // with the second flag true. Either value becomes -1 when the depth shot isn't
                // ready. Other modes add no depth parameters, so the parameters stay empty.
                if (SettingsHelper.isCurrentMode(6)) {
                    int bokehLevel = (int) SettingsHelper.getBokehLevel();
                    parameters.setDualDepthParameters(SettingsHelper.isDepthShotReady() ? bokehLevel : noDepthLevel, false);
                } else if (SettingsHelper.isCurrentMode(16)) {
                    int cutoutLevel = (Integer) SettingsManager.get(SettingsManager.CUTOUT_DEFAULT_LEVEL).mValue;
                    parameters.setDualDepthParameters(SettingsHelper.isDepthShotReady() ? cutoutLevel : noDepthLevel, true);
                }
                float zoomRatio = (Float) SettingsManager.get(SettingsManager.ZOOM).mValue;
                // The mapping works on inverse ratios. For example, zoom 0.5 gives 2.0, the manual
                // UI mapping is applied to that, and the result is inverted back.
                if (ZoomHelper.isContinuousKnifeSwitch()) {
                    zoomRatio = 1.0F / ZoomHelper.getUIZoomXMappingManual(1.0F / zoomRatio,
                            SettingsManager.getCurrentCameraType());
                }
                // For example, zoom 0.5 gives an inverse of 2.0. If PSZ_4X_RANGE contains 2.0, the
                // inverse is replaced by the range's upper bound before being inverted again;
                // otherwise the ratio is unchanged.
                if (SettingsHelper.isPzs4XMappingNeeded()) {
                    float inverseZoom = 1.0F / zoomRatio;
                    Range range = ZoomHelper.PSZ_4X_RANGE;
                    zoomRatio = 1.0F / (range.contains(Float.valueOf(inverseZoom)) ? ((Float) range.getUpper()).floatValue() : inverseZoom);
                }
                McfStateMachine stateMachine = getMcfStateMachine();
                String currentCameraId = SettingsManager.getCurrentCameraId();
                Map m3aMap = stateMachine.m3aMap;
                // The 3A values cached for the current camera id are used. When there are none,
                // the fresh params have null fields, and those fields are left out of the JSON.
                McfParameters.Mcf3aParams params = m3aMap.containsKey(currentCameraId)
                        ? (McfParameters.Mcf3aParams) m3aMap.get(currentCameraId) : new McfParameters.Mcf3aParams();
                int snapshotInterval;
                // With app shutter control the minimum snapshot interval is sent as 0. Otherwise
                // it comes from the per-scene config.
                if (JsonConfig.mDeviceConfigHolder.mUseAppShutterControl) {
                    snapshotInterval = 0;
                } else {
                    snapshotInterval = JsonConfig.getSnapshotMinInterval(sceneMode.name());
                }
                int autoCaptureType = captureBundle.getInt("CAPTURE_AUTO_CAPTURE_TYPE", 0);
                long autoCaptureRefTime = captureBundle.getLong("CAPTURE_AUTO_CAPTURE_REF_TIME", -1L);
                boolean bgServiceEnabled = false;
                // The background service is used only if the feature allows it and the picture's
                // pixel count is within BG_SERVICE_PIC_RES_LIMIT. For example, 4000x3000 gives
                // 12000000, which the default limit of Integer.MAX_VALUE always admits.
                if (SettingsHelper.isBgServiceProcessingEnable()) {
                    Size picSize = (Size) SettingsManager.get(SettingsManager.PICTURE_SIZE).mValue;
                    int width = picSize.getWidth();
                    bgServiceEnabled = picSize.getHeight() * width
                            <= ((Integer) AppFeatures.LazyLoader.INSTANCE.getValue(AppFeatures.Feature.BG_SERVICE_PIC_RES_LIMIT,
                            Integer.valueOf(Integer.MAX_VALUE))).intValue();
                }
                boolean focusTimeout = captureBundle.getBoolean("FOCUS_TIMEOUT", false);
                // A flash shot is reported as no flash when the display-flash torch mode and MFNR
                // are both enabled for the current mode.
                boolean isFlash = jobHolder.mRootRecord.mIsFlash
                        && !(SettingsHelper.isDisplayFlashTorchModeEnable() && SettingsHelper.isMfnrEnabledForCurrentMode());
                IqConfigManager.ZslSetting zslSetting;
                // The scene's lux-matched ZSL setting is preferred, and the "default" list is the
                // fallback. If neither yields a setting, useZsl stays false.
                if (IqConfigManager.getInstance().mZslSettings.containsKey(sceneMode.toString())) {
                    zslSetting = (IqConfigManager.ZslSetting) IqConfigManager.getSettingFromListForLux((List) IqConfigManager.getInstance().mZslSettings
                            .get(sceneMode.toString()));
                } else {
                    zslSetting = null;
                }
                if (zslSetting == null) {
                    zslSetting = (IqConfigManager.ZslSetting) IqConfigManager.getSettingFromListForLux((List) IqConfigManager.getInstance().mZslSettings
                            .get("default"));
                }
                boolean useZsl = false;
                if (zslSetting != null) {
                    boolean cameraUseZsl = SettingsHelper.isCurrentFrontCamera() ? zslSetting.frontCameraUseZsl
                            : zslSetting.useZsl;
                    // Flash always disables ZSL. Otherwise the front or back flag of the chosen
                    // setting decides.
                    useZsl = !isFlash && cameraUseZsl;
                }
                // The YUV capture KPI starts here only for non-ZSL shots.
                // BracketingCaptureRequestRunnable starts the same record for MCF_NEW_FRAME
                // requests.
                if (!useZsl && Util.KPI) {
                    CameraApp.sInstance.getCameraKpi().startKpiRecord(CameraKpi.KPI.SHOT_TO_SHOT_YUV_CAPTURE);
                }
                long touchDownTime = SensorTime.convertTime(captureBundle.getLong("ON_DOWN"));
                long touchUpTime = SensorTime.convertTime(captureBundle.getLong("ON_UP"));
                long captureTime = jobHolder.mRootRecord.mCaptureTime;
                Size pictureSize = (Size) SettingsManager.get(SettingsManager.PICTURE_SIZE).mValue;
                int jpegQuality = SettingsHelper.getJpegQuality();
                int thumbnailJpegQuality = SettingsHelper.getThumbnailJpegQuality();
                boolean finalJpegSizeBasedOnInput = SettingsHelper.isMultiYuvInputWithoutReproc()
                        && AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.SENSOR_RATIO_SAME_TO_PREVIEW);
                int jobId = seqId.mSeqId << 16;
                String aiSceneType = (String) SettingsManager.get(SettingsManager.AI_SCENE_DETECT_TYPE).mValue;
                boolean isFallBack = jobHolder.isFallBack;
                if (SettingsHelper.isMultiYuvInputWithoutReproc() && SettingsHelper.isPostProcSupported()) {
                    // For multi-YUV input without reproc, an offline reproc camera type derived
                    // from the physical camera id replaces the picture size. If that camera has
                    // photo scale sizes, the final JPEG size no longer follows the input.
                    CameraType offlineReprocCameraType = SettingsManager.getOfflineReprocCameraType(jobHolder.mRootRecord.mSatPhysicalCameraId);
                    if (offlineReprocCameraType != CameraType.UNKNOWN) {
                        pictureSize = SettingsManager.getOfflineReprocPictureSize(pictureSize, offlineReprocCameraType);
                        if (SettingsHelper.getPhotoScaleSizes(SettingsManager.getCameraId(offlineReprocCameraType)) != null) {
                            finalJpegSizeBasedOnInput = false;
                        }
                    }
                }
                int[] rawHdrEvList = captureBundle.getIntArray("RAW_HDR_EV_LIST");
                // A RAW HDR EV list in the bundle is used once: it is moved to the record and
                // cleared from the bundle so that the next shot does not reuse it.
                if (rawHdrEvList != null) {
                    jobHolder.mRootRecord.mRawHdrEvList = rawHdrEvList;
                    captureBundle.putIntArray("RAW_HDR_EV_LIST", null);
                } else {
                    Mcf.SceneMode rawHdrMode = Mcf.SceneMode.RAW_HDR;
                    // Without a bundle list, a RAW_HDR scene on a camera that supports ZSL frames
                    // takes the EV list stored in SceneModeManager's scene params, read under that
                    // class lock.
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
                // Ultra HDR is possible only on a back-facing photo mode outside the CLI display,
                // when the offline post-processing characteristic equals ULTRA_HDR_BYTE.
                if (!this.mFsmContext.isCliDisplay() && SettingsHelper.isPhotoMode()
                        && SettingsManager.isCurrentBackFacing()) {
                    Object offlinePostProc = SettingsManager.getCameraCharacteristic(SettingsManager.getCurrentCameraId(),
                            CustomKeyHelper.MOT_SUPPORT_OFFLINE_POSTPROC_KEY);
                    supportsUltraHdr = SettingsHelper.ULTRA_HDR_BYTE.equals(offlinePostProc);
                }
                boolean doUltraHdr = false;
                if (supportsUltraHdr) {
                    List uhdrSettings = (List) IqConfigManager.getInstance().mUhdrSettings.get(sceneMode.toString());
                    IqConfigManager.UhdrSetting uhdrSetting;
                    // The same scene-then-"default" lux lookup as ZSL, here deciding doUltraHDR.
                    if (IqConfigManager.getInstance().mUhdrSettings.containsKey(sceneMode.toString())) {
                        uhdrSetting = (IqConfigManager.UhdrSetting) IqConfigManager.getSettingFromListForLux((List) IqConfigManager.getInstance().mUhdrSettings
                                .get(sceneMode.toString()));
                    } else {
                        uhdrSetting = null;
                    }
                    if (uhdrSetting == null) {
                        uhdrSetting = (IqConfigManager.UhdrSetting) IqConfigManager.getSettingFromListForLux((List) IqConfigManager.getInstance().mUhdrSettings
                                .get("default"));
                    }
                    doUltraHdr = uhdrSetting != null && uhdrSetting.useUhdr;
                }
                Mcf.SceneMode moonChooseScene = SceneModeManager.sMoonChooseScene;
                // The depth parameters may already hold an event, so a comma separates it from the
                // DoSnapshot object that is appended next.
                if (!parameters.mIsEmpty) {
                    parameters.mJsonString.append(',');
                }
                parameters.mIsEmpty = false;
                parameters.mJsonString.append("{\"");
                parameters.mJsonString.append("DoSnapshot");
                parameters.mJsonString.append("\":{\"jobId\":");
                // The jobId is seqId shifted left by 16, the same value CancelSnapshot uses. For
                // example, sequence 2 gives 131072.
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
                // Each 3A value is written only when the cached params hold it, so a fresh params
                // object adds none of these keys.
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
                // Auto-capture fields are written only for a nonzero type. The reference timestamp
                // is skipped when it is 0 or the -1 default.
                if (autoCaptureType != 0) {
                    parameters.mJsonString.append(",\"autoCaptureType\":");
                    parameters.mJsonString.append(autoCaptureType);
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
                // The listener, the cancel set entry and the full-frame listener are all set up
                // before Mcf.setEvents, so they are already in place when the snapshot starts.
                Handler bgHandler = getBgHandler();
                if (bgHandler != null) {
                    McfCaptureRequestRunnableJpegImageListener captureQueueListener = this.mCaptureQueueListener;
                    synchronized (ImageCaptureManager.class) {
                        ImageCaptureManager manager = ImageCaptureManager.LazyLoader.INSTANCE;
                        // The capture queue listener is shared by every job of this instance, so
                        // it is added only if it is not already registered.
                        if (!manager.mCaptureListeners.containsKey(captureQueueListener)) {
                            manager.mCaptureListeners.put(captureQueueListener, bgHandler);
                        }
                    }
                    getMcfStateMachine().mCancelSet.add(this);
                    Mcf.setFullFrameListener(this.mOnFullFrameListener, bgHandler);
                    Mcf.setEvents(parameters);
                    return;
                }
                // Without a background handler no listener can be registered, so the capture fails
                // with ERROR and DoSnapshot is never sent.
                Log.e("McfCaptureRequestRunnable", "bgHandler is NULL");
                trigger = new Trigger(Trigger.Event.ERROR);
            }
        }
        this.mFsmContext.sendTrigger(trigger);
    }

    /**
     * Keeps the session bundle flag and the trigger payload in step. processing is true while
     * other jobs remain.
     */
    public final void sendMcfProcessingCompleteTrigger(boolean processing) {
        this.mFsmContext.getBundle(FsmContext.BundleType.SESSION).putBoolean("MCF_PROCESSING", processing);
        Bundle bundle = new Bundle(1);
        bundle.putBoolean("MCF_PROCESSING", processing);
        this.mFsmContext.sendTrigger(new Trigger(Trigger.Event.MCF_PROCESSING_COMPLETE, bundle, false));
    }

/**
 * Capture request runnable for MCF bracketing captures.
 */
public static final class BracketingCaptureRequestRunnable extends CaptureRequestRunnable {

    private static final String TAG = "McfCaptureRequestRunnable";

    /**
     * The builder list handed over by CreateRequestsRunnable. getBuilders returns this same list.
     */
    public final List mBuilders;
    public final String mCameraId;
    public final McfCaptureRequestRunnable mCaptureRequestRunnable;
    public final SequenceIdentifier mSeqId;
    public final Mcf.ShotSlot mShotSlot;

    /**
     * Construct a bracketing capture request runnable.
     *
     * @param captureRequestRunnable Owning MCF capture request runnable
     * @param cameraId               CameraDevice ID to trigger capture on
     * @param builders               List of prepared CaptureRequest.Builders.
     * @param seqId                  Sequence identifier.
     * @param shotSlot               Shot slot of this capture.
     */
    public BracketingCaptureRequestRunnable(McfCaptureRequestRunnable captureRequestRunnable,
                                            String cameraId,
                                            ArrayList builders,
                                            SequenceIdentifier seqId,
                                            Mcf.ShotSlot shotSlot) {
        mCaptureRequestRunnable = captureRequestRunnable;
        mBuilders = builders;
        mSeqId = seqId;
        mCameraId = cameraId;
        mShotSlot = shotSlot;
    }

    @Override
    public final void run(StateKey expectedState, FsmContext fsmContext, Object event) {
        // The KPI records are switched before the capture is issued. An APP_JPEG_REPROC request
        // ends MCF processing timing and starts JPEG request timing, and an MCF_NEW_FRAME request
        // starts YUV capture timing.
        if (Util.KPI) {
            if (mSeqId.mFrameTarget == Mcf.FrameTarget.APP_JPEG_REPROC) {
                CameraApp.sInstance.getCameraKpi().endKpiRecord(CameraKpi.KPI.SHOT_TO_SHOT_MCF_PROCESS);
                CameraApp.sInstance.getCameraKpi().startKpiRecord(CameraKpi.KPI.SHOT_TO_SHOT_JPEG_REQUEST);
            } else if (mSeqId.mFrameTarget == Mcf.FrameTarget.MCF_NEW_FRAME) {
                CameraApp.sInstance.getCameraKpi().startKpiRecord(CameraKpi.KPI.SHOT_TO_SHOT_YUV_CAPTURE);
            }
        }

        super.run(expectedState, fsmContext, event);
    }

    @Override
    public final List getBuilders() {
        return mBuilders;
    }

    @Override
    public final String getCameraId() {
        return mCameraId;
    }

    /**
     * If the shutter still has to play, it plays and completion follows. If it already played but
     * completion is pending, only completion is sent. If neither holds, nothing happens.
     * Completion also marks the state map entry as unlocked early and clears the pending flag.
     */
    public final void playShutterAndSendComplete(McfCaptureRequestRunnable.McfJobHolder holder) {
        boolean shutterPlayed = false;
        // Play shutter once.
        if (holder.mRootRecord.mPlayShutter) {
            McfCaptureRequestRunnable.playShutterOnce(holder);
            shutterPlayed = true;
        }

        // The shutter has been played, or capture completion is still pending.
        if (shutterPlayed || holder.mRootRecord.mCaptureCompletePending) {
            mCaptureRequestRunnable.checkCaptureComplete(holder);
            McfStateMachine.McfJobHolder stateHolder = (McfStateMachine.McfJobHolder)
                    McfStateMachine.sStateMap.get(holder.mRootRecord.mSeqId.mSeqId);
            if (stateHolder != null) {
                stateHolder.mIsUnlockShutterEarlyDone = true;
            }
            holder.mRootRecord.mCaptureCompletePending = false;
        }
    }

    @Override
    public final void processCaptureBufferLost(int seqId) {
        if (Mcf.isInitialized()) {
            McfStateMachine mcfSubFsm =
                    (McfStateMachine) mFsmContext.getSubStateMachine(FsmContext.SubStateMachineType.MCF);
            Map stateMap = McfStateMachine.sStateMap;
            synchronized (stateMap) {
                // Cancel the job in every registered listener while it is still tracked.
                if (stateMap.containsKey(seqId)) {
                    for (McfStateMachine.McfCancelInterface cancelInterface
                            : (HashSet<McfStateMachine.McfCancelInterface>) mcfSubFsm.mCancelSet) {
                        ((McfCaptureRequestRunnable) cancelInterface).cancelJob(seqId);
                    }
                }
            }
        }
    }

    @Override
    public final void processForChanges(TotalCaptureResult result) {
        if (SettingsHelper.isMtkMfnrCamera(mCameraId)) {
            return;
        }

        CaptureRequest request = result.getRequest();
        Object tagObj = request.getTag();
        if (tagObj == null) {
            Log.e(TAG, "processForChanges: CaptureRequest tag is null!");
            return;
        }

        SequenceIdentifier seqId = (SequenceIdentifier) tagObj;
        Mcf.FrameTarget frameTarget = seqId.mFrameTarget;
        if (frameTarget == Mcf.FrameTarget.MCF_REPROC || frameTarget == Mcf.FrameTarget.APP_JPEG_REPROC) {
            return;
        }

        McfCaptureRequestRunnable.McfJobHolder holder = (McfCaptureRequestRunnable.McfJobHolder)
                mCaptureRequestRunnable.mMcfJobHolderMap.get(seqId.mSeqId);
        if (holder == null) {
            Log.e(TAG, "MCF request holder is null");
            return;
        }

        ImageCaptureRecord record = holder.mRootRecord;
        String cameraId = mCameraId;

        if (SettingsHelper.isMfnrBurstEnabled(record.mIsFlash)) {
            McfStateMachine mcfSubFsm =
                    ((McfStateMachine) mFsmContext.getSubStateMachine(FsmContext.SubStateMachineType.MCF));
            if (IqConfigManager.isQcMfnrBurstEnabled(cameraId, request)) {
                int numFrames = IqConfigManager.getQcMfnrNumFrames(cameraId, request);
                McfStateMachine.BurstRefCount refCount = mcfSubFsm.mQcMfnrBurstRefCount;
                // The count is lowered by this request's frame count and clamped at zero. For
                // example, 8 minus 5 leaves 3, while 3 minus 5 becomes 0. The shutter block is
                // then recomputed from the new count.
                synchronized (refCount) {
                    refCount.count -= numFrames;
                    if (refCount.count < 0) {
                        refCount.count = 0;
                    }
                }
                boolean blockShutter = mcfSubFsm.mQcMfnrBurstRefCount.block();
                mcfSubFsm.mShutterThrottle.setBlockShutter(blockShutter);
            }
        }
    }

    /**
     * Called from both the started and the partial callbacks. It returns early once mPlayShutter
     * has been cleared, so only the first qualifying callback plays the shutter.
     */
    public final void processForEarlierShutter(CaptureRequest request) {
        Object tagObj = request.getTag();
        if (tagObj == null) {
            Log.e(TAG, "CaptureRequest tag is null!");
            return;
        }

        SequenceIdentifier seqId = (SequenceIdentifier) tagObj;
        McfCaptureRequestRunnable.McfJobHolder holder = (McfCaptureRequestRunnable.McfJobHolder)
                mCaptureRequestRunnable.mMcfJobHolderMap.get(seqId.mSeqId);
        if (holder == null) {
            Log.e(TAG, "invalid holder!");
            return;
        }

        ImageCaptureRecord record = holder.mRootRecord;
        if (!record.mPlayShutter) {
            // Playing shutter this time is not needed, returning.
            return;
        }

        // For early shutter scenes, remove the shot timeout callback and play the shutter now,
        // unless the portrait mode shutter animation UI is supported.
        // Auto night vision mode without the slow-capture UI plays the shutter once.
        Mcf.SceneMode sceneMode = record.mSceneMode;
        // Early shutter is allowed unless the lux-matched config for the scene, or failing that
        // the "default" config, disables it.
        boolean useEarlyShutter = true;
        String key = sceneMode.toString();
        IqConfigManager.EarlyShutter shutter = null;
        if (IqConfigManager.getInstance().mEarlyShutter.containsKey(key)) {
            List<IqConfigManager.EarlyShutter> shutters =
                    (List<IqConfigManager.EarlyShutter>) IqConfigManager.getInstance().mEarlyShutter.get(key);
            shutter = (IqConfigManager.EarlyShutter) IqConfigManager.getSettingFromListForLux(shutters);
        }
        if (shutter == null) {
            List<IqConfigManager.EarlyShutter> shutters =
                    (List<IqConfigManager.EarlyShutter>) IqConfigManager.getInstance().mEarlyShutter.get("default");
            shutter = (IqConfigManager.EarlyShutter) IqConfigManager.getSettingFromListForLux(shutters);
        }
        if (shutter != null) {
            useEarlyShutter = shutter.useEarlyShutter;
        }
        boolean isAutoNvSlowCapture =
                SettingsHelper.isAutoNVMode() &&
                        !AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.AUTO_NV_SLOW_CAPTURE_UI);
        // The shot timeout is removed before playing, so its task does not also run for this shot.
        if (record.mSceneMode.isEarlyShutterScene()
                && useEarlyShutter
                && !SettingsHelper.supportShutterAnimationUIForPortraitMode()) {

            McfCaptureRequestRunnable.removeShotTimeoutCallback(mFsmContext, seqId.mSeqId);
            playShutterAndSendComplete(holder);

        } else if (isAutoNvSlowCapture && holder.mRootRecord.mPlayShutter) {
            McfCaptureRequestRunnable.playShutterOnce(holder);
        }
    }

    @Override
    public final void processForFailures(String cameraId, CaptureRequest request) {
        int seqId = mSeqId.mSeqId;
        McfCaptureRequestRunnable.McfJobHolder holder = (McfCaptureRequestRunnable.McfJobHolder)
                mCaptureRequestRunnable.mMcfJobHolderMap.get(seqId);
        if (holder == null) {
            Log.e(TAG, "No job matching " + seqId);
            return;
        }

        McfInstanceIdentifier mcfInstanceId = mSeqId.mMcfInstanceId;
        McfCaptureRequestRunnable.McfRequestHolder mcfRequestHolder = (McfCaptureRequestRunnable.McfRequestHolder)
                holder.mMcfRequestHolderMap.get(mcfInstanceId);
        if (mcfRequestHolder == null) {
            Log.e(TAG, "No request matching " + mcfInstanceId);
            return;
        }

        McfCaptureRequestRunnable.removeShotTimeoutCallback(mFsmContext, seqId);

        // A failed MFNR burst request gives back its frames just as a result does in
        // processForChanges. Here the shutter is unblocked directly instead of being recomputed.
        if (holder.mRootRecord.mSceneMode.isMfnr()
                && SettingsHelper.isMfnrBurstEnabled(holder.mRootRecord.mIsFlash)
                && IqConfigManager.isQcMfnrBurstEnabled(cameraId, request)) {
            McfStateMachine mcfSubFsm =
                    (McfStateMachine) mFsmContext.getSubStateMachine(FsmContext.SubStateMachineType.MCF);
            int numFrames = IqConfigManager.getQcMfnrNumFrames(cameraId, request);
            McfStateMachine.BurstRefCount refCount = mcfSubFsm.mQcMfnrBurstRefCount;
            synchronized (refCount) {
                refCount.count -= numFrames;
                if (refCount.count < 0) {
                    refCount.count = 0;
                }
            }
            mcfSubFsm.mShutterThrottle.setBlockShutter(false);
        }

        // Clears the early-unlock mark after a failure.
        McfStateMachine.McfJobHolder stateHolder = (McfStateMachine.McfJobHolder)
                McfStateMachine.sStateMap.get(holder.mRootRecord.mSeqId.mSeqId);
        if (stateHolder != null) {
            stateHolder.mIsUnlockShutterEarlyDone = false;
        }

        // Failures are counted only for instances that issued requests, so checkJpegReceived
        // compares against a positive request count.
        if (mcfRequestHolder.mNumRequests <= 0) {
            return;
        }

        mcfRequestHolder.mNumFailures++;
        if (McfCaptureRequestRunnable.checkJpegReceived(mSeqId, mcfRequestHolder)) {
            mCaptureRequestRunnable.postCheckCaptureRunnables(mSeqId);
        }
    }

    @Override
    public final void processForPartial(CaptureResult result, String cameraId) {
        // Fast capture UI modes skip the whole early shutter and burst throttling path.
        if (SettingsHelper.isFastCaptureUIModes(mFsmContext)) {
            return;
        }

        CaptureRequest request = result.getRequest();
        processForEarlierShutter(request);

        if (SettingsHelper.isMetaDataTrue(cameraId,
                CustomKeyHelper.QC_MFNR_SUPPORT_KEY)) {
            Object tagObj = request.getTag();
            if (tagObj == null) {
                Log.e(TAG, "CaptureRequest tag is null!");
                return;
            }

            SequenceIdentifier seqId = (SequenceIdentifier) tagObj;
            McfCaptureRequestRunnable.McfJobHolder holder = (McfCaptureRequestRunnable.McfJobHolder)
                    mCaptureRequestRunnable.mMcfJobHolderMap.get(seqId.mSeqId);
            if (holder == null) {
                Log.e(TAG, "MCF request holder is null");
                return;
            }

            ImageCaptureRecord record = holder.mRootRecord;
            if (!SettingsHelper.isMfnrBurstEnabled(record.mIsFlash)) {
                return;
            }

            FsmContext fsmContext = mFsmContext;
            McfStateMachine mcfSubFsm =
                    (McfStateMachine) fsmContext.getSubStateMachine(FsmContext.SubStateMachineType.MCF);

            boolean isNormalMode = holder.mRootRecord.mSceneMode.isNormal();
            boolean unblock = true;
            // There are three outcomes. Burst frames still outstanding block the shutter. An MFNR
            // scene with QC burst keeps it blocked until this frame's burst-enable value is
            // positive, and returns early when that value is missing. Any other case unblocks,
            // with unblock left true only for normal scenes.
            boolean blockShutter = mcfSubFsm.mQcMfnrBurstRefCount.block();
            if (blockShutter) {
                mcfSubFsm.mShutterThrottle.setBlockShutter(true);
                unblock = false;
            } else if (holder.mRootRecord.mSceneMode.isMfnr()
                    && IqConfigManager.isQcMfnrBurstEnabled(mCameraId, request)) {
                Byte shutter = (Byte) CustomKeyHelper.QC_MFNR_BURST_ENABLE_KEY
                        .getValue(result, cameraId);
                if (shutter == null) {
                    return;
                }
                if (shutter <= 0) {
                    // Burst is not enabled for this frame, keep the shutter blocked.
                    mcfSubFsm.mShutterThrottle.setBlockShutter(true);
                    return;
                }
            } else {
                mcfSubFsm.mShutterThrottle.setBlockShutter(false);
                long millis = IqConfigManager.mfnrShutterThrottle(cameraId, request);
                synchronized (mcfSubFsm.mShutterThrottle) {
                    if (millis != mcfSubFsm.mShutterThrottle.mDuration) {
                        mcfSubFsm.mShutterThrottle.mDuration = millis;
                    }
                }
                unblock = isNormalMode;
            }

            // Sets the throttle duration from the request and then plays the shutter and sends
            // completion, possibly after a delay.
            if (unblock) {
                mcfSubFsm.mShutterThrottle.setBlockShutter(false);
                long millis = IqConfigManager.mfnrShutterThrottle(cameraId, request);
                synchronized (mcfSubFsm.mShutterThrottle) {
                    if (millis != mcfSubFsm.mShutterThrottle.mDuration) {
                        mcfSubFsm.mShutterThrottle.mDuration = millis;
                    }
                }

                // For 5 or more frames, delay shutter playback by (frames - 1) low light
                // exposure hints.
                long delay = 0L;
                // The delay applies to 5 or more frames when enabled. For example, 6 frames with
                // an exposure hint of 100 give 100 x 5 = 500 ms, while 4 frames give no delay.
                if (IqConfigManager.getInstance().mMfnrShutterDelayEnable) {
                    int numFrames = IqConfigManager.getQcMfnrNumFrames(cameraId, request);
                    if (numFrames >= 5) {
                        long lowLightDelay = (long) IqConfigManager.mfnrLowLightExposureHint();
                        delay = lowLightDelay * (numFrames - 1);
                    }
                }
                if (delay > 0) {
                    // The holder is captured by the lambda and used later on the FSM handler, even
                    // if the job has been removed in the meantime.
                    fsmContext.mHandler.postDelayed(() ->
                            playShutterAndSendComplete(holder), delay);
                } else {
                    playShutterAndSendComplete(holder);
                }
            }
        } else if (SettingsHelper.isMtkMfnrCamera(cameraId)) {
            // For MTK MFNR cameras, a non-reprocess result whose next-ready value equals 1 plays
            // the shutter and completes the capture.
            Object tagObj = result.getRequest().getTag();
            SequenceIdentifier sequenceIdentifier = (SequenceIdentifier) tagObj;
            Mcf.FrameTarget frameTarget = sequenceIdentifier.mFrameTarget;
            boolean isReprocessed = (frameTarget == Mcf.FrameTarget.MCF_REPROC
                    || frameTarget == Mcf.FrameTarget.APP_JPEG_REPROC);
            if (!isReprocessed) {
                Integer transformNextReady =
                        (Integer) CustomKeyHelper.MTK_CONTROL_CAPTURE_NEXT_READY_KEY.getValue(result,
                                cameraId);
                if (transformNextReady != null && transformNextReady == 1) {
                    McfCaptureRequestRunnable.McfJobHolder holder = (McfCaptureRequestRunnable.McfJobHolder)
                            mCaptureRequestRunnable.mMcfJobHolderMap.get(sequenceIdentifier.mSeqId);
                    if (holder != null) {
                        playShutterAndSendComplete(holder);
                    }
                }
            }
        }
    }

    @Override
    public final void processForStarted(CaptureRequest request) {
        if (SettingsHelper.isFastCaptureUIModes(mFsmContext)) {
            return;
        }

        processForEarlierShutter(request);
    }

    @Override
    public final void repeating(FsmContext fsmContext) {
        // noop
    }

    @Override
    public final void sendComplete() {
        // Perform our cleanup after the CameraDevice has completed.
        McfCaptureRequestRunnable.McfReprocHolder matchingHolder = null;
        synchronized (mCaptureRequestRunnable.mMcfReprocList) {
            for (Object item : mCaptureRequestRunnable.mMcfReprocList) {
                McfCaptureRequestRunnable.McfReprocHolder holder = (McfCaptureRequestRunnable.McfReprocHolder) item;
                if (equals(holder.mReprocRequest)) {
                    matchingHolder = holder;
                    break;
                }
            }
        }
        if (matchingHolder != null) {
            mCaptureRequestRunnable.mMcfReprocList.remove(matchingHolder);
        }

        Handler bgHandler = mCaptureRequestRunnable.getBgHandler();
        if (bgHandler != null) {
            // Unused ZSL buffers are cleaned up on the background handler, so the camera callback
            // thread does not do that work.
            bgHandler.post(() -> {
                McfStateMachine mcfSubFsm = mCaptureRequestRunnable.getMcfStateMachine();
                mcfSubFsm.cleanUpUnusedZslBuffers();
            });
        }

        // Every finished capture posts a check for its sequence, merged with any check already
        // pending.
        mCaptureRequestRunnable.postCheckCaptureRunnables(mSeqId);
    }

    @Override
    public final String toString() {
        return "BrktCaptureRequestRunnable{" + "mBuilders=" + mBuilders
                + ", mSeqId=" + mSeqId
                + ", mCameraId='" + mCameraId + '\'' + ", mShotSlot=" + mShotSlot + '}';
    }
}

/**
 * Creates mSize full-frame request wrappers on the given camera and hands them all to
 * mRequestListener on mHandler once CameraService reports completion.
 */
public static final class CreateFullFrameRequestsRunnable extends CameraRunnable
        implements CameraListener {

    public final String mCameraId;
    public final boolean mIsMaster;
    public final McfCaptureRequestRunnable.RequestListener mRequestListener;
    public final ArrayList mRequests;
    public final int mSize;
    public final Handler mHandler;

    @Override
    public final void run(StateKey expectedState, FsmContext fsmContext, Object event) {
        super.run(expectedState, fsmContext, event);

        // The wrappers are appended on each run. The list is passed to CameraService to fill in
        // and is later given as-is to onCreatedRequest.
        for (int i = 0; i < mSize; i++) {
            mRequests.add(new RequestWrapper(3, 2, mIsMaster));
        }

        Handler handler = fsmContext.mHandler;
        CameraService.createCaptureRequests(mCameraId, mRequests, this, handler);
    }

    /**
     * Construct a full frame requests runnable.
     *
     * @param cameraId        CameraDevice ID to create requests with
     * @param requestListener Listener notified once the requests are created.
     * @param size            Number of requests to create.
     * @param handler         Handler on which the request listener is notified.
     */
    public CreateFullFrameRequestsRunnable(
            String cameraId, McfCaptureRequestRunnable.RequestListener requestListener, int size, Handler handler) {
        mCameraId = cameraId;
        mIsMaster = CameraService.getCameraStateManager().isMaster(mCameraId);
        mRequestListener = requestListener;
        mRequests = new ArrayList(size);
        mSize = size;
        mHandler = handler;
    }

    @Override
    public final void onComplete(Object result) {
        mHandler.post(() -> mRequestListener.onCreatedRequest(mRequests));
    }

    @Override
    public final void onError(Exception exception) {
    }
}

/**
 * A full-frame request creator for on-demand instances that also sets MFNR tags, counts QC burst
 * frames and reports a processing time estimate for each request.
 */
public static final class CreateOnDemandRequestsRunnable extends McfCaptureRequestRunnable.CreateRequestsRunnable {
    public final McfCaptureRequestRunnable outer;
    public final Mcf.InstanceType mInstanceType;

    public CreateOnDemandRequestsRunnable(McfCaptureRequestRunnable outer, String id, ImageCaptureRecord rootRecord, Mcf.InstanceType instanceType, List<McfMetadata> metadataList, ArrayList<SequenceIdentifier> seqIds, Handler handler) {
        super(outer, id, rootRecord, metadataList, seqIds, handler);
        this.outer = outer;
        this.mInstanceType = instanceType;
    }

    @Override
    public final void onRequest(int idx, RequestWrapper requestWrapper) {
        super.onRequest(idx, requestWrapper);
        CaptureRequest.Builder builder = requestWrapper.mBuilder;
        long timeNow = System.currentTimeMillis();
        boolean isFlash = this.mRootRecord.mIsFlash;
        // MFNR tags are set here only when the instance type says the app is responsible for them.
        if (this.mInstanceType.isAppResponsibleForSettingMfnrTags()) {
            RequestBuilderHelper.setMfnr(requestWrapper.mCameraId, builder, true, isFlash);
        }
        McfStateMachine mcfStateMachine = (McfStateMachine) this.mFsmContext.getSubStateMachine(FsmContext.SubStateMachineType.MCF);
        boolean qcBurstMfnrEnabled;
        // QC burst MFNR needs a positive QC_MFNR_BURST feature value and no flash. The frames it
        // enables are added to the shared ref count, and result or failure handling removes them
        // again.
        if (((Integer) AppFeatures.LazyLoader.INSTANCE.getValue(AppFeatures.Feature.QC_MFNR_BURST, Integer.valueOf(-1))).intValue() <= 0 || isFlash) {
            qcBurstMfnrEnabled = false;
        } else {
            qcBurstMfnrEnabled = RequestBuilderHelper.enableQcBurstMfnr(builder, requestWrapper.mCameraId, isFlash);
            if (qcBurstMfnrEnabled) {
                int burstMfnrNumFrames = IqConfigManager.getQcMfnrNumFrames(builder, requestWrapper.mCameraId);
                synchronized (mcfStateMachine.mQcMfnrBurstRefCount) {
                    mcfStateMachine.mQcMfnrBurstRefCount.count += burstMfnrNumFrames;
                }
            }
        }
        Byte qcMfnrValue = (Byte) CustomKeyHelper.QC_MFNR_CAPTURE_REQUEST_KEY.getValue(builder, requestWrapper.mCameraId);
        boolean qcMfnrSettingsPresent = qcMfnrValue != null && qcMfnrValue.byteValue() > 0
                && IqConfigManager.getQcMfnrNumFrames(builder, requestWrapper.mCameraId) > 0;
        boolean mfnrSettingsPresent = qcMfnrSettingsPresent;
        if (!mfnrSettingsPresent) {
            Integer mtkMfnrValue = (Integer) CustomKeyHelper.MTK_MFNR_CAPTURE_REQUEST_KEY.getValue(builder, requestWrapper.mCameraId);
            mfnrSettingsPresent = mtkMfnrValue != null && mtkMfnrValue.intValue() > 0;
        }
        if (mfnrSettingsPresent) {
            int estimate;
            if (qcMfnrSettingsPresent) {
                // Burst timing is used only when burst was enabled for this request and the ref
                // count does not block. The MTK estimate falls back to Integer.MAX_VALUE when no
                // lux setting matches.
                boolean isBurstMfnr = (!qcBurstMfnrEnabled || mcfStateMachine.mQcMfnrBurstRefCount.block()) ? false : true;
                estimate = IqConfigManager.mfnrProcessTimeEstimates(IqConfigManager.getQcMfnrNumFrames(builder, requestWrapper.mCameraId), isBurstMfnr);
            } else {
                // MTK MFNR: use the estimate configured for the current lux level
                IqConfigManager.MtkMfnrSetting mtkMfnrSetting = (IqConfigManager.MtkMfnrSetting) IqConfigManager.getSettingFromListForLux(IqConfigManager.getInstance().mMtkMfnrSettings);
                if (mtkMfnrSetting != null) {
                    estimate = mtkMfnrSetting.estimate;
                } else {
                    estimate = Integer.MAX_VALUE;
                }
            }
            // The estimate is reported through the full-frame listener for this request's
            // instance. The total time adds the estimate to the object's misc estimate.
            McfCallbackProcessTimeEstimate proctms = new McfCallbackProcessTimeEstimate();
            McfInstanceIdentifier instanceId = ((SequenceIdentifier) this.mSeqIds.get(idx)).mMcfInstanceId;
            proctms.mTimeStamp = timeNow;
            proctms.mFrameCollectionTimeEst = estimate;
            proctms.mTotalTimeEst = proctms.mMiscTimeEst + estimate;
            this.outer.mOnFullFrameListener.onProcessTimeEstimate(instanceId, proctms);
        }
    }
}

/**
 * Builds one reprocess request builder and hands it to the background handler wrapped in
 * BgJobRunnable together with this runnable.
 */
public static final class CreateReprocRequestRunnable extends CreateCaptureRequestRunnable {
    public final Handler mHandler;
    public final boolean mIsMaster;
    public final String mCameraId;
    public final McfCaptureRequestRunnable.RequestListener mRequestListener;
    public final int mIdx;

    public CreateReprocRequestRunnable(String cameraId, McfCaptureRequestRunnable.RequestListener listener, Handler handler) {
        this.mCameraId = cameraId;
        this.mIsMaster = CameraService.getCameraStateManager().isMaster(cameraId);
        this.mRequestListener = listener;
        this.mIdx = 0;
        this.mHandler = handler;
    }

    @Override
    public final void run(StateKey key, FsmContext context, Object object) {
        super.run(key, context, object);
    }

    @Override
    public final void onComplete(CaptureRequest.Builder object) {
        this.mHandler.post(new BgJobRunnable(9, this, (CaptureRequest.Builder) object));
    }
}

/**
 * Bridges request creation and capture. It delegates creation to a full-frame or reprocess
 * creator, configures each builder in onRequest and, after the last onComplete, wraps the builders
 * in one BracketingCaptureRequestRunnable stored in the instance's request holder.
 */
public static class CreateRequestsRunnable extends CameraRunnable implements McfCaptureRequestRunnable.RequestListener {
    public final ArrayList mBuilderList;
    public final String mCameraId;
    public final CameraRunnable mCameraRunnable;
    public boolean mIsComplete;
    public final List mMcfMetadataList;
    public final McfCaptureRequestRunnable.McfReprocHolder mMcfReprocHolder;
    public final McfCaptureRequestRunnable mOwner;
    public final int mPriority;
    public final ImageCaptureRecord mRootRecord;
    public final List mSeqIds;
    public final Mcf.ShotSlot mShotSlot;
    public final Mcf.FrameTarget mTarget;
    public final String TAG = McfCaptureRequestRunnable.CreateRequestsRunnable.class.getSimpleName();

    /**
     * The reprocess form takes a single metadata item. It creates one builder from the given
     * TotalCaptureResult through CreateReprocRequestRunnable and records it in reprocHolder.
     */
    public CreateRequestsRunnable(McfCaptureRequestRunnable owner, String cameraId, ImageCaptureRecord rootRecord, Mcf.FrameTarget target, McfMetadata metadata, ArrayList seqIds, TotalCaptureResult totalCaptureResult, McfCaptureRequestRunnable.McfReprocHolder reprocHolder, Mcf.ShotSlot shotSlot, int priority, Handler handler) {
        this.mOwner = owner;
        this.mCameraId = cameraId;
        this.mRootRecord = rootRecord;
        this.mTarget = target;
        this.mMcfMetadataList = Collections.singletonList(metadata);
        this.mSeqIds = seqIds;
        this.mBuilderList = new ArrayList(1);
        this.mShotSlot = shotSlot;
        this.mPriority = priority;
        this.mMcfReprocHolder = reprocHolder;
        McfCaptureRequestRunnable.CreateReprocRequestRunnable reprocRequestRunnable = new McfCaptureRequestRunnable.CreateReprocRequestRunnable(cameraId, this, handler);
        reprocRequestRunnable.mTotalCaptureResult = totalCaptureResult;
        this.mCameraRunnable = reprocRequestRunnable;
    }

    /**
     * The full-frame form creates one request per metadata entry for MCF_NEW_FRAME, with an
     * INVALID slot, priority 0 and no reproc holder.
     */
    public CreateRequestsRunnable(McfCaptureRequestRunnable owner, String cameraId, ImageCaptureRecord rootRecord, List metadataList, ArrayList seqIds, Handler handler) {
        this.mOwner = owner;
        this.mCameraId = cameraId;
        this.mRootRecord = rootRecord;
        this.mTarget = Mcf.FrameTarget.MCF_NEW_FRAME;
        this.mMcfMetadataList = metadataList;
        this.mSeqIds = seqIds;
        this.mBuilderList = new ArrayList(metadataList.size());
        this.mShotSlot = Mcf.ShotSlot.INVALID;
        this.mPriority = 0;
        this.mMcfReprocHolder = null;
        this.mCameraRunnable = new McfCaptureRequestRunnable.CreateFullFrameRequestsRunnable(cameraId, this, metadataList.size(), handler);
    }

    @Override // com.motorola.camera.fsm.camera.CameraRunnable
    public final void run(StateKey stateKey, FsmContext fsmContext, Object data) {
        super.run(stateKey, fsmContext, data);
        this.mCameraRunnable.run(stateKey, fsmContext, data);
    }

    public final void onComplete(int i) {
        this.mIsComplete = true;
        // Only the last index finishes the set. For example, with 3 metadata entries, only
        // onComplete(2) builds the capture runnable, and it uses the sequence id at index 2.
        if (this.mMcfMetadataList.size() - 1 != i) {
            return;
        }
        McfCaptureRequestRunnable.McfJobHolder jobHolder = (McfCaptureRequestRunnable.McfJobHolder) this.mOwner.mMcfJobHolderMap.get(((SequenceIdentifier) this.mSeqIds.get(i)).mSeqId);
        String tag = this.TAG;
        if (jobHolder != null) {
            McfInstanceIdentifier mcfInstanceId = ((SequenceIdentifier) this.mSeqIds.get(i)).mMcfInstanceId;
            McfCaptureRequestRunnable.McfRequestHolder requestHolder = (McfCaptureRequestRunnable.McfRequestHolder) jobHolder.mMcfRequestHolderMap.get(mcfInstanceId);
            if (requestHolder != null) {
                McfCaptureRequestRunnable owner = this.mOwner;
                ArrayList builderList = this.mBuilderList;
                List seqIds = this.mSeqIds;
                McfCaptureRequestRunnable.BracketingCaptureRequestRunnable bracketingCaptureRequestRunnable = new McfCaptureRequestRunnable.BracketingCaptureRequestRunnable(this.mOwner, this.mCameraId, builderList, (SequenceIdentifier) seqIds.get(i), this.mShotSlot);
                // New frames go to the full-frame list checked by RunnablesStatus. Reprocess
                // runnables are also linked into the reproc holder, so sendComplete can find them,
                // and a reproc task is posted.
                if (this.mTarget == Mcf.FrameTarget.MCF_NEW_FRAME) {
                    requestHolder.mFullFrameRequest.add(bracketingCaptureRequestRunnable);
                } else {
                    requestHolder.mReprocRequest.add(bracketingCaptureRequestRunnable);
                    this.mMcfReprocHolder.mReprocRequest = bracketingCaptureRequestRunnable;
                    Handler bgHandler = owner.getBgHandler();
                    if (bgHandler != null) {
                        bgHandler.post(new McfCaptureRequestRunnableReprocTask(this.mOwner, 1));
                    }
                }
                // A check is posted after the runnable is stored, so the check sees the new
                // request.
                owner.postCheckCaptureRunnables((SequenceIdentifier) seqIds.get(i));
                return;
            }
            Log.e(tag, "MCF request holder is null");
            this.mFsmContext.sendTrigger(new Trigger(Trigger.Event.ERROR));
            return;
        }
        Log.e(tag, "No job matching " + ((SequenceIdentifier) this.mSeqIds.get(i)).mSeqId);
        this.mFsmContext.sendTrigger(new Trigger(Trigger.Event.ERROR));
    }

    @Override // com.motorola.camera.fsm.camera.states.runnables.McfCaptureRequestRunnable.RequestListener
    public void onRequest(int i, RequestWrapper requestWrapper) {
        ImageCaptureRecord captureRecord;
        FsmContext fsmContext = this.mFsmContext;
        SurfaceManager surfaceManager = fsmContext.mSurfaceManager;
        CaptureRequest.Builder builder = requestWrapper.mBuilder;
        builder.set(CaptureRequest.JPEG_ORIENTATION, Integer.valueOf(this.mRootRecord.mOrientation));
        requestWrapper.mFromMcf = true;
        Mcf.FrameTarget target = this.mTarget;
        Mcf.FrameTarget appJpegReprocTarget = Mcf.FrameTarget.APP_JPEG_REPROC;
        requestWrapper.mMcfFinalReproc = target == appJpegReprocTarget;
        fsmContext.getModeSetup(0).onSetupCaptureRequest(fsmContext, requestWrapper, ShotType.SINGLE);
        Mcf.FrameTarget currentTarget = this.mTarget;
        if (currentTarget == Mcf.FrameTarget.MCF_NEW_FRAME || currentTarget == Mcf.FrameTarget.MCF_REPROC) {
            SequenceIdentifier seqId = (SequenceIdentifier) this.mSeqIds.get(i);
            // The record for this instance is created from the root record on first use. It is not
            // created once the capture is cancelled, so captureRecord may stay null below.
            try {
                captureRecord = ImageCaptureManager.getCaptureRecord(seqId);
            } catch (NoSuchElementException unused) {
                if (this.mOwner.isCancelled()) {
                    captureRecord = null;
                } else {
                    captureRecord = McfCaptureRequestRunnable.copyRecord(this.mRootRecord, seqId, true, this.mShotSlot, this.mPriority);
                    ImageCaptureManager.addCaptureRecord(captureRecord);
                }
            }
            // When an EXIF JPEG is needed, the whole root record becomes SW-JPEG-only. The SW JPEG
            // listener is registered, and a 20000 ms background job is scheduled with the root
            // sequence id as its token.
            if (((McfMetadata) this.mMcfMetadataList.get(i)).getNeedJpegExifRequest()) {
                this.mRootRecord.mSwJpegOnly = true;
                if (captureRecord != null) {
                    captureRecord.mExifCaptureSeqId = seqId;
                }
                synchronized (ImageCaptureManager.class) {
                    ImageCaptureManager.LazyLoader.INSTANCE.mSwJpegImageReceivedListenerSet.add(this.mOwner.mSwJpegForMetaReceivedListener);
                }
                this.mOwner.getBgHandler().postDelayed(new BgJobRunnable(10, this, seqId), this.mRootRecord.mSeqId, 20000L);
                // With ISP HIDL support, the tuning request asks for RAW output when the metadata
                // needs a RAW frame and for YUV output otherwise.
                if (SettingsHelper.isIspHidlSupported() && ((McfMetadata) this.mMcfMetadataList.get(i)).getNeedIspHidl()) {
                    if (((McfMetadata) this.mMcfMetadataList.get(i)).getNeedRAWFrame()) {
                        CustomKeyHelper.MTK_CONTROL_CAPTURE_ISP_TUNING_REQUEST_KEY.setValue(SettingsManager.getCurrentCameraId(), builder, CustomKeyHelper.MTK_CAPTURE_ISP_TUNING_REQUEST_RAW_ON);
                    } else {
                        CustomKeyHelper.MTK_CONTROL_CAPTURE_ISP_TUNING_REQUEST_KEY.setValue(SettingsManager.getCurrentCameraId(), builder, CustomKeyHelper.MTK_CAPTURE_ISP_TUNING_REQUEST_YUV_ON);
                    }
                }
            } else {
                // Without an EXIF JPEG request, the CAPTURE surface is taken off this builder.
                RequestBuilderHelper.removeTarget(surfaceManager, this.mCameraId, builder, SurfaceManager.SurfaceType.CAPTURE);
            }
            // SW-JPEG-only, once set on the root by any earlier request, is copied to this
            // instance's record.
            if (captureRecord != null && this.mRootRecord.mSwJpegOnly) {
                captureRecord.mSwJpegOnly = true;
            }
            Scene scene = SceneDetectionManager.currentScene;
            if (scene != null && (scene instanceof VendorTagScene)) {
                ((VendorTagScene) scene).applyTags(requestWrapper);
            }
            Vector phyCameraIdForCaptureRequest = ((McfMetadata) this.mMcfMetadataList.get(i)).getPhyCameraIdForCaptureRequest();
            SurfaceManager.SurfaceType surfaceType = ((McfMetadata) this.mMcfMetadataList.get(i)).getNeedRAWFrame() ? SurfaceManager.SurfaceType.RAW : SurfaceManager.SurfaceType.FULL_YUV;
            // Listed physical cameras each get a target. High resolution is used only for the back
            // main camera with smooth-switch high-res enabled and a FULL_YUV surface.
            if (!phyCameraIdForCaptureRequest.isEmpty()) {
                phyCameraIdForCaptureRequest.forEach(physicalId -> RequestBuilderHelper.addTargetWithPhysicalCamera(surfaceManager, this.mCameraId, (String) physicalId, builder, surfaceType, SettingsManager.isPhysicalIdBackMain((String) physicalId) && SettingsHelper.isHighResInPhotoModeEnabledForSmoothSwitchCase() && surfaceType == SurfaceManager.SurfaceType.FULL_YUV));
            } else if ((SettingsHelper.isReprocessingAllowedByCurrentMode() && SettingsHelper.isOfflineReprocSupported(true) && SettingsHelper.isMultiInputOfflineReproc()) || SettingsHelper.isMultiYuvInputWithoutReproc()) {
                String physicalCameraId = this.mRootRecord.mSatPhysicalCameraId;
                boolean highRes = SettingsManager.isPhysicalIdBackMain(physicalCameraId) && SettingsHelper.isHighResInPhotoModeEnabledForSmoothSwitchCase() && surfaceType == SurfaceManager.SurfaceType.FULL_YUV;
                RequestBuilderHelper.addTargetWithPhysicalCamera(surfaceManager, this.mCameraId, physicalCameraId, builder, surfaceType, highRes);
            } else if (((McfMetadata) this.mMcfMetadataList.get(i)).getNeedFullFrame()) {
                RequestBuilderHelper.addTarget(surfaceManager, this.mCameraId, builder, surfaceType);
            }
            if (this.mTarget == Mcf.FrameTarget.MCF_NEW_FRAME && ((McfMetadata) this.mMcfMetadataList.get(i)).getNeedPreviewFrame()) {
                RequestBuilderHelper.addTarget(surfaceManager, this.mCameraId, builder, SurfaceManager.SurfaceType.PREVIEW);
            }
            // When the current mode does not allow reprocessing, snapshot metadata is requested on
            // the builder instead.
            if (!SettingsHelper.isReprocessingAllowedByCurrentMode()) {
                CustomKeyHelper.SNAPSHOT_METADATA_REQUEST_KEY.setValue(requestWrapper.mCameraId, builder, (byte) 1);
            }
        } else {
            builder.set(CaptureRequest.CONTROL_ENABLE_ZSL, Boolean.FALSE);
            // The thumbnail size is copied from the job holder. A missing job is only logged, and
            // the builder keeps its thumbnail setting.
            if (this.mOwner.mMcfJobHolderMap.containsKey(this.mRootRecord.mSeqId.mSeqId)) {
                McfCaptureRequestRunnable.McfJobHolder jobHolder = (McfCaptureRequestRunnable.McfJobHolder) this.mOwner.mMcfJobHolderMap.get(this.mRootRecord.mSeqId.mSeqId);
                CaptureRequest.Key<Size> key = CaptureRequest.JPEG_THUMBNAIL_SIZE;
                Objects.requireNonNull(jobHolder);
                builder.set(key, jobHolder.mJpegThumbnailSize);
            } else {
                Log.e(this.TAG, "No JobHolder for SeqId: " + this.mRootRecord.mSeqId.mSeqId);
            }
            // An existing record is updated in place to this slot and priority. Otherwise a copy
            // of the root record is added with mMcfCapture false.
            try {
                ImageCaptureRecord existingRecord = ImageCaptureManager.getCaptureRecord((SequenceIdentifier) this.mSeqIds.get(i));
                existingRecord.mShotSlot = this.mShotSlot;
                existingRecord.mPriority = this.mPriority;
                existingRecord.mMcfCapture = false;
            } catch (NoSuchElementException unused) {
                ImageCaptureManager.addCaptureRecord(McfCaptureRequestRunnable.copyRecord(this.mRootRecord, (SequenceIdentifier) this.mSeqIds.get(i), false, this.mShotSlot, this.mPriority));
            }
        }
        String requestCameraId = requestWrapper.mCameraId;
        McfMetadata mcfMetadata = (McfMetadata) this.mMcfMetadataList.get(i);
        for (McfMetadata.Key metadataKey : mcfMetadata.getKeys()) {
            String name = metadataKey.getName();
            CaptureRequest.Key requestKey = null;
            // The table of available request keys is built lazily under SettingsManager's lock,
            // and keys are looked up by name for the request's camera id.
            synchronized (SettingsManager.mLock) {
                SettingsManager settingsManager = SettingsManager.LazyLoader.INSTANCE;
                if (settingsManager.mAvailableCaptureRequestKeys.isEmpty()) {
                    SettingsManager.setupAvailableCaptureRequestKeys();
                }
                Map map = (Map) settingsManager.mAvailableCaptureRequestKeys.get(requestCameraId);
                if (map != null) {
                    requestKey = (CaptureRequest.Key) map.get(name);
                }
            }
            if (requestKey != null) {
                // A key the builder rejects is logged and skipped, so one bad key doesn't stop the
                // others.
                try {
                    builder.set(requestKey, mcfMetadata.get(metadataKey));
                } catch (IllegalArgumentException e) {
                    Log.e("McfCaptureRequestRunnable", "unsupported key with error " + e);
                }
            } else {
                String keyName = metadataKey.getName();
                // Vendor tags unknown to the camera characteristics are still tried directly
                if (keyName.startsWith("com.lenovo") || keyName.startsWith("org.codeaurora") || keyName.startsWith("com.exynos") || keyName.startsWith("org.quic") || keyName.startsWith("com.qti") || keyName.startsWith("com.mediatek")) {
                    try {
                        builder.set(new CaptureRequest.Key(metadataKey.getName(), metadataKey.getType()), mcfMetadata.get(metadataKey));
                    } catch (IllegalArgumentException e) {
                        Log.w("McfCaptureRequestRunnable", "Custom vendor tag " + metadataKey.getName() + " is not supported!");
                    }
                } else {
                    // Keys that are neither known nor under a listed vendor prefix are dropped
                    // with an error log.
                    Log.e("McfCaptureRequestRunnable", "MCF setting unsupported key for cameraId=" + requestCameraId + ": " + metadataKey.getName());
                }
            }
        }
        String cameraId = this.mCameraId;
        int[] rawHdrEvList = this.mRootRecord.mRawHdrEvList;
        boolean isFirstRequest = i == 0;
        // Only the first request carries the custom ZSL setup with 7 frames and the EV list. Later
        // requests reset these keys to 0 and send a one-element list.
        if (rawHdrEvList != null) {
            if (isFirstRequest) {
                CustomKeyHelper.USE_CUSTOM_ZSL.setValue(cameraId, builder, (byte) 1);
                CustomKeyHelper.CUSTOM_ZSL_NUM.setValue(cameraId, builder, (byte) 7);
                // Three values per frame: the EV, then two flags that are 0 for the first four frames and 1 after
                int[] evList = new int[21];
                int index = 0;
                // The list must hold at most 7 values to fit the 21-slot array. For example, EVs
                // at indexes 0 to 3 get flags 0, 0, and indexes 4 to 6 get flags 1, 1. A shorter
                // list leaves trailing slots at 0.
                for (int ev : rawHdrEvList) {
                    int base = index * 3;
                    evList[base] = ev;
                    if (index < 4) {
                        evList[base + 1] = 0;
                        evList[base + 2] = 0;
                    } else {
                        evList[base + 1] = 1;
                        evList[base + 2] = 1;
                    }
                    index++;
                }
                CustomKeyHelper.EV_LIST_KEY.setValue(cameraId, builder, evList);
            } else {
                CustomKeyHelper.USE_CUSTOM_ZSL.setValue(cameraId, builder, (byte) 0);
                CustomKeyHelper.CUSTOM_ZSL_NUM.setValue(cameraId, builder, (byte) 0);
                CustomKeyHelper.EV_LIST_KEY.setValue(cameraId, builder, new int[1]);
            }
        }
        // The SequenceIdentifier tag lets the capture callbacks recover the job and frame target
        // from the request.
        builder.setTag(this.mSeqIds.get(i));
        this.mBuilderList.add(builder);
    }

    @Override
    public final String toString() {
        return "CreateRequestsRunnable{mCameraId:" + this.mCameraId + " " + this.mSeqIds + " mTarget:" + this.mTarget + "}";
    }

/**
 * Adds a target for a physical camera id given to accept, always without high resolution.
 */
public static final class AddTargetConsumer implements Consumer {
    public final CaptureRequest.Builder builder;
    public final SurfaceManager.SurfaceType type;
    public final SurfaceManager manager;
    public final McfCaptureRequestRunnable.CreateRequestsRunnable runnable;

    public AddTargetConsumer(McfCaptureRequestRunnable.CreateRequestsRunnable runnable, SurfaceManager manager, CaptureRequest.Builder builder, SurfaceManager.SurfaceType type) {
        this.runnable = runnable;
        this.manager = manager;
        this.builder = builder;
        this.type = type;
    }

    @Override
    public final void accept(Object obj) {
        RequestBuilderHelper.addTargetWithPhysicalCamera(this.manager, this.runnable.mCameraId, (String) obj, this.builder, this.type, false);
    }
}
}

/**
 * Per-shot state keyed in mMcfJobHolderMap, holding one McfRequestHolder for each MCF instance.
 */
public static final class McfJobHolder {
    public boolean isBgBound;
    public boolean isDeterminateFgProcessingShot;
    public boolean isFallBack;
    public boolean mCancelled;
    /**
     * Set once CAPTURE_COMPLETE has been sent for this job, so checkCaptureComplete fires only
     * once.
     */
    public boolean mCompleteSent;
    public Size mJpegThumbnailSize;
    public final Map mMcfRequestHolderMap;
    public ImageCaptureRecord mRootRecord;
    /**
     * cancelCleanup reads this to decide whether to notify the state machine, and cancelAllJobs to
     * decide whether to clean up at once.
     */
    public boolean mSequenceStopped;
    public long mStartTime;
    public Integer mSwJpegRequestSeq;

    public McfJobHolder() {
        this.mCompleteSent = false;
        this.mSequenceStopped = false;
        this.mCancelled = false;
        this.isBgBound = false;
        // Keyed by McfInstanceIdentifier in insertion order. RunnablesStatus and cancelCleanup
        // iterate it under its own lock.
        this.mMcfRequestHolderMap = Collections.synchronizedMap(new LinkedHashMap());
        this.isDeterminateFgProcessingShot = false;
        this.mSwJpegRequestSeq = 0;
        this.isFallBack = false;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("McfJobHolder{mCompleteSent=");
        sb.append(this.mCompleteSent);
        sb.append(", mSequenceStopped=");
        sb.append(this.mSequenceStopped);
        sb.append(", mCancelled=");
        sb.append(this.mCancelled);
        sb.append(", isBgBound=");
        sb.append(this.isBgBound);
        sb.append(", mStartTime=");
        sb.append(this.mStartTime);
        sb.append(", mSceneMode=");
        sb.append(this.mRootRecord.mSceneMode);
        sb.append(", mIsFlash=");
        sb.append(this.mRootRecord.mIsFlash);
        sb.append(", mMcfRequestHolderMap=");
        sb.append(this.mMcfRequestHolderMap);
        sb.append(", mJpegThumbnailSize=");
        sb.append(this.mJpegThumbnailSize);
        sb.append('}');
        return sb.toString();
    }
}

/**
 * Links a reprocess sequence to the capture runnable built for it, so sendComplete can remove the
 * holder when that runnable finishes.
 */
public static final class McfReprocHolder {
    public McfCaptureRequestRunnable.BracketingCaptureRequestRunnable mReprocRequest;
    public final SequenceIdentifier mSeqId;

    public McfReprocHolder(SequenceIdentifier sequenceIdentifier) {
        this.mSeqId = sequenceIdentifier;
    }
}

/**
 * Progress of one MCF instance within a job: the progress types reported so far, request and
 * failure counts for checkJpegReceived, and the capture runnables created for it.
 */
public static final class McfRequestHolder {
    public final CopyOnWriteArrayList mCreateRequestList;
    public final CopyOnWriteArrayList mFullFrameRequest;
    public final Mcf.InstanceType mInstanceType;
    /**
     * Set by checkJpegReceived when the delivered captures plus failures match mNumRequests, or
     * when the record is already gone.
     */
    public boolean mJpegReceived;
    /**
     * Incremented in processForFailures only when mNumRequests is positive.
     */
    public int mNumFailures;
    public int mNumRequests = 0;
    public int mPriority;
    public final ArrayList mProgressTypeArray;
    public final CopyOnWriteArrayList mReprocRequest;
    public Mcf.ShotSlot mShotSlot;
    public final CopyOnWriteArrayList mSoftJpegRequest;

    public McfRequestHolder(Mcf.InstanceType instanceType) {
        this.mProgressTypeArray = new ArrayList();
        this.mNumRequests = 0;
        this.mNumFailures = 0;
        this.mCreateRequestList = new CopyOnWriteArrayList();
        this.mFullFrameRequest = new CopyOnWriteArrayList();
        this.mReprocRequest = new CopyOnWriteArrayList();
        this.mSoftJpegRequest = new CopyOnWriteArrayList();
        this.mInstanceType = instanceType;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("McfRequestHolder{mProgressTypeArray=");
        sb.append(this.mProgressTypeArray);
        sb.append(", mInstanceType=");
        sb.append(this.mInstanceType);
        sb.append(", mShotSlot=");
        sb.append(this.mShotSlot);
        sb.append(", mPriority=");
        sb.append(this.mPriority);
        sb.append(", mNumRequests=");
        sb.append(this.mNumRequests);
        sb.append(", mNumFailures=");
        sb.append(this.mNumFailures);
        sb.append(", mJpegReceived=");
        sb.append(this.mJpegReceived);
        sb.append('}');
        return sb.toString();
    }
}

public interface RequestListener {
    void onRequest(int requestId, RequestWrapper request);

    /** Request requestId has been handed out; the last index completes the set. */
    void onComplete(int requestId);

    /** All created requests, handed out in order, each followed by its completion. */
    default void onCreatedRequest(ArrayList requests) {
        for (int i = 0; i < requests.size(); i++) {
            onRequest(i, (RequestWrapper) requests.get(i));
            onComplete(i);
        }
    }
}

/**
 * A snapshot summary of one job. Each "all" flag starts true and is ANDed over the included
 * instances, while normalFramesCollected is ORed. With no instances, every "all" flag and
 * noOnDemandRequests stay true and normalFramesCollected stays false.
 */
public static final class RunnablesStatus {
    public boolean allCollectionDone = true;
    public boolean allComplete = true;
    public boolean allFailed = true;
    public boolean allJpegsReceived = true;
    public boolean normalFramesCollected = false;
    public boolean allMetadataCollected = true;
    public boolean noOnDemandRequests = true;

    public RunnablesStatus(
            McfCaptureRequestRunnable mcfCaptureRequestRunnable,
            McfCaptureRequestRunnable.McfJobHolder mcfJobHolder) {
        Map<McfInstanceIdentifier, McfCaptureRequestRunnable.McfRequestHolder> requestHolderMap =
                mcfJobHolder.mMcfRequestHolderMap;
        // The constructor walks the request holder map under its own lock and can remove capture
        // records of failed instances.
        synchronized (requestHolderMap) {
            for (Map.Entry<McfInstanceIdentifier, McfCaptureRequestRunnable.McfRequestHolder> entry :
                    requestHolderMap.entrySet()) {
                McfCaptureRequestRunnable.McfRequestHolder value = entry.getValue();
                boolean hasInstanceFailed =
                        McfCaptureRequestRunnable.hasInstanceFailed(value);
                McfCaptureRequestRunnable.RunnablesStatus runnablesStatus = this;
                // Failed instances that never created a request are left out of the status.
                if (hasInstanceFailed && value.mCreateRequestList.isEmpty()) {
                    continue;
                }
                // A failed instance that created requests has its capture record removed but is
                // still counted in the flags below.
                if (hasInstanceFailed && !value.mCreateRequestList.isEmpty()) {
                    SequenceIdentifier newInstance =
                            SequenceIdentifier.getNewInstance(entry.getKey());
                    try {
                        ImageCaptureManager.removeCaptureRecord(newInstance);
                    } catch (NoSuchElementException ignored) {
                    }
                }
                ArrayList progressTypes = value.mProgressTypeArray;
                // Frame collection counts as done once it has stopped or failed. This feeds
                // allCollectionDone and can satisfy allMetadataCollected.
                boolean contains =
                        progressTypes.contains(Mcf.ProgressType.FRAME_COLLECTION_STOPPED)
                                || progressTypes.contains(
                                        Mcf.ProgressType.FRAME_COLLECTION_FAILURE);
                if (runnablesStatus.allCollectionDone) {
                    runnablesStatus.allCollectionDone = contains;
                }
                if (runnablesStatus.noOnDemandRequests) {
                    runnablesStatus.noOnDemandRequests = value.mFullFrameRequest.isEmpty();
                }
                if (runnablesStatus.allMetadataCollected) {
                    CopyOnWriteArrayList<
                                    McfCaptureRequestRunnable.BracketingCaptureRequestRunnable>
                            fullFrameRequests = value.mFullFrameRequest;
                    Iterator<
                                    McfCaptureRequestRunnable.BracketingCaptureRequestRunnable>
                            it = fullFrameRequests.iterator();
                    // An empty full-frame list counts as not collected. For example, with two
                    // runnables where one is running and complete and the other is not yet
                    // complete, the result is false.
                    boolean allRequestsComplete = !fullFrameRequests.isEmpty();
                    while (it.hasNext()) {
                        McfCaptureRequestRunnable.BracketingCaptureRequestRunnable
                                bracketingCaptureRequestRunnable = it.next();
                        if (allRequestsComplete
                                && bracketingCaptureRequestRunnable.mIsRunning
                                && bracketingCaptureRequestRunnable.mIsComplete) {
                            allRequestsComplete = true;
                        } else {
                            allRequestsComplete = false;
                        }
                    }
                    // Metadata counts as collected when every full-frame capture ran and
                    // completed, or when frame collection already stopped or failed.
                    runnablesStatus.allMetadataCollected = allRequestsComplete || contains;
                }
                if (runnablesStatus.allFailed) {
                    runnablesStatus.allFailed =
                            McfCaptureRequestRunnable.hasInstanceFailed(value);
                }
                if (runnablesStatus.allComplete) {
                    runnablesStatus.allComplete =
                            mcfCaptureRequestRunnable.hasInstanceCompleted(value);
                }
                if (runnablesStatus.allJpegsReceived) {
                    runnablesStatus.allJpegsReceived =
                            value.mJpegReceived
                                    || McfCaptureRequestRunnable.hasInstanceFailed(value);
                }
                boolean previouslyCollected = runnablesStatus.normalFramesCollected;
                Mcf.InstanceType instanceType = Mcf.InstanceType.NORMAL;
                Mcf.InstanceType valueInstanceType = value.mInstanceType;
                boolean normalCollected = false;
                // Only NORMAL and FALL_BACK instances can set normalFramesCollected, and one
                // collected instance is enough.
                if (instanceType == valueInstanceType
                        || Mcf.InstanceType.FALL_BACK == valueInstanceType) {
                    ArrayList normalProgressTypes = value.mProgressTypeArray;
                    if (normalProgressTypes.contains(Mcf.ProgressType.FRAME_COLLECTION_STOPPED)
                            || normalProgressTypes.contains(
                                    Mcf.ProgressType.FRAME_COLLECTION_FAILURE)) {
                        normalCollected = true;
                    } else {
                        normalCollected = false;
                    }
                }
                runnablesStatus.normalFramesCollected = previouslyCollected | normalCollected;
            }
        }
    }

    @Override
    public final String toString() {
        StringBuilder sb =
                new StringBuilder("RunnablesStatus{allCollectionDone=");
        sb.append(this.allCollectionDone);
        sb.append(", allComplete=");
        sb.append(this.allComplete);
        sb.append(", allFailed=");
        sb.append(this.allFailed);
        sb.append(", allJpegsReceived=");
        sb.append(this.allJpegsReceived);
        sb.append(", normalFramesCollected=");
        sb.append(this.normalFramesCollected);
        sb.append(", allMetadataCollected=");
        sb.append(this.allMetadataCollected);
        sb.append(", noOnDemandRequests=");
        sb.append(this.noOnDemandRequests);
        sb.append('}');
        return sb.toString();
    }
}
}
