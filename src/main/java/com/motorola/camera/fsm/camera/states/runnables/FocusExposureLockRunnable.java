/*
 * Locks or unlocks autofocus and auto exposure for the primary camera and, on dual-camera setups,
 * the secondary camera, then reports LOCK_COMPLETE to the camera state machine. run works out from
 * the lock type, the lock request and the ROI lock setting whether focus lock, exposure lock and
 * an AE precapture pre-trigger are wanted. It then creates one LockHolder per camera in mLockMap,
 * and the setup methods write AF/AE trigger and lock keys into the mode's builders while recording
 * each request as Flag values. sendCapture sends a one-shot capture per camera. Its partial and
 * total results, together with the AF listener callbacks, feed checkFocus, checkExposure and
 * handleFocusState, which turn camera states into result flags. Each evaluation is posted to the
 * FSM handler, where checkLockComplete marks holders done and, once all are done, sends the focus
 * bundle and clears the map; a frame-count or delayed-runnable timeout forces completion when
 * focus never settles.
 */
package com.motorola.camera.fsm.camera.states.runnables;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import com.motorola.camera.utility.PostedTaskRunnable;

import com.motorola.camera.AppFeatures;
import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraKpi;
import com.motorola.camera.JsonConfig;
import com.motorola.camera.Util;
import com.motorola.camera.device.CameraService;
import com.motorola.camera.device.callables.CallableListener;
import com.motorola.camera.device.callables.CaptureBurstRequestCallable;
import com.motorola.camera.device.callables.CaptureRequestAdapter;
import com.motorola.camera.device.callables.CreateHighSpeeedCaptureRequestsCallable;
import com.motorola.camera.fsm.RequestWrapper;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.SurfaceManager;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.fsm.camera.modes.AbstractMode;
import com.motorola.camera.fsm.camera.modes.RequestBuilderHelper;
import com.motorola.camera.fsm.camera.subfsms.AutoFocusStateMachine;
import com.motorola.camera.fsm.camera.subfsms.ExposureStateMachine;
import com.motorola.camera.mcf.Mcf;
import com.motorola.camera.mcfmanagers.SceneModeManager;
import com.motorola.camera.settings.CustomKeyHelper;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.utility.Flags;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class FocusExposureLockRunnable extends SetRepeatingRequestRunnable {
    private static final String TAG = "FocusExposureLockRunnable";
    /**
     * Non-null only while a high-speed request list is being built in sendCapture; both onComplete
     * and onError reset it to null.
     */
    public CallableListener mHighSpeedRequestListener;
    /**
     * Lock type chosen by the caller; run switches on mLockType - 1, so only types 1 to 8 select a
     * case and any other value reaches the default branch, which sends LOCK_COMPLETE with a null
     * bundle.
     */
    public final int mLockType;
    /**
     * True asks for a lock and false for an unlock; the switch in run derives mFocusLock and
     * mExposureLock from it.
     */
    public final boolean mLock;
    /**
     * One holder per camera id, with the primary inserted first; an entry is removed when its
     * camera needs no request, and the whole map is cleared on completion or timeout.
     */
    public final LinkedHashMap<String, LockHolder> mLockMap = new LinkedHashMap<>(2);
    /**
     * Passed as the error listener with every capture and burst that sendCapture sends.
     */
    public final RequestErrorListener mCameraListener = new RequestErrorListener(this, 1);
    /**
     * Target states set by run: whether focus and exposure should end locked, and whether an AE
     * precapture trigger is sent first; checkLockComplete checks the holders' result flags against
     * them.
     */
    public boolean mFocusLock;
    public boolean mExposureLock;
    public boolean mPreTrigger;
    /**
     * Set once LOCK_COMPLETE has been sent; posted evaluations check it again, so results that
     * arrive later are ignored.
     */
    public boolean mIsComplete;
    /**
     * Frame-count timeout: while mTimeoutChecking is set, processForChanges counts total results
     * in mFrameCnt, and reaching mTimeoutFrames forces FOCUS_TIMEOUT.
     */
    public boolean mTimeoutChecking;
    public int mFrameCnt;
    public int mTimeoutFrames;
    /**
     * When true, checkFocusTimeout uses the delayed mTimeoutRunnable with the flash timeout
     * instead of frame counting.
     */
    public boolean mIsFlashExpected;
    public Mcf.SceneMode mSceneMode;
    /**
     * Per-camera flags: FOCUS_LOCK, FOCUS_UNLOCK, EXPOSURE_LOCK, EXPOSURE_UNLOCK and
     * EXPOSURE_PRETRIG_CHECK record what was requested, the LOCKED, UNLOCKED and READY values
     * record what came back, and the NOT_REQUIRED values mark a step as skipped, which
     * checkLockComplete counts as done.
     */
    public enum Flag {
        FOCUS_UNLOCK,
        FOCUS_LOCK,
        FOCUS_SUCCESS,
        FOCUS_FAILED,
        FOCUS_LOCKED,
        FOCUS_UNLOCKED,
        FOCUS_TIMEOUT,
        FOCUS_NOT_REQUIRED,

        EXPOSURE_PRETRIG_CHECK,
        EXPOSURE_PRECAPTURE,
        EXPOSURE_READY,
        EXPOSURE_PRETRIG_NOT_REQUIRED,
        EXPOSURE_TIME_SENSITIVITY_REQUIRED,
        EXPOSURE_UNLOCK,
        EXPOSURE_LOCK,
        EXPOSURE_LOCKED,
        EXPOSURE_UNLOCKED,
        EXPOSURE_LOCK_NOT_REQUIRED,

        STREAM_MONO_CAPTURE,
        EXPOSURE_LOCK_AFTER_EXPOSURE_READY;
    }

    /**
     * Progress of one camera. The last AF and AE states start at -1, which matches no camera2
     * state, so the first reported state always counts as a change; mLastAeFrameNum starts at -1,
     * so any real frame number is newer.
     */
    public static final class LockHolder {
        public final Flags mFlags = new Flags(Flag.class);
        public int mLastAfState = -1;
        public int mLastAeState = -1;
        public long mLastAeFrameNum = -1;
        /**
         * Set by the one-shot capture's callbacks; until then, results for this camera are ignored
         * by processForChanges and processForPartialChanges.
         */
        public boolean mOneShotPartialReceived = false;
        public boolean mOneShotReceived = false;
        public boolean mIsComplete = false;

        /**
         * Registered only when a focus lock is requested, and removed and set to null when this
         * holder completes.
         */
        public AutoFocusStateMachine.AutoFocusStateListener mAfStateListener;
        public PostedTaskRunnable mTimeoutRunnable;

        /**
         * Holds the start time from SystemClock.elapsedRealtime while a lock is pending;
         * handleFocusState replaces it with the elapsed duration.
         */
        public long mFocusLockTime;
        public float mFocalLength;
    }

    /**
     * Only stores the request; run resets mIsComplete and mLockMap and computes the rest each time
     * it starts.
     */
    public FocusExposureLockRunnable(int focusLockType, boolean enable) {
        mLockType = focusLockType;
        mLock = enable;
    }

    @Override
    public final void processForChanges(final String cameraId, final TotalCaptureResult result) {
        super.processForChanges(cameraId, result);
        final LockHolder holder = mLockMap.get(cameraId);
        if (!mIsComplete && holder != null && holder.mOneShotReceived) {
            mFsmContext.mHandler.post(() -> {
                // Non-short-circuit | so checkExposure still runs and records its AE state when
                // checkFocus already reported a change.
                boolean isComplete = checkFocus(holder, result) | checkExposure(holder, result, false);
                if (isComplete && !mIsComplete) {
                    checkLockComplete(cameraId, holder);
                }
            });
            if (mTimeoutChecking) {
                // Counts every total result after the one-shot capture; for example, lock type 7
                // sets mTimeoutFrames to 50, so the 50th such result times out.
                if (++mFrameCnt >= mTimeoutFrames) {
                    Log.w(TAG, "Lock focus time out");
                    holder.mFlags.add(Flag.FOCUS_TIMEOUT);
                    sendLockComplete(mFsmContext, getFocusBundle(holder));
                    // The map is cleared on the handler thread. Evaluations that run after
                    // mIsComplete is set below skip checkLockComplete.
                    mFsmContext.mHandler.post(mLockMap::clear);
                    mIsComplete = true;
                    mTimeoutChecking = false;
                    mFrameCnt = 0;
                }
            }
        }
    }

    /**
     * Arms a focus timeout, but only for lock types 1, 2, 6, 7 and 8 and only when this camera has
     * a focus lock or unlock request. With flash expected, it posts the holder's timeout runnable
     * after the device's flash timeout; otherwise it turns on frame counting in processForChanges.
     * sendCapture calls it right after the capture is queued.
     */
    public final void checkFocusTimeout(final String cameraId) {
        if (mLockType != 1
                && mLockType != 2
                && mLockType != 6
                && mLockType != 8
                && mLockType != 7) {
            return;
        }
        LockHolder holder = mLockMap.get(cameraId);
        if (holder != null) {
            if (holder.mFlags.contains(Flag.FOCUS_LOCK) || holder.mFlags.contains(Flag.FOCUS_UNLOCK)) {
                if (mIsFlashExpected) {
                    int timeOut = JsonConfig.mDeviceConfigHolder.mFocusTimeoutDurationFlash;
                    mFsmContext.mHandler.postDelayed(holder.mTimeoutRunnable, timeOut);
                } else {
                    mTimeoutChecking = true;
                }
            }
        }
    }

    @Override
    public void processForPartialChanges(final CaptureResult result, final String cameraId) {
        super.processForPartialChanges(result, cameraId);
        final LockHolder holder = mLockMap.get(cameraId);
        if (!mIsComplete && holder != null && holder.mOneShotPartialReceived) {
            mFsmContext.mHandler.post(() -> {
                boolean isComplete = checkFocus(holder, result) | checkExposure(holder, result, true);
                if (isComplete && !mIsComplete) {
                    checkLockComplete(cameraId, holder);
                }
            });
        }
    }

    /**
     * Called by the AF listener. Evaluation happens on the FSM handler, and only when the AF state
     * differs from the last one recorded for the camera.
     */
    final void processAutoFocusChanges(final String cameraId, final CaptureResult result,
            final boolean afLocked, final boolean focused) {
        final boolean isBokehMode = (SettingsHelper.getCurrentMode() == 2);
        // In this mode only total results are used, so the focal length read below comes from a
        // total result.
        if (isBokehMode && !(result instanceof TotalCaptureResult)) {
            return;
        }
        final LockHolder holder = mLockMap.get(cameraId);
        if (!mIsComplete && holder != null) {
            final Integer afState = result.get(CaptureResult.CONTROL_AF_STATE);
            mFsmContext.mHandler.post(() -> {
                if (holder.mLastAfState != afState && !mIsComplete) {
                    handleFocusState(holder, afLocked, focused);
                    holder.mLastAfState = afState;
                    if (isBokehMode) {
                        holder.mFocalLength = result.get(CaptureResult.LENS_FOCAL_LENGTH);
                    }
                    // Re-evaluated after every recorded AF change, because a focus result alone
                    // may finish a holder whose exposure part is already done.
                    checkLockComplete(cameraId, holder);
                }
            });
        }
    }

    /**
     * Decides whether one camera's holder is done and, when every holder in mLockMap is done,
     * sends LOCK_COMPLETE. Focus is done when its result matches mFocusLock (FOCUS_LOCKED or
     * FOCUS_UNLOCKED), or when it was not required or timed out.
     */
    public final void checkLockComplete(String cameraId, LockHolder holder) {
        boolean focusDone = !mFocusLock ? holder.mFlags.contains(Flag.FOCUS_NOT_REQUIRED) || holder.mFlags.contains(Flag.FOCUS_UNLOCKED) || holder.mFlags.contains(Flag.FOCUS_TIMEOUT) : holder.mFlags.contains(Flag.FOCUS_NOT_REQUIRED) || holder.mFlags.contains(Flag.FOCUS_LOCKED) || holder.mFlags.contains(Flag.FOCUS_TIMEOUT);
        boolean exposureDone;
        if (mPreTrigger) {
            // With a pre-trigger, focus also waits until precapture has finished or was skipped.
            focusDone &= holder.mFlags.contains(Flag.EXPOSURE_PRETRIG_NOT_REQUIRED)
                    || holder.mFlags.contains(Flag.EXPOSURE_READY)
                    || holder.mFlags.contains(Flag.EXPOSURE_LOCKED);
            // Exposure decision for a pre-trigger: it is done if locked or skipped, and waits
            // while a lock is pending or precapture is not ready. If only a delayed lock remains,
            // the lock is applied below, once preview builders exist.
            if (holder.mFlags.contains(Flag.EXPOSURE_LOCKED)
                    || holder.mFlags.contains(Flag.EXPOSURE_LOCK_NOT_REQUIRED)
                    || holder.mFlags.contains(Flag.EXPOSURE_PRETRIG_NOT_REQUIRED)) {
                exposureDone = true;
            } else if (holder.mFlags.contains(Flag.EXPOSURE_LOCK)) {
                exposureDone = false;
            } else if (!holder.mFlags.contains(Flag.EXPOSURE_READY)) {
                exposureDone = false;
            } else if (!holder.mFlags.contains(Flag.EXPOSURE_LOCK_AFTER_EXPOSURE_READY)) {
                exposureDone = true;
            } else if (mFsmContext.getModeSetup().isEmptyPreviewBuilders()) {
                exposureDone = false;
            } else {
                // exposure is ready, lock it now and restart the repeating request
                holder.mFlags.remove(Flag.EXPOSURE_LOCK_AFTER_EXPOSURE_READY);
                holder.mFlags.remove(Flag.EXPOSURE_UNLOCKED);
                // For type 1 with a pre-trigger, run left mExposureLock false, so it is switched
                // on here before setupExposureLock writes the AE/AWB lock keys.
                mExposureLock = true;
                boolean isCurrentCamera = Objects.equals(cameraId, SettingsManager.getCurrentCameraId());
                setupExposureLock(mFsmContext, holder);
                setRepeating(mFsmContext, isCurrentCamera);
                // setupExposureLock sets EXPOSURE_LOCKED or EXPOSURE_LOCK_NOT_REQUIRED straight
                // away, so this is normally true at once.
                exposureDone = holder.mFlags.contains(Flag.EXPOSURE_LOCKED)
                        || holder.mFlags.contains(Flag.EXPOSURE_LOCK_NOT_REQUIRED);
            }
        } else {
            // Without a pre-trigger, setupPreTrigger always adds EXPOSURE_PRETRIG_NOT_REQUIRED, so
            // this passes and only the lock check below decides.
            exposureDone = holder.mFlags.contains(Flag.EXPOSURE_PRETRIG_NOT_REQUIRED);
        }
        // Final exposure check: the result flag must match mExposureLock (EXPOSURE_LOCKED or
        // EXPOSURE_UNLOCKED), unless the lock was not required.
        exposureDone = exposureDone && (mExposureLock ?
                (holder.mFlags.contains(Flag.EXPOSURE_LOCK_NOT_REQUIRED)
                        || holder.mFlags.contains(Flag.EXPOSURE_LOCKED)) : (holder.mFlags.contains(Flag.EXPOSURE_LOCK_NOT_REQUIRED)
                || holder.mFlags.contains(Flag.EXPOSURE_UNLOCKED)));
        holder.mIsComplete = focusDone && exposureDone;
        // A finished holder stops its timeout runnable and detaches its AF listener, so later AF
        // callbacks no longer reach this runnable for that camera.
        if (holder.mIsComplete && holder.mAfStateListener != null) {
            mFsmContext.mHandler.removeCallbacks(holder.mTimeoutRunnable);
            AutoFocusStateMachine autoFocusStateMachine =
                    (AutoFocusStateMachine)mFsmContext
                            .getSubStateMachine(FsmContext.SubStateMachineType.AUTO_FOCUS);
            autoFocusStateMachine.removeStateListener(holder.mAfStateListener);
            holder.mAfStateListener = null;
        }
        boolean complete = true;
        // Every holder must be complete; an empty map counts as complete.
        for (Map.Entry<String,LockHolder> element : mLockMap.entrySet()) {
            complete = complete && element.getValue().mIsComplete;
        }
        if (complete) {
            if (SettingsHelper.isDualCamera()) {
                boolean show_slave = (Boolean) SettingsManager.get(SettingsManager.DUAL_CAMERA_MODE_SHOW_SLAVE).mValue;
                boolean dualRtDepth = !((Boolean) SettingsManager.get(SettingsManager.DUAL_RT_DEPTH).mValue
                        && SettingsHelper.isDualDepthMode());

                // Repeating stops unless the secondary stream is shown, real-time depth is active
                // in dual depth mode, or this is a type-1 lock.
                if (!show_slave && dualRtDepth && !(mLock && (mLockType == 1))) {
                    stopRepeating(mFsmContext);
                }
            }
            // The bundle reports the camera whose evaluation completed the set.
            LockHolder primaryHolder = mLockMap.get(cameraId);
            sendLockComplete(mFsmContext, getFocusBundle(primaryHolder));
            mLockMap.clear();
            mIsComplete = true;
            mTimeoutChecking = false;
            mFrameCnt = 0;
        }
    }

    @Override
    public final void sendComplete(FsmContext fsmContext) {
        if (mLockMap.isEmpty()) {
            if ((--mRefCnt <= 0) && !mIsComplete) {
                sendLockComplete(fsmContext, null);
            }
        } else {
            LockHolder holder = mLockMap.get(getCameraId(false));
            if (holder == null) {
                return;
            }
            if (holder.mFlags.contains(Flag.STREAM_MONO_CAPTURE)
                    && holder.mFlags.contains(Flag.FOCUS_NOT_REQUIRED)
                    && holder.mFlags.contains(Flag.EXPOSURE_PRETRIG_NOT_REQUIRED)
                    && holder.mFlags.contains(Flag.EXPOSURE_LOCK_NOT_REQUIRED)) {
                holder.mIsComplete = true;
            }
        }
    }

    @Override
    public final boolean shouldStreamSlaveInLpm() {
        // The secondary keeps streaming in low-power mode while it still has a lock entry.
        return super.shouldStreamSlaveInLpm() || mLockMap.containsKey(getCameraId(false));
    }

    public void sendLockComplete(FsmContext fsmContext, Bundle focusResult) {
        fsmContext.sendTrigger(new Trigger(Trigger.Event.LOCK_COMPLETE,
                focusResult, false));
    }

    /**
     * Sends one capture per camera from its post-release builder: index 2 for the primary and 8
     * for the secondary, the same indices that getBuilder uses. Its callbacks set the one-shot
     * flags that let processForChanges and processForPartialChanges evaluate results for the
     * camera.
     */
    public final void sendCapture(final FsmContext fsmContext, boolean isPrimary) {
        final String cameraId = SettingsManager.getCameraId(RequestWrapper.getCameraType(isPrimary));
        AbstractMode modeSetup = fsmContext.getModeSetup();
        CaptureRequest.Builder builder = modeSetup.getBuilder(isPrimary ? 2 : 8);
        // While recording video on MTK hardware or with vstab stop detection support, the capture
        // also targets the video surface.
        if (SettingsHelper.isVideoMode() && (Util.isHardwareMtk() || SettingsHelper.isVstabStopDetectionAllowSupport())
                && fsmContext.getBundle(FsmContext.BundleType.VIDEO).getBoolean("VIDEO_RECORDING")) {
            RequestBuilderHelper.addTarget(fsmContext.mSurfaceManager, cameraId, builder,
                    SurfaceManager.SurfaceType.VIDEO);
        }
        if (SettingsHelper.isVstabIhcVideoMode()) {
            RequestBuilderHelper.setVstabIhc(fsmContext, cameraId, builder, false);
        }
        // Read once when the capture is sent; while preview builders are empty, partial results
        // are ignored and only the total result counts.
        final boolean isEmptyPreviewBuilders = modeSetup.isEmptyPreviewBuilders();
        final CaptureRequestAdapter captureRequestAdapter = new CaptureRequestAdapter() {
            @Override
            public void onCaptureCompleted(CaptureRequest request, TotalCaptureResult result) {
                LockHolder holder = mLockMap.get(cameraId);
                if (holder == null) {
                    return;
                }
                holder.mOneShotReceived = true;
                processForChanges(cameraId, result);
            }

            @Override
            public void onCaptureProgressed(CaptureRequest request, CaptureResult partialResult) {
                LockHolder holder = mLockMap.get(cameraId);
                if (holder != null && !isEmptyPreviewBuilders) {
                    holder.mOneShotPartialReceived = true;
                    processForPartialChanges(partialResult, cameraId);
                }
            }
        };
        Handler handler = fsmContext.mHandler;
        // Slow motion that is not MTK SMVR builds a high-speed request list first; other sessions
        // take the plain capture path below.
        if (SettingsHelper.isSlowMotionMode() && !SettingsHelper.isMtkSmvrMode()) {
            // high speed sessions need the request list built first, then sent as a burst
            mHighSpeedRequestListener = new CallableListener() {
                @Override
                public void onComplete(Object result) {
                    List requests = (List) result;
                    Handler fsmHandler = fsmContext.mHandler;
                    CameraService service = CameraService.LazyLoader.INSTANCE;
                    service.addCallable(new CaptureBurstRequestCallable(cameraId, requests, mCameraListener,
                            captureRequestAdapter, (Handler) service.mServiceHandler, fsmHandler, 0L));
                    // The timeout is armed only once the burst has been queued, so time spent
                    // building the list does not count toward it.
                    checkFocusTimeout(cameraId);
                    mHighSpeedRequestListener = null;
                }

                @Override
                public void onError(Exception e) {
                    mFsmContext.sendTrigger(new Trigger(Trigger.Event.ERROR));
                    mHighSpeedRequestListener = null;
                }
            };
            CaptureRequest request = builder.build();
            CameraService service = CameraService.LazyLoader.INSTANCE;
            ((Handler) service.mServiceHandler).removeMessages(3);
            CreateHighSpeeedCaptureRequestsCallable callable = new CreateHighSpeeedCaptureRequestsCallable(cameraId,
                    request, mHighSpeedRequestListener, handler);
            Handler serviceHandler = (Handler) service.mServiceHandler;
            serviceHandler.sendMessage(serviceHandler.obtainMessage(3, callable));
        } else {
            CameraService.capture(cameraId, builder.build(), mCameraListener, captureRequestAdapter, handler);
            checkFocusTimeout(cameraId);
        }
    }

    public final boolean checkFocus(LockHolder holder, CaptureResult result) {
        // Turns the AF state into result flags. FOCUSED_LOCKED means locked and focused,
        // NOT_FOCUSED_LOCKED means locked and not focused, and every other state means unlocked,
        // focused only for PASSIVE_FOCUSED. It returns true only when the state changed.
        Integer afState = result.get(CaptureResult.CONTROL_AF_STATE);
        if (afState == null) {
            Log.w(getTag(), "onCaptureCompleted - missing android.control.afState !");
            return false;
        }

        if (holder.mLastAfState == afState) {
            return false;
        }
        if (CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED == afState) {
            handleFocusState(holder, true, true);
        } else if (CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED == afState) {
            handleFocusState(holder, true, false);
        } else {
            handleFocusState(holder, false, CaptureResult.CONTROL_AF_STATE_PASSIVE_FOCUSED == afState);
        }
        holder.mLastAfState = afState;
        return true;
    }

    public final boolean checkExposure(LockHolder holder, CaptureResult result, boolean isPartialResult) {
        // Partial results are skipped when setupPreTrigger marked
        // EXPOSURE_TIME_SENSITIVITY_REQUIRED, which happens for a type-1 HDR lock whose exposure
        // was not yet ready; only total results then count.
        if (isPartialResult
                && holder.mFlags.contains(Flag.EXPOSURE_TIME_SENSITIVITY_REQUIRED)) {
            return false;
        }
        Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);
        Integer hwLevel = SettingsManager.getCurrentCharacteristics().get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
        if (aeState == null) {
            // A missing AE state returns false for a partial result, and for a total result on a
            // known non-legacy level.
            if (isPartialResult) {
                return false;
            }
            if (hwLevel != null && hwLevel != CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY) {
                Log.w(getTag(), "onCaptureCompleted - missing android.control.mAeState!");
                return false;
            }
            // legacy or unknown hardware level: treat a missing AE state as converged
            aeState = CaptureResult.CONTROL_AE_STATE_CONVERGED;
        }
        long frameNumber = result.getFrameNumber();
        // A change counts only if the frame is newer than the last recorded one, so an older
        // result handled later is ignored. For example, with CONVERGED recorded at frame 10,
        // PRECAPTURE at frame 12 adds EXPOSURE_PRECAPTURE, and CONVERGED at frame 15 then adds
        // EXPOSURE_READY.
        if (holder.mLastAeState != aeState && holder.mLastAeFrameNum < frameNumber) {
            // Precapture flags are only tracked for a pre-trigger that was actually sent
            // (EXPOSURE_PRETRIG_CHECK) while at least one exposure step is still required.
            if ((!holder.mFlags.contains(Flag.EXPOSURE_PRETRIG_NOT_REQUIRED)
                    || !holder.mFlags.contains(Flag.EXPOSURE_LOCK_NOT_REQUIRED))
                    && holder.mFlags.contains(Flag.EXPOSURE_PRETRIG_CHECK)) {
                if (aeState == CaptureResult.CONTROL_AE_STATE_PRECAPTURE) {
                    holder.mFlags.add(Flag.EXPOSURE_PRECAPTURE);
                } else if(aeState == CaptureResult.CONTROL_AE_STATE_CONVERGED
                        || aeState == CaptureResult.CONTROL_AE_STATE_FLASH_REQUIRED
                        || aeState == CaptureResult.CONTROL_AE_STATE_LOCKED){
                    holder.mFlags.add(Flag.EXPOSURE_READY);
                    if (aeState == CaptureResult.CONTROL_AE_STATE_FLASH_REQUIRED &&
                            (Integer) SettingsManager.get(SettingsManager.FLASH).mValue != 0) {
                        // flash is enabled: no delayed exposure lock is needed
                        holder.mFlags.remove(Flag.EXPOSURE_LOCK_AFTER_EXPOSURE_READY);
                        holder.mFlags.add(Flag.EXPOSURE_LOCK_NOT_REQUIRED);
                    }
                }
            }
            holder.mLastAeState = aeState;
            holder.mLastAeFrameNum = frameNumber;
            // Returns true for any recorded change, even when no flag was added, so the caller
            // re-runs checkLockComplete.
            return true;
        }
        return false;
    }

    @Override
    public void run(StateKey state, FsmContext fsmContext, Object object) {
        mIsComplete = false;
        mLockMap.clear();
        mIsFlashExpected = SceneModeManager.isFlashExpected(fsmContext);
        mSceneMode = SceneModeManager.getCurrentScene();
        mTimeoutFrames = (mLockType == 7) ?
                50 :
                JsonConfig.mDeviceConfigHolder.m3ATimeoutFrames;
        boolean roiAFEnabled = (Boolean) SettingsManager.get(SettingsManager.ROI_LOCK).mValue;
        BaseBundle singleShotBundle = fsmContext.getBundle(FsmContext.BundleType.SINGLE_SHOT);
        if (mLock) {
            // A type-1 lock already sent in this single shot sends no new request. LOCK_COMPLETE
            // is re-sent only if that earlier lock had already timed out or locked.
            if (mLockType == 1 && singleShotBundle.getBoolean("FOCUS_LOCK_SENT", false)) {
                boolean timedOut = singleShotBundle.getBoolean("FOCUS_TIMEOUT", false);
                boolean focusLocked = singleShotBundle.getBoolean("FOCUS_LOCKED", false);
                if (timedOut || focusLocked) {
                    sendLockComplete(fsmContext, null);
                }
                return;
            }
        }
        // lock types start at 1, the switch works on the zero based index
        switch (mLockType - 1) {
            // Type 1 locks focus, and also exposure unless flash is expected, in which case it
            // pre-triggers instead; ROI lock forces focus and exposure lock and disables the
            // pre-trigger.
            case 0:
                mFocusLock = mLock || roiAFEnabled;
                mPreTrigger = mLock && !roiAFEnabled && mIsFlashExpected;
                mExposureLock = (!mPreTrigger && mLock) || roiAFEnabled;
                break;
            // Types 5 and 7: focus and exposure both follow mLock, without a pre-trigger.
            case 4:
            case 6:
                mFocusLock = mLock;
                mExposureLock = mLock;
                mPreTrigger = false;
                break;
            // Types 3, 4 and 8 change focus only and leave exposure unlocked.
            case 2:
            case 3:
            case 7:
                mFocusLock = mLock;
                mExposureLock = false;
                mPreTrigger = false;
                break;
            // Types 6 and 2 (the next case) have the same rules: lock both, and pre-trigger when
            // locking without ROI.
            case 5:
                mFocusLock = (mLock) || roiAFEnabled;
                mExposureLock = (mLock || roiAFEnabled);
                mPreTrigger = mLock && !roiAFEnabled;
                break;
            case 1:
                mFocusLock = (mLock) || roiAFEnabled;
                mPreTrigger = (mLock && !roiAFEnabled);
                mExposureLock = mLock || roiAFEnabled;
                break;
            default:
                sendLockComplete(fsmContext, null);
                break;
        }

        // Only for long-exposure capture on MTK or Qualcomm hardware. A pre-trigger needs AE on,
        // so builders with AE off are switched to auto-flash and the bundle remembers the change,
        // which lets the later unlock set AE back to off.
        if (SettingsHelper.isLongExposureCapture() && (Util.isHardwareMtk() || Util.isHardwareQCom())) {
            if (mPreTrigger) {
                CaptureRequest.Builder preBuilder =
                        fsmContext.getModeSetup().getBuilder(1);
                CaptureRequest.Builder postBuilder =
                        fsmContext.getModeSetup().getBuilder(2);
                // AE is off: switch it on for the pre-trigger and remember to switch it back
                if (preBuilder.get(CaptureRequest.CONTROL_AE_MODE) == CaptureRequest.CONTROL_AE_MODE_OFF) {
                    preBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);
                    postBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);
                    singleShotBundle.putBoolean("ae_mode_manual_changed", true);
                }
            }
            if (!mLock && singleShotBundle.getBoolean("ae_mode_manual_changed", false)) {
                CaptureRequest.Builder preBuilder =
                        fsmContext.getModeSetup().getBuilder(1);
                CaptureRequest.Builder postBuilder =
                        fsmContext.getModeSetup().getBuilder(2);
                preBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_OFF);
                postBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_OFF);
            }
        }

        String primaryCameraId = getCameraId(true);
        LockHolder primaryLockHolder = new LockHolder();
        // Each holder gets its own posted timeout task for its camera id, which checkFocusTimeout
        // posts with a delay and checkLockComplete removes.
        primaryLockHolder.mTimeoutRunnable = new PostedTaskRunnable(24, this, primaryCameraId);
        mLockMap.put(primaryCameraId, primaryLockHolder);

        setupFocusLock(fsmContext, primaryLockHolder, true);
        setupPreTrigger(fsmContext, primaryLockHolder, true);
        // A type-1 lock with a pre-trigger in low light or depth render delays the exposure lock
        // until precapture reports ready; checkLockComplete applies it then.
        if (mPreTrigger && mLock && 1 == mLockType && (
                (Mcf.SceneMode.LOW_LIGHT == mSceneMode) || (Mcf.SceneMode.DEPTH_RENDER == mSceneMode))) {
            primaryLockHolder.mFlags.add(Flag.EXPOSURE_LOCK_AFTER_EXPOSURE_READY);
        } else {
            setupExposureLock(fsmContext, primaryLockHolder);
        }
        setupFullFrame(fsmContext, true, primaryCameraId);

        boolean needToSendPrimarySensor;
        // The primary is dropped when focus, pre-trigger and exposure lock were all skipped, since
        // nothing would need a capture.
        if (primaryLockHolder.mFlags.contains(Flag.FOCUS_NOT_REQUIRED)
                && primaryLockHolder.mFlags.contains(Flag.EXPOSURE_PRETRIG_NOT_REQUIRED)
                && primaryLockHolder.mFlags.contains(Flag.EXPOSURE_LOCK_NOT_REQUIRED)) {
            mLockMap.remove(primaryCameraId);
            needToSendPrimarySensor = false;
        } else {
            needToSendPrimarySensor = true;
        }

        boolean needToSendSecondarySensor = false;
        if (SettingsHelper.isDualCamera()) {
            String secondaryCameraId = getCameraId(false);
            LockHolder secondaryLockHolder = new LockHolder();
            secondaryLockHolder.mTimeoutRunnable = new PostedTaskRunnable(24, this, secondaryCameraId);
            mLockMap.put(secondaryCameraId, secondaryLockHolder);
            // The secondary takes part only for types other than 2, and for type 1 only in a bokeh
            // scene.
            if (2 == mLockType || 1 == mLockType && !mSceneMode.isBokeh()) {
                mLockMap.remove(secondaryCameraId);
            } else {
                // Non-short-circuit | so both setup calls write their keys even when the first
                // already requires a send.
                needToSendSecondarySensor = setupFocusLock(fsmContext, secondaryLockHolder, false)
                                            | setupPreTrigger(fsmContext, secondaryLockHolder, false);
                needToSendSecondarySensor |= mPreTrigger;
                if (mPreTrigger && mLock && 1 == mLockType && (
                        (Mcf.SceneMode.LOW_LIGHT == mSceneMode) || (Mcf.SceneMode.HDR_BOKEH == mSceneMode)
                        || (Mcf.SceneMode.DEPTH_RENDER == mSceneMode) || (Mcf.SceneMode.MULTI_FRAME_BOKEH == mSceneMode))) {
                    secondaryLockHolder.mFlags.add(Flag.EXPOSURE_LOCK_AFTER_EXPOSURE_READY);
                } else {
                    needToSendSecondarySensor |= setupExposureLock(fsmContext, secondaryLockHolder);
                }
                setupFullFrame(fsmContext, false, secondaryCameraId);
                // A type-1 lock always sends the secondary's capture. STREAM_MONO_CAPTURE also
                // keeps the holder from being dropped below, and sendComplete can then mark it
                // complete.
                if (mLock && 1 == mLockType) {
                    secondaryLockHolder.mFlags.add(Flag.STREAM_MONO_CAPTURE);
                    needToSendSecondarySensor = true;
                }
                if (secondaryLockHolder.mFlags.contains(Flag.FOCUS_NOT_REQUIRED)
                        && secondaryLockHolder.mFlags.contains(Flag.EXPOSURE_PRETRIG_NOT_REQUIRED)
                        && secondaryLockHolder.mFlags.contains(Flag.EXPOSURE_LOCK_NOT_REQUIRED)
                        && !secondaryLockHolder.mFlags.contains(Flag.STREAM_MONO_CAPTURE)) {
                    mLockMap.remove(secondaryCameraId);
                    needToSendSecondarySensor = false;
                }
            }
        }
        // Captures are sent only when at least one camera has something to send, and super.run
        // runs before them.
        if (!mLockMap.isEmpty() && (needToSendPrimarySensor || needToSendSecondarySensor)) {
            super.run(state, fsmContext, object);
            if (needToSendPrimarySensor) {
                sendCapture(fsmContext, true);
            }
            if (needToSendSecondarySensor) {
                sendCapture(fsmContext, false);
            }
            // clear the AF trigger on the post-release builders
            if (needToSendPrimarySensor) {
                getBuilder(fsmContext, true, true).set(CaptureRequest.CONTROL_AF_TRIGGER, null);
                // Checked at once, because setup may have recorded every step as skipped or
                // already finished, and such a holder would otherwise wait for results that change
                // nothing.
                checkLockComplete(getCameraId(true), mLockMap.get(getCameraId(true)));
            }
            if (needToSendSecondarySensor) {
                getBuilder(fsmContext, false, true).set(CaptureRequest.CONTROL_AF_TRIGGER, null);
                checkLockComplete(getCameraId(false), mLockMap.get(getCameraId(false)));
            }
        } else {
            // No capture is needed: repeating stops under the same rule as in checkLockComplete,
            // and completion is reported at once with a null bundle.
            if (SettingsHelper.isDualCamera()) {
                boolean show_slave = (Boolean) SettingsManager.get(SettingsManager.DUAL_CAMERA_MODE_SHOW_SLAVE).mValue;
                boolean dualRtDepth = !((Boolean) SettingsManager.get(SettingsManager.DUAL_RT_DEPTH).mValue
                        && SettingsHelper.isDualDepthMode());

                if (!show_slave && dualRtDepth && !(mLock && (mLockType == 1))) {
                    stopRepeating(fsmContext);
                }
            }
            super.run(state, fsmContext, object);
            sendLockComplete(mFsmContext, null);
            mIsComplete = true;
        }
    }

    /**
     * Replaces the previous focus result with one success-or-failed flag and one
     * locked-or-unlocked flag. When the result matches the request (lock and locked, or unlock and
     * unlocked), mFocusLockTime becomes the elapsed time, and a lock also ends the HAL focus KPI.
     * For example, a start of 1000 ms and a lock at 1350 ms give 350.
     */
    public static void handleFocusState(LockHolder holder, boolean afLocked, boolean focused) {
        Flags flags = holder.mFlags;
        flags.remove(Flag.FOCUS_LOCKED);
        flags.remove(Flag.FOCUS_UNLOCKED);
        flags.remove(Flag.FOCUS_FAILED);
        flags.remove(Flag.FOCUS_SUCCESS);

        flags.add(focused ? Flag.FOCUS_SUCCESS : Flag.FOCUS_FAILED);
        flags.add(afLocked ? Flag.FOCUS_LOCKED : Flag.FOCUS_UNLOCKED);

        if (flags.containsAll(Arrays.asList(Flag.FOCUS_LOCK, Flag.FOCUS_LOCKED))) {
            CameraApp.sInstance.getCameraKpi().endKpiRecord(CameraKpi.KPI.HAL_FOCUS_CALLBACK);
        } else if (!flags.containsAll(Arrays.asList(Flag.FOCUS_UNLOCK, Flag.FOCUS_UNLOCKED))) {
            return;
        }
        holder.mFocusLockTime = SystemClock.elapsedRealtime() - holder.mFocusLockTime;
    }

    /**
     * Writes the AE precapture trigger keys and returns true when a precapture result still has to
     * be awaited, that is, when EXPOSURE_PRETRIG_NOT_REQUIRED is not set.
     */
    public final boolean setupPreTrigger(FsmContext fsmContext, LockHolder holder, boolean isPrimary) {
        boolean localPreTrigger = false;
        CaptureRequest.Builder preBuilder = getBuilder(fsmContext, isPrimary, false);
        CaptureRequest.Builder postBuilder = getBuilder(fsmContext, isPrimary, true);

        ExposureStateMachine.ExposureInfo info = ((ExposureStateMachine)
                fsmContext.getSubStateMachine(FsmContext.SubStateMachineType.EXPOSURE))
                .getExposureInfo(getCameraId(isPrimary));
        Integer aeState = info != null ? info.mState : null;
        boolean exposureReady = aeState != null && (
                aeState == CaptureResult.CONTROL_AE_STATE_LOCKED
                        || aeState == CaptureResult.CONTROL_AE_STATE_CONVERGED
                        || aeState == CaptureResult.CONTROL_AE_STATE_FLASH_REQUIRED);
        // For a type-1 HDR lock, AE that is already locked, converged or flash-required skips the
        // pre-trigger. Otherwise partial results are marked as unusable for exposure.
        if (1 == mLockType && mSceneMode.isHdr() && mLock) {
            if (exposureReady) {
                holder.mFlags.add(Flag.EXPOSURE_PRETRIG_NOT_REQUIRED);
                return false;
            } else {
                holder.mFlags.add(Flag.EXPOSURE_TIME_SENSITIVITY_REQUIRED);
            }
        }
        //apply "display_flash" parameter
        if (SettingsHelper.isDisplayFlashProcess()) {
            // Only a positive configured speed is written: the configured speed while
            // pre-triggering and 0 otherwise, on both builders.
            float awbSpeed = JsonConfig.mDeviceConfigHolder.mFlashAwbSpeed;
            if (awbSpeed > 0) {
                awbSpeed = mPreTrigger ? awbSpeed : 0;
                CustomKeyHelper.AWB_CONV_SPEED_KEY.setValue(SettingsManager.getCurrentCameraId(), preBuilder, awbSpeed);
                CustomKeyHelper.AWB_CONV_SPEED_KEY.setValue(SettingsManager.getCurrentCameraId(), postBuilder, awbSpeed);
            }
        }
        if (mPreTrigger) {
            // The pre-release builder stays IDLE and the post-release builder starts precapture.
            // This needs a non-legacy hardware level and AE not off; otherwise the pre-trigger
            // counts as not required.
            if (SettingsHelper.getHardwareLevel() != CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY
                    && preBuilder.get(CaptureRequest.CONTROL_AE_MODE) != CaptureRequest.CONTROL_AE_MODE_OFF) {
                preBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER,
                        CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_IDLE);
                postBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER,
                        CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_START);
                localPreTrigger = true;
            }
            if (localPreTrigger) {
                holder.mFlags.add(Flag.EXPOSURE_PRETRIG_CHECK);
            } else {
                holder.mFlags.add(Flag.EXPOSURE_PRETRIG_NOT_REQUIRED);
            }
        } else {
            // Without a pre-trigger, a pending precapture is cancelled on non-legacy hardware, and
            // the step is always marked not required.
            if (SettingsHelper.getHardwareLevel() != CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY) {
                preBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER,
                        CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_IDLE);
                postBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER,
                        CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_CANCEL);
            }
            holder.mFlags.add(Flag.EXPOSURE_PRETRIG_NOT_REQUIRED);
        }
        return !holder.mFlags.contains(Flag.EXPOSURE_PRETRIG_NOT_REQUIRED);
    }

    /**
     * Writes the AE and AWB lock keys into every streaming request and returns true when at least
     * one key was written. It skips the lock for depth render in dual-stream depth mode, for
     * type-1 MTK pro photo with automatic exposure time and no HAL reprocessing, and for type-1
     * long exposure unless MTK supports unlocking AE.
     */
    public final boolean setupExposureLock(FsmContext fsmContext, LockHolder holder) {
        if (Mcf.SceneMode.DEPTH_RENDER == mSceneMode && SettingsHelper.isDualStreamDepthMode(fsmContext.isCliDisplay())) {
            holder.mFlags.add(Flag.EXPOSURE_LOCK_NOT_REQUIRED);
            return false;
        }
        if (mLockType == 1){
            boolean isNonHalPostProFoto = (Util.isHardwareMtk() &&
                    SettingsHelper.isHalZslEnabled(fsmContext.isCliDisplay()) &&
                    AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.NO_REPROC_PRO_MODE))
                    && (SettingsHelper.isProPhotoMode() && SettingsHelper.isExposureTimeAuto());

            if (isNonHalPostProFoto) {
                holder.mFlags.add(Flag.EXPOSURE_LOCK_NOT_REQUIRED);
                return false;
            }
        }
        // Leave exposure as is for long exposure flow
        if (mLockType == 1 && SettingsHelper.isLongExposureCapture()
                && (!Util.isHardwareMtk() || !AppFeatures.LazyLoader.INSTANCE.
                supports(AppFeatures.Feature.UNLOCK_AE_FOR_LONG_EXP))) {
            holder.mFlags.add(Flag.EXPOSURE_LOCK_NOT_REQUIRED);
            return false;
        }

        holder.mFlags.add(mExposureLock ? Flag.EXPOSURE_LOCK : Flag.EXPOSURE_UNLOCK);
        boolean applied = false;
        if ((Boolean) SettingsManager.getCameraCharacteristic(CameraCharacteristics.CONTROL_AE_LOCK_AVAILABLE)) {
            for (RequestWrapper wrapper : fsmContext.getModeSetup().getStreamingRequests()) {
                wrapper.mBuilder.set(CaptureRequest.CONTROL_AE_LOCK, mExposureLock);
            }
            applied = true;
        }
        if ((Boolean) SettingsManager.getCameraCharacteristic(CameraCharacteristics.CONTROL_AWB_LOCK_AVAILABLE)) {
            for (RequestWrapper wrapper : fsmContext.getModeSetup().getStreamingRequests()) {
                wrapper.mBuilder.set(CaptureRequest.CONTROL_AWB_LOCK, mExposureLock);
            }
            applied = true;
        }
        // The result flag is set as soon as the keys are written, without waiting for the camera
        // to report AE locked. If neither lock is available, the step counts as not required.
        if (applied) {
            holder.mFlags.add(mExposureLock ? Flag.EXPOSURE_LOCKED : Flag.EXPOSURE_UNLOCKED);
        } else {
            holder.mFlags.add(Flag.EXPOSURE_LOCK_NOT_REQUIRED);
            return false;
        }
        return true;
    }

    /**
     * Builds the bundle carried by LOCK_COMPLETE. It returns null for a null holder, and
     * FOCUS_TIME is whatever mFocusLockTime holds at that moment.
     */
    public static Bundle getFocusBundle(LockHolder holder) {
        if (holder == null) {
            return null;
        }
        Bundle bundle = new Bundle(3);
        bundle.putBoolean("FOCUS_SUCCESS", holder.mFlags.contains(Flag.FOCUS_SUCCESS));
        bundle.putBoolean("FOCUS_LOCKED", holder.mFlags.contains(Flag.FOCUS_LOCKED));
        bundle.putLong("FOCUS_TIME", holder.mFocusLockTime);
        bundle.putFloat("FOCAL_LENGTH", holder.mFocalLength);
        bundle.putBoolean("FOCUS_TIMEOUT", holder.mFlags.contains(Flag.FOCUS_TIMEOUT));
        return bundle;
    }

    /**
     * Writes the AF trigger keys for one camera and records the request, returning true unless
     * focus was marked not required.
     */
    public final boolean setupFocusLock(FsmContext fsmContext, LockHolder holder, boolean isPrimary) {
        CaptureRequest.Builder preBuilder = getBuilder(fsmContext, isPrimary, false);
        CaptureRequest.Builder postBuilder = getBuilder(fsmContext, isPrimary, true);
        AutoFocusStateMachine afStateMachine = (AutoFocusStateMachine)
                fsmContext.getSubStateMachine(FsmContext.SubStateMachineType.AUTO_FOCUS);
        String cameraId = SettingsManager.getCameraId(RequestWrapper.getCameraType(isPrimary));
        int afState = getAfState(fsmContext, isPrimary);
        // AF is already locked (or unknown) and no unlock is pending
        boolean recheckAfState = afState == CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED
                || afState == CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED
                || afState == -1;
        if (recheckAfState){
            String focusCameraId = getCameraId(isPrimary);
            boolean waitingUnlock;
            synchronized (afStateMachine) {
                AutoFocusStateMachine.FocusHolder focusHolder =
                        (AutoFocusStateMachine.FocusHolder) afStateMachine.mFocusMap.get(focusCameraId);
                waitingUnlock = focusHolder != null && focusHolder.mWaitingUnlock;
            }
            recheckAfState = !waitingUnlock;
        }

        boolean focusReady = recheckAfState;
        // If AF is not locked, passive focus can still count as ready for a type-1 lock when the
        // sensor grants passive focus and neither flash nor the scene needs an explicit lock.
        if (!focusReady) {
            int currentAfState = getAfState(fsmContext, isPrimary);
            boolean cliDisplay = fsmContext.isCliDisplay();
            boolean passiveFocusedGranted = Mcf.isInitialized()
                    && Mcf.getCapabilities(SettingsManager.getCurrentMcfSensorName(cliDisplay),
                            Mcf.FOCUS_PASSIVE_FOCUSED_GRANTED) != null;
            // passive focus already settled and the scene needs no explicit focus lock
            focusReady = currentAfState == CaptureResult.CONTROL_AF_STATE_PASSIVE_FOCUSED
                    && passiveFocusedGranted
                    && mLockType == 1
                    && !(mIsFlashExpected || mSceneMode.isFocusLockNeeded());
        }
        boolean needFocusLock = mFocusLock && !focusReady;
        boolean needFocusUnlock = !mFocusLock;
        // For type 1, an unlock is needed only if this single shot earlier sent a focus lock.
        if (mLockType == 1 && needFocusUnlock) {
            needFocusUnlock =
                    fsmContext.getBundle(FsmContext.BundleType.SINGLE_SHOT).getBoolean("FOCUS_LOCK_SENT");
        }

        // Types 4 and 8 always trigger AF; type 5 does so on the MTK ISP6 S 3A library when the AF
        // mode is 1.
        boolean forceTrigger = mLockType == 4
                || mLockType == 8;

        boolean forceTriggerAll = false;
        if (mLockType == 5 && SettingsHelper.isMtkIsp6S3ALib()) {
            synchronized (afStateMachine) {
                forceTriggerAll = afStateMachine.mCurrentAfMode == 1;
            }
        }
        boolean passiveFocus = afStateMachine.isPassiveFocus();

        // The AF trigger is skipped when nothing needs doing or AF is not passive (unless a
        // trigger is forced), when the camera lacks AF AUTO mode, or when pro mode uses manual
        // focus. Focus is then reported at the first focal length and already in its target state.
        if (((!needFocusLock && !needFocusUnlock) || !passiveFocus) && !forceTrigger && !forceTriggerAll
                || !SettingsHelper.isContainedInArray(
                        (int[])SettingsManager.getCameraCharacteristic(
                                cameraId,
                                CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES),
                        CaptureRequest.CONTROL_AF_MODE_AUTO)
                || SettingsHelper.isProPhotoMode() && SettingsHelper.isManualFocusEnabled()) {
            // no autofocus here
            float focalLengths[] = (float[]) SettingsManager.getCameraCharacteristic(
                    CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS);
            holder.mFocalLength = focalLengths[0];
            holder.mFlags.add(Flag.FOCUS_NOT_REQUIRED);
            holder.mFlags.add(mFocusLock ? Flag.FOCUS_LOCKED : Flag.FOCUS_UNLOCKED);
        } else if (mFocusLock) {
            if (forceTrigger) {
                afStateMachine.triggerAutoFocus(preBuilder, postBuilder, true);
            } else {
                synchronized (afStateMachine) {
                    if (afStateMachine.mCurrentAfMode == -1) {
                        Log.e("AutoFocusStateMachine", "handleAfModeUninitialized: AF mode was not enabled");
                    }
                    afStateMachine.updateCurrentFocusMode(fsmContext);
                    preBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
                    // The pre-release builder stays IDLE while the post-release builder starts the
                    // AF scan.
                    postBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);
                }
            }
            holder.mFlags.add(Flag.FOCUS_LOCK);
            if (mLockType == 1) {
                // This bundle key is what run's type-1 shortcut and the type-1 unlock check above
                // read.
                fsmContext.getBundle(FsmContext.BundleType.SINGLE_SHOT).
                        putBoolean("FOCUS_LOCK_SENT", true);
            }

            // AF callbacks for this camera then reach processAutoFocusChanges until
            // checkLockComplete removes the listener.
            holder.mAfStateListener = new FocusExposureLockAfListener(this, cameraId);
            ((AutoFocusStateMachine)fsmContext
                    .getSubStateMachine(FsmContext.SubStateMachineType.AUTO_FOCUS))
                    .addStateListener(holder.mAfStateListener);
            CameraApp.sInstance.getCameraKpi().startKpiRecord(CameraKpi.KPI.HAL_FOCUS_CALLBACK);
            holder.mFocusLockTime = SystemClock.elapsedRealtime();
        } else {
            if (forceTrigger) {
                afStateMachine.triggerAutoFocus(preBuilder, postBuilder, false);
            } else {
                synchronized (afStateMachine) {
                    if (afStateMachine.mCurrentAfMode == -1) {
                        Log.e("AutoFocusStateMachine", "handleAfModeUninitialized: AF mode was not enabled");
                    }
                    afStateMachine.updateCurrentFocusMode(fsmContext);
                    preBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
                    postBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_CANCEL);
                }
            }
            // AF was locked, so the unlock is marked as pending. A later setupFocusLock then stops
            // treating AF as locked.
            if (recheckAfState) {
                synchronized (afStateMachine) {
                    AutoFocusStateMachine.FocusHolder focusHolder =
                            (AutoFocusStateMachine.FocusHolder) afStateMachine.mFocusMap.get(cameraId);
                    if (focusHolder != null) {
                        focusHolder.mWaitingUnlock = true;
                    }
                }
            }
            holder.mFlags.add(Flag.FOCUS_UNLOCK);
            // Except for types 7 and 8, the unlock counts as done at once; those two types wait
            // for an unlocked AF state.
            if (7 != mLockType && 8 != mLockType) {
                ((Set) holder.mFlags.mFlags).add(Flag.FOCUS_UNLOCKED);
            }
        }

        return !holder.mFlags.contains(Flag.FOCUS_NOT_REQUIRED);
    }

    /**
     * Only for the secondary camera in a low-light scene: a lock adds the full-size YUV target to
     * its pre-release builder and an unlock removes it.
     */
    public final void setupFullFrame(FsmContext fsmContext, boolean isPrimary, String cameraId) {
        CaptureRequest.Builder builder = getBuilder(fsmContext, isPrimary, false);
        if (Mcf.SceneMode.LOW_LIGHT == mSceneMode && !isPrimary) {
            SurfaceManager surfaceManager = fsmContext.mSurfaceManager;
            if (mLock) {
                RequestBuilderHelper.addTarget(surfaceManager, cameraId, builder,
                        SurfaceManager.SurfaceType.FULL_YUV);
            } else {
                RequestBuilderHelper.removeTarget(surfaceManager, cameraId, builder,
                        SurfaceManager.SurfaceType.FULL_YUV);
            }
        }
    }

    /**
     * Returns the AF state last seen by the AF state machine, or -1 when it has no entry for the
     * camera; it reads under the state machine's monitor like the other accesses here.
     */
    public static int getAfState(FsmContext fsmContext, boolean primary) {
        AutoFocusStateMachine stateMachine = (AutoFocusStateMachine)fsmContext
                .getSubStateMachine(FsmContext.SubStateMachineType.AUTO_FOCUS);
        String cameraId = getCameraId(primary);
        synchronized (stateMachine) {
            AutoFocusStateMachine.FocusHolder focusHolder =
                    (AutoFocusStateMachine.FocusHolder) stateMachine.mFocusMap.get(cameraId);
            return focusHolder != null ? focusHolder.mLastAfState : -1;
        }
    }

    /**
     * Maps a camera and a phase to a mode builder index: primary pre-release 1 and post-release 2,
     * secondary pre-release 6 and post-release 8.
     */
    public static CaptureRequest.Builder getBuilder(FsmContext fsmContext,
            boolean primary, boolean isPostRelease) {
        return fsmContext.getModeSetup().getBuilder(
                primary ? (isPostRelease ? 2 : 1) :
                        (isPostRelease ? 8 : 6));
    }

    @Override
    public final String toString() {
        return "FocusExposureLockRunnable{"
                + "mLockType=" + mLockType
                + ", mLock=" + mLock
                + ", mFocusLock=" + mFocusLock
                + ", mExposureLock=" + mExposureLock
                + ", mPreTrigger=" + mPreTrigger
                + ", mIsComplete=" + mIsComplete
                + ", mTimeoutChecking=" + mTimeoutChecking
                + ", mFrameCnt=" + mFrameCnt
                + ", mTimeoutFrames=" + mTimeoutFrames
                + ", mIsFlashExpected=" + mIsFlashExpected
                + ", mSceneMode=" + mSceneMode
                + '}';
    }

    /**
     * Tag used by the warnings in checkFocus and checkExposure; it is public and not final, so a
     * subclass can change it.
     */
    public String getTag() {
        return TAG;
    }
}
