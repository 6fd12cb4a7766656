package com.motorola.camera.fsm.camera.states.runnables;

import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Handler;
import android.util.Log;

import com.google.zxing.qrcode.decoder.Version$ECB;
import com.motorola.camera.AppFeatures$Feature;
import com.motorola.camera.AppFeatures$LazyLoader;
import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraKpi$KPI;
import com.motorola.camera.IqConfigManager;
import com.motorola.camera.IqConfigManager$EarlyShutter;
import com.motorola.camera.Util;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.FsmContext$SubStateMachineType;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.record.ImageCaptureRecord;
import com.motorola.camera.fsm.camera.record.SequenceIdentifier;
import com.motorola.camera.fsm.camera.subfsms.McfStateMachine;
import com.motorola.camera.fsm.camera.subfsms.McfStateMachine$McfCancelInterface;
import com.motorola.camera.fsm.camera.subfsms.McfStateMachine$McfJobHolder;
import com.motorola.camera.mcf.Mcf;
import com.motorola.camera.mcf.Mcf$FrameTarget;
import com.motorola.camera.mcf.McfInstanceIdentifier;
import com.motorola.camera.settings.CustomKeyHelper;
import com.motorola.camera.settings.SettingsHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Capture request runnable for MCF bracketing captures.
 */
public final class McfCaptureRequestRunnable$BracketingCaptureRequestRunnable extends CaptureRequestRunnable {

    /**
     * Log tag matches the owning runnable so bracketing and outer-runnable messages share one
     * filter.
     */
    private static final String TAG = "McfCaptureRequestRunnable";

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
    public McfCaptureRequestRunnable$BracketingCaptureRequestRunnable(McfCaptureRequestRunnable captureRequestRunnable,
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
        // KPI marks are taken before super.run issues the capture, so request latency is measured
        // from this point.
        if (Util.KPI) {
            // A JPEG reprocess request closes the MCF processing interval and opens the JPEG
            // request interval; a new-frame request opens the YUV capture interval. Other frame
            // targets record nothing.
            if (mSeqId.mFrameTarget == Mcf$FrameTarget.APP_JPEG_REPROC) {
                CameraApp.sInstance.getCameraKpi().endKpiRecord(CameraKpi$KPI.SHOT_TO_SHOT_MCF_PROCESS);
                CameraApp.sInstance.getCameraKpi().startKpiRecord(CameraKpi$KPI.SHOT_TO_SHOT_JPEG_REQUEST);
            } else if (mSeqId.mFrameTarget == Mcf$FrameTarget.MCF_NEW_FRAME) {
                CameraApp.sInstance.getCameraKpi().startKpiRecord(CameraKpi$KPI.SHOT_TO_SHOT_YUV_CAPTURE);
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
     * Plays the shutter at most once per root record and then reports capture completion.
     * Completion is also sent when the shutter was already played earlier but completion was left
     * pending.
     */
    public final void playShutterAndSendComplete(McfCaptureRequestRunnable$McfJobHolder holder) {
        boolean shutterPlayed = false;
        // Play shutter once.
        if (holder.mRootRecord.mPlayShutter) {
            McfCaptureRequestRunnable.playShutterOnce(holder);
            shutterPlayed = true;
        }

        // The shutter has been played, or capture completion is still pending.
        if (shutterPlayed || holder.mRootRecord.mCaptureCompletePending) {
            // Completion is checked before the state holder is flagged, so the early-unlock flag
            // is only set after completion has been reported.
            mCaptureRequestRunnable.checkCaptureComplete(holder);
            McfStateMachine$McfJobHolder stateHolder = (McfStateMachine$McfJobHolder)
                    McfStateMachine.sStateMap.get(holder.mRootRecord.mSeqId.mSeqId);
            if (stateHolder != null) {
                stateHolder.mIsUnlockShutterEarlyDone = true;
            }
            // Clearing the pending flag keeps later partial or started callbacks for the same job
            // from sending completion twice.
            holder.mRootRecord.mCaptureCompletePending = false;
        }
    }

    @Override
    public final void processCaptureBufferLost(int seqId) {
        // Without an initialized MCF there is no sub state machine to cancel through, so a lost
        // buffer is ignored.
        if (Mcf.isInitialized()) {
            McfStateMachine mcfSubFsm =
                    (McfStateMachine) mFsmContext.getSubStateMachine(FsmContext$SubStateMachineType.MCF);
            Map stateMap = McfStateMachine.sStateMap;
            // The containment check and the cancel loop run under the state map lock, so the job
            // cannot be removed from the map between them.
            synchronized (stateMap) {
                // Cancel the job in every registered listener while it is still tracked.
                if (stateMap.containsKey(seqId)) {
                    // Each registered cancel listener is cast to McfCaptureRequestRunnable, so
                    // every member of the cancel set must be one.
                    for (McfStateMachine$McfCancelInterface cancelInterface
                            : (HashSet<McfStateMachine$McfCancelInterface>) mcfSubFsm.mCancelSet) {
                        ((McfCaptureRequestRunnable) cancelInterface).cancelJob(seqId);
                    }
                }
            }
        }
    }

    @Override
    public final void processForChanges(TotalCaptureResult result) {
        // MTK MFNR cameras release the shutter from partial results, so full results carry nothing
        // to update here.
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
        Mcf$FrameTarget frameTarget = seqId.mFrameTarget;
        // Reprocess requests never add to the burst reference count, so they must not decrement
        // it.
        if (frameTarget == Mcf$FrameTarget.MCF_REPROC || frameTarget == Mcf$FrameTarget.APP_JPEG_REPROC) {
            return;
        }

        McfCaptureRequestRunnable$McfJobHolder holder = (McfCaptureRequestRunnable$McfJobHolder)
                mCaptureRequestRunnable.mMcfJobHolderMap.get(seqId.mSeqId);
        if (holder == null) {
            Log.e(TAG, "MCF request holder is null");
            return;
        }

        ImageCaptureRecord record = holder.mRootRecord;
        String cameraId = mCameraId;

        if (SettingsHelper.isMfnrBurstEnabled(record.mIsFlash)) {
            McfStateMachine mcfSubFsm =
                    ((McfStateMachine) mFsmContext.getSubStateMachine(FsmContext$SubStateMachineType.MCF));
            if (IqConfigManager.isQcMfnrBurstEnabled(cameraId, request)) {
                int numFrames = IqConfigManager.getQcMfnrNumFrames(cameraId, request);
                Version$ECB refCount = mcfSubFsm.mQcMfnrBurstRefCount;
                synchronized (refCount) {
                    // The count is clamped at zero so an extra or repeated result cannot leave it
                    // negative. For example, a count of 3 with 5 frames becomes 0, not -2.
                    refCount.count -= numFrames;
                    if (refCount.count < 0) {
                        refCount.count = 0;
                    }
                }
                // The shutter block state is recomputed from the reference count after every
                // decrement.
                boolean blockShutter = mcfSubFsm.mQcMfnrBurstRefCount.block();
                mcfSubFsm.mShutterThrottle.setBlockShutter(blockShutter);
            }
        }
    }

    /**
     * Shared by the started and partial callbacks; the mPlayShutter check keeps it from playing
     * the shutter on records that do not want one.
     */
    public final void processForEarlierShutter(CaptureRequest request) {
        Object tagObj = request.getTag();
        if (tagObj == null) {
            Log.e(TAG, "CaptureRequest tag is null!");
            return;
        }

        SequenceIdentifier seqId = (SequenceIdentifier) tagObj;
        McfCaptureRequestRunnable$McfJobHolder holder = (McfCaptureRequestRunnable$McfJobHolder)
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
        boolean useEarlyShutter = true;
        String key = sceneMode.toString();
        IqConfigManager$EarlyShutter shutter = null;
        // Picks the lux-matched early-shutter setting for this scene mode, falling back to the
        // "default" entry. With no setting at all, early shutter stays enabled.
        if (IqConfigManager.getInstance().mEarlyShutter.containsKey(key)) {
            List<IqConfigManager$EarlyShutter> shutters =
                    (List<IqConfigManager$EarlyShutter>) IqConfigManager.getInstance().mEarlyShutter.get(key);
            shutter = (IqConfigManager$EarlyShutter) IqConfigManager.getSettingFromListForLux(shutters);
        }
        if (shutter == null) {
            List<IqConfigManager$EarlyShutter> shutters =
                    (List<IqConfigManager$EarlyShutter>) IqConfigManager.getInstance().mEarlyShutter.get("default");
            shutter = (IqConfigManager$EarlyShutter) IqConfigManager.getSettingFromListForLux(shutters);
        }
        if (shutter != null) {
            useEarlyShutter = shutter.useEarlyShutter;
        }
        boolean isAutoNvSlowCapture =
                SettingsHelper.isAutoNVMode() &&
                        !AppFeatures$LazyLoader.INSTANCE.supports(AppFeatures$Feature.AUTO_NV_SLOW_CAPTURE_UI);
        if (record.mSceneMode.isEarlyShutterScene()
                && useEarlyShutter
                && !SettingsHelper.supportShutterAnimationUIForPortraitMode()) {

            // The shot timeout callback is removed before the shutter plays, so the timeout cannot
            // fire for a shot whose completion is being sent now.
            McfCaptureRequestRunnable.removeShotTimeoutCallback(mFsmContext, seqId.mSeqId);
            playShutterAndSendComplete(holder);

        } else if (isAutoNvSlowCapture && holder.mRootRecord.mPlayShutter) {
            McfCaptureRequestRunnable.playShutterOnce(holder);
        }
    }

    @Override
    public final void processForFailures(String cameraId, CaptureRequest request) {
        // Uses this runnable's own sequence id, because a failed request carries no result tag to
        // read.
        int seqId = mSeqId.mSeqId;
        McfCaptureRequestRunnable$McfJobHolder holder = (McfCaptureRequestRunnable$McfJobHolder)
                mCaptureRequestRunnable.mMcfJobHolderMap.get(seqId);
        if (holder == null) {
            Log.e(TAG, "No job matching " + seqId);
            return;
        }

        McfInstanceIdentifier mcfInstanceId = mSeqId.mMcfInstanceId;
        McfCaptureRequestRunnable$McfRequestHolder mcfRequestHolder = (McfCaptureRequestRunnable$McfRequestHolder)
                holder.mMcfRequestHolderMap.get(mcfInstanceId);
        if (mcfRequestHolder == null) {
            Log.e(TAG, "No request matching " + mcfInstanceId);
            return;
        }

        // Removing the timeout here keeps the timeout path from also running for a request that
        // has already failed.
        McfCaptureRequestRunnable.removeShotTimeoutCallback(mFsmContext, seqId);

        // A failed burst frame still releases its reference count. The shutter is then unblocked
        // without checking the count again, so the user is not locked out after a failure.
        if (holder.mRootRecord.mSceneMode.isMfnr()
                && SettingsHelper.isMfnrBurstEnabled(holder.mRootRecord.mIsFlash)
                && IqConfigManager.isQcMfnrBurstEnabled(cameraId, request)) {
            McfStateMachine mcfSubFsm =
                    (McfStateMachine) mFsmContext.getSubStateMachine(FsmContext$SubStateMachineType.MCF);
            int numFrames = IqConfigManager.getQcMfnrNumFrames(cameraId, request);
            Version$ECB refCount = mcfSubFsm.mQcMfnrBurstRefCount;
            synchronized (refCount) {
                refCount.count -= numFrames;
                if (refCount.count < 0) {
                    refCount.count = 0;
                }
            }
            mcfSubFsm.mShutterThrottle.setBlockShutter(false);
        }

        McfStateMachine$McfJobHolder stateHolder = (McfStateMachine$McfJobHolder)
                McfStateMachine.sStateMap.get(holder.mRootRecord.mSeqId.mSeqId);
        if (stateHolder != null) {
            // The early-unlock flag is reset on failure, so later handling does not treat the
            // shutter as unlocked early.
            stateHolder.mIsUnlockShutterEarlyDone = false;
        }

        // With no outstanding requests, recording a failure would unbalance the failure count
        // against mNumRequests.
        if (mcfRequestHolder.mNumRequests <= 0) {
            return;
        }

        mcfRequestHolder.mNumFailures++;
        // Failures count toward the received total, so the capture can still complete when some
        // frames failed.
        if (McfCaptureRequestRunnable.checkJpegReceived(mSeqId, mcfRequestHolder)) {
            mCaptureRequestRunnable.postCheckCaptureRunnables(mSeqId);
        }
    }

    @Override
    public final void processForPartial(CaptureResult result, String cameraId) {
        // Fast capture UI modes manage the shutter themselves, so partial results are ignored.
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
            McfCaptureRequestRunnable$McfJobHolder holder = (McfCaptureRequestRunnable$McfJobHolder)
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
                    (McfStateMachine) fsmContext.getSubStateMachine(FsmContext$SubStateMachineType.MCF);

            boolean isNormalMode = holder.mRootRecord.mSceneMode.isNormal();
            boolean unblock = true;
            // The order matters. A positive reference count blocks first. In MFNR burst mode the
            // vendor burst-enable key decides. Otherwise the throttle is unblocked and its
            // duration refreshed, and the shutter only plays for normal scene mode.
            boolean blockShutter = mcfSubFsm.mQcMfnrBurstRefCount.block();
            if (blockShutter) {
                mcfSubFsm.mShutterThrottle.setBlockShutter(true);
                unblock = false;
            } else if (holder.mRootRecord.mSceneMode.isMfnr()
                    && IqConfigManager.isQcMfnrBurstEnabled(mCameraId, request)) {
                Byte shutter = (Byte) CustomKeyHelper.QC_MFNR_BURST_ENABLE_KEY
                        .getValue(result, cameraId);
                if (shutter == null) {
                    // A missing burst-enable value leaves the throttle as it is; a value greater
                    // than zero falls through to unblock.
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
                    // The duration is compared and written under the throttle's lock, so
                    // concurrent partial results apply a consistent value.
                    if (millis != mcfSubFsm.mShutterThrottle.mDuration) {
                        mcfSubFsm.mShutterThrottle.mDuration = millis;
                    }
                }
                unblock = isNormalMode;
            }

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
                if (IqConfigManager.getInstance().mMfnrShutterDelayEnable) {
                    int numFrames = IqConfigManager.getQcMfnrNumFrames(cameraId, request);
                    if (numFrames >= 5) {
                        // For example, 6 frames with a hint of 100 ms give 100 * (6 - 1) = 500 ms
                        // before the shutter plays.
                        long lowLightDelay = (long) IqConfigManager.mfnrLowLightExposureHint();
                        delay = lowLightDelay * (numFrames - 1);
                    }
                }
                if (delay > 0) {
                    // The delayed run uses the same holder reference, so a job that completes
                    // before the delay ends still gets a single play because mPlayShutter is
                    // checked again.
                    fsmContext.mHandler.postDelayed(() ->
                            playShutterAndSendComplete(holder), delay);
                } else {
                    playShutterAndSendComplete(holder);
                }
            }
        } else if (SettingsHelper.isMtkMfnrCamera(cameraId)) {
            // The tag is not null-checked on this path, so MTK requests must always carry a
            // SequenceIdentifier.
            Object tagObj = result.getRequest().getTag();
            SequenceIdentifier sequenceIdentifier = (SequenceIdentifier) tagObj;
            Mcf$FrameTarget frameTarget = sequenceIdentifier.mFrameTarget;
            boolean isReprocessed = (frameTarget == Mcf$FrameTarget.MCF_REPROC
                    || frameTarget == Mcf$FrameTarget.APP_JPEG_REPROC);
            if (!isReprocessed) {
                Integer transformNextReady =
                        (Integer) CustomKeyHelper.MTK_CONTROL_CAPTURE_NEXT_READY_KEY.getValue(result,
                                cameraId);
                // The shutter plays only when the HAL reports that the next capture is ready,
                // value 1.
                if (transformNextReady != null && transformNextReady == 1) {
                    McfCaptureRequestRunnable$McfJobHolder holder = (McfCaptureRequestRunnable$McfJobHolder)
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
        McfCaptureRequestRunnable$McfReprocHolder matchingHolder = null;
        // Only the lookup runs under the list lock; removal happens after the lock is released.
        synchronized (mCaptureRequestRunnable.mMcfReprocList) {
            for (Object item : mCaptureRequestRunnable.mMcfReprocList) {
                McfCaptureRequestRunnable$McfReprocHolder holder = (McfCaptureRequestRunnable$McfReprocHolder) item;
                // Matches holders whose reprocess request is this very runnable.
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
            // ZSL buffer cleanup is moved to the background handler so it stays off the FSM
            // thread. It is skipped when no handler is available.
            bgHandler.post(() -> {
                McfStateMachine mcfSubFsm = mCaptureRequestRunnable.getMcfStateMachine();
                mcfSubFsm.cleanUpUnusedZslBuffers();
            });
        }

        // Capture checks are always posted, whether or not a reprocess holder matched.
        mCaptureRequestRunnable.postCheckCaptureRunnables(mSeqId);
    }

    @Override
    public final String toString() {
        return "BrktCaptureRequestRunnable{" + "mBuilders=" + mBuilders
                + ", mSeqId=" + mSeqId
                + ", mCameraId='" + mCameraId + '\'' + ", mShotSlot=" + mShotSlot + '}';
    }
}
