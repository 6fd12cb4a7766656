/*
 * Starts the repeating preview for the current mode and watches for its first frame. run picks a
 * path by mode: high-speed, either direct or through an asynchronous creation whose result reaches
 * HighSpeedCreateRequestsListener; video as a single request or a burst; dual camera with master
 * and slave; dual capture; or a single master request. It then reports full-frame and
 * in-sensor-crop flags as JSON events. Each submission gets a SetRepeatingRequestListenerExt whose
 * first completed frame calls sendComplete, and SET_REPEATING_COMPLETE fires when mRefCnt reaches
 * zero. Failures post delayed error runnables on the FSM handler, recorded per camera id in the
 * static map so a later frame can cancel them.
 */
package com.motorola.camera.fsm.camera.states.runnables;

import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Bundle;
import android.os.Handler;
import android.util.ArrayMap;
import android.util.Log;
import android.util.Range;

import com.motorola.camera.AppFeatures;
import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraKpi;
import com.motorola.camera.JsonConfig;
import com.motorola.camera.Util;
import com.motorola.camera.device.CameraService;
import com.motorola.camera.device.CameraStateManager;
import com.motorola.camera.device.callables.CameraListener;
import com.motorola.camera.device.callables.CreateHighSpeeedCaptureRequestsCallable;
import com.motorola.camera.device.callables.SetRepeatingRequestListener;
import com.motorola.camera.device.exception.CameraNotOpenException;
import com.motorola.camera.fsm.RequestWrapper;
import com.motorola.camera.fsm.camera.CameraRunnable;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.SurfaceManager;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.fsm.camera.UseCase;
import com.motorola.camera.fsm.camera.modes.AbstractMode;
import com.motorola.camera.fsm.camera.modes.PhotoMode;
import com.motorola.camera.fsm.camera.modes.RequestBuilderHelper;
import com.motorola.camera.fsm.camera.record.SequenceIdentifier;
import com.motorola.camera.fsm.camera.states.CameraModeSwitch;
import com.motorola.camera.fsm.camera.subfsms.AutoFocusStateMachine;
import com.motorola.camera.fsm.camera.subfsms.SubStateMachine;
import com.motorola.camera.fsm.camera.subfsms.ZoomStateMachine;
import com.motorola.camera.mcf.McfParameters;
import com.motorola.camera.saving.CaptureHolder;
import com.motorola.camera.saving.ImageCaptureManager;
import com.motorola.camera.service.CameraForegroundServiceManager;
import com.motorola.camera.settings.CameraType;
import com.motorola.camera.settings.CustomKeyHelper;
import com.motorola.camera.settings.Setting;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.utility.ZoomHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Sets the repeating requests for the streaming cameras of the current mode.
 */
public class SetRepeatingRequestRunnable extends CameraRunnable implements CameraListener
{
    private static final String TAG = "SetRepeatingRequestRunnable";

    // Pending one-shot error callbacks, keyed by camera id
    public static final ArrayMap<String, Runnable> sOneShotErrorCallbacks =
        new ArrayMap<>(2);

    /**
     * Captured at the start of run; listeners created with ZSL capture read this and mMcfSupport
     * again on every completed frame.
     */
    public boolean mReprocAllow;
    public boolean mMcfSupport;

    /**
     * First-frame completions still awaited; run sets it to 1, or to 2 in dual-camera mode, and
     * sendComplete decrements it.
     */
    public int mRefCnt = 0;

    /**
     * Added to the auto-focus sub-machine only during camera init while the startup-with-CAF KPI
     * record is active.
     */
    public final FocusExposureLockAfListener
        mAutoFocusStateListener = new FocusExposureLockAfListener(this);

    /**
     * A single instance, reused by every high-speed request creation that run posts.
     */
    public final HighSpeedCreateRequestsListener mHighSpeedCreateRequestsListener =
        new HighSpeedCreateRequestsListener(this);

    /**
     * Wraps a listener's error reaction as a handler callback; the same instance is stored in
     * sOneShotErrorCallbacks so Handler.removeCallbacks can cancel it by identity.
     */
    protected static class ListenerExtErrorRunnable implements Runnable {

        enum Action {
            CAMERA_ERROR,
            RETRY_ERROR
        }

        final Action mAction;
        final SetRepeatingRequestListenerExt mListener;

        public ListenerExtErrorRunnable(Action action, SetRepeatingRequestListenerExt listener) {
            mAction = action;
            mListener = listener;
        }

        @Override
        public void run() {
            switch (mAction) {
                case CAMERA_ERROR: {
                    mListener.sendError();
                    return;
                }
                case RETRY_ERROR: {
                    mListener.sendRetryError();
                    return;
                }
            }
        }
    }

    /**
     * Non-static, so it reads mFsmContext, mState, mReprocAllow and mMcfSupport of the owning
     * runnable and calls its sendComplete.
     */
    public class SetRepeatingRequestListenerExt extends SetRepeatingRequestListener {

        /**
         * Failures counted after the first-frame window; reset only when a frame completes while
         * mOneShot is true.
         */
        public int mFailedCaptures;
        /**
         * True until the first completed frame; while it is true, a failure schedules the delayed
         * error instead of counting.
         */
        public boolean mOneShot = true;
        /**
         * Set on the first failure in the one-shot window, so only one error callback is scheduled
         * for it.
         */
        public boolean mStopCalled;

        /**
         * When true, completed results feed the ZSL maps or the MCF path, depending on the mode
         * flags.
         */
        public final boolean mCaptureZsl;
        public final String mCameraId;
        public final long mSendErrorDelayTime;
        public final ListenerExtErrorRunnable mSendErrorRunnable =
                new ListenerExtErrorRunnable(ListenerExtErrorRunnable.Action.CAMERA_ERROR, this);
        public final ListenerExtErrorRunnable mSendRetryErrorRunnable =
                new ListenerExtErrorRunnable(ListenerExtErrorRunnable.Action.RETRY_ERROR, this);

        public SetRepeatingRequestListenerExt(boolean captureZsl, String cameraId) {
            this.mCaptureZsl = captureZsl;
            this.mCameraId = cameraId;

            // Delay before a posted error callback fires; the debug setting overrides
            // the device config when it differs from its default.
            Setting delayTimeSetting = SettingsManager.get(SettingsManager.DEBUG_PREVIEW_ERROR_DELAY_TIME);
            long defaultDelayTime = JsonConfig.mDeviceConfigHolder.mSetRepeatingSendErrorDelay;
            // If the debug setting still holds its default, the device config delay is used;
            // otherwise, for example, a setting value of 3000 gives a 3000 ms delay. A non-default
            // value must be an Integer or the cast fails.
            this.mSendErrorDelayTime = Objects.equals(delayTimeSetting.mValue,
                    delayTimeSetting.mDefaultValue)
                    ? defaultDelayTime : (Integer) delayTimeSetting.mValue;
        }

        /**
         * Value that mOneShot is reset to after a retry error is posted, which reopens the
         * first-frame window.
         */
        public final boolean mOneShotInitValue = true;
        @Override
        public final void onCaptureCompleted(CaptureRequest request, TotalCaptureResult result) {

            // Frames that arrive after the session has left OPEN are dropped: no completion, no
            // sub-machine updates.
            if (isCameraSessionClosed(this.mCameraId)) {
                return;
            }
            if (Util.KPI) {
                if (CameraApp.sInstance.getCameraKpi().contains(CameraKpi.KPI.HAL_SET_REPEATING)) {
                    CameraApp.sInstance.getCameraKpi().endKpiRecord(CameraKpi.KPI.HAL_SET_REPEATING);
                }
            }

            if (mCaptureZsl) {
                // Read each frame, so a later run that changes the mode flags also changes live
                // listeners.
                boolean reprocAllow = mReprocAllow;
                boolean mcfSupport = mMcfSupport;
                // Locks on ImageCaptureManager.class, so this cannot run at the same time as other
                // code that locks that class while using the ZSL maps.
                synchronized (ImageCaptureManager.class) {
                    Long timestamp = result.get(CaptureResult.SENSOR_TIMESTAMP);
                    if (reprocAllow || mcfSupport) {
                        // Without MCF, the result is stored under its sensor timestamp and
                        // attached to any holder already waiting on that timestamp; with MCF, the
                        // request's tag must be a SequenceIdentifier or null, or the cast throws.
                        if (!mcfSupport) {
                            ImageCaptureManager manager = ImageCaptureManager.LazyLoader.INSTANCE;
                            manager.mZslResultMap.put(timestamp, result);
                            CaptureHolder holder = (CaptureHolder) manager.mZslCaptureMap.get(timestamp);
                            if (holder != null) {
                                holder.mRequest = request;
                                holder.mResult = result;
                            }
                        } else {
                            synchronized (PhotoMode.mMcfHoldersLock) {
                                ImageCaptureManager.sendMcfOnCaptureCompleted(mCameraId, request, result,
                                        (SequenceIdentifier) request.getTag(), false);
                            }
                        }
                    }
                }
            }
            // The first completed frame cancels the pending error callback for this camera, counts
            // one completion toward mRefCnt and clears the failure count.
            if (mOneShot) {
                removePreviousOneShotErrorCallback(mFsmContext, mCameraId);
                sendComplete(mFsmContext);
                mOneShot = false;
                mFailedCaptures = 0;
            }
            // Every completed frame, not just the first, reaches the sub-state machines and then
            // the subclass hook.
            processForChanges(mCameraId, result);
            processCaptureCompleted(result);
        }

        @Override
        public final void onCaptureStarted(CaptureRequest request, long timestamp) {
            if (mCaptureZsl) {
                synchronized (ImageCaptureManager.class) {
                }
            }
        }

        @Override
        public final void onCaptureFailed(CaptureRequest request, CaptureFailure failure) {

            final int reason = failure.getReason();
            // Flushed requests are ignored completely and do not count toward mFailedCaptures.
            if (CaptureFailure.REASON_FLUSHED == reason) {
                //a request has been flushed in the HAL pipeline, and will not be completed.
                return;
            }

            if (isCameraSessionClosed(this.mCameraId)) {
                return;
            }

            // Capture failures are tolerated in the high-res modes and when QCFA keeps the preview
            if (SettingsHelper.isUltraResModeWithSwHwQcfaSensor() ||
                SettingsHelper.isHighResInPhotoModeEnabled() ||
                (SettingsHelper.isSingleSessionRemosaicMode()
                        && (SettingsHelper.isMetaDataTrue(SettingsManager.getCurrentCameraId(),
                        CustomKeyHelper.QCFA_KEEP_PREVIEW_KEY)
                        || AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.QCFA_KEEP_PREVIEW)))) {
                // In these modes, failures neither schedule errors nor count.
                return;
            }

            if (mOneShot && !mStopCalled) {
                // First failure while the one-shot is pending: schedule the error callback
                if (SettingsHelper.isLongExposureCapture()) {
                    // A long-exposure capture marks the window as handled without posting an
                    // error, so a slow first frame does not end in ERROR.
                    mStopCalled = true;
                    return;
                }
                // Removing first keeps at most one pending callback per camera, both in the map
                // and on the handler.
                removePreviousOneShotErrorCallback(mFsmContext, mCameraId);
                postSendErrorCallbackToHandler(mFsmContext, mCameraId, mSendErrorRunnable, mSendErrorDelayTime);
                mStopCalled = true;
            } else if (mFailedCaptures == 5) {
                // After 5 failed captures, schedule a retry error unless an error callback is pending
                synchronized (sOneShotErrorCallbacks) {
                    // Any pending callback, for any camera, blocks the retry post. Example: after
                    // the first frame, failures one to five raise the count from 0 to 5; the sixth
                    // posts the retry error. The count stays 5 until a frame completes in the
                    // reopened window, so later failures keep returning to this check.
                    if (sOneShotErrorCallbacks.isEmpty()) {
                        postSendErrorCallbackToHandler(mFsmContext, mCameraId, mSendRetryErrorRunnable,
                                mSendErrorDelayTime);
                        // The next completed frame again cancels this callback, calls sendComplete
                        // and resets the count.
                        mOneShot = mOneShotInitValue;
                    }
                }
            } else {
                mFailedCaptures++;
            }
        }

        @Override
        public final void onCaptureProgressed(CaptureRequest request, CaptureResult partialResult) {

            // Partial results are forwarded only while the session is OPEN;
            // processForPartialChanges does no check of its own.
            String cameraId = mCameraId;
            if (isCameraSessionClosed(cameraId)) {
                return;
            }
            processForPartialChanges(partialResult, cameraId);
        }

        @Override
        public final void onCaptureSequenceAborted() {
        }

        @Override
        public final void onCaptureSequenceCompleted() {
        }

        /**
         * Runs on the FSM handler after the delay if no frame cancelled it. Every open camera is
         * marked closed, with preview status 2 and close-after-error set, and loses its
         * foreground-service entry before the ERROR trigger carrying mState is sent.
         */
        void sendError()
        {
            Log.e(TAG, "One-shot did not succeed in "
                    + mSendErrorDelayTime
                    + "ms, trigger ERROR");
            CameraStateManager store = CameraService.getCameraStateManager();
            for (String id : store.getOpenCameraIds()) {
                store.setCameraSession(id, CameraStateManager.Status.CLOSE);
                store.setPreviewStatus(id, 2);
                store.setCloseAfterError(id, true);
                CameraForegroundServiceManager.remove("camera:" + id);
            }
            mFsmContext.sendTrigger(new Trigger(Trigger.Event.ERROR, mState, false));
            processCaptureFailed();
        }

        /**
         * Skipped if the session already left OPEN; otherwise sends ERROR with an error_retry flag
         * in a Bundle instead of the state.
         */
        void sendRetryError()
        {
            if (isCameraSessionClosed(mCameraId)) {
                return;
            }
            Log.e(TAG, "Too many failed captures, trigger retry ERROR");
            Bundle extendedBundle = new Bundle();
            extendedBundle.putBoolean("error_retry", true);
            mFsmContext.sendTrigger(new Trigger(Trigger.Event.ERROR, extendedBundle, false));
        }

        /**
         * Empty hooks for subclasses: this one runs after sendError, and the next one after every
         * completed frame.
         */
        public void processCaptureFailed() {
        }

        public void processCaptureCompleted(CaptureResult partialResult) {
        }
    }

    /**
     * Builds a burst only when skipCount is non-zero and the builder targets FULL_YUV. Example:
     * skipCount 2 gives three requests, the first two built with FULL_YUV removed and the last
     * with it added back, so the builder ends with the target again. In any other case a single
     * request is built and the builder is left unchanged.
     */
    public List buildRequests(String id, CaptureRequest.Builder builder, int skipCount, boolean fyuvTarget) {
        // Only build repeating burst if we have a non-zero skipCount and a full-frame target
        if (skipCount != 0 && fyuvTarget) {
            int numLeadingFrames = skipCount;
            int burstRequests = numLeadingFrames + 1;
            List requests = new ArrayList<>(burstRequests);

            // Add the leading skip frames
            RequestBuilderHelper.removeTarget(mFsmContext.mSurfaceManager,
                    id,
                    builder,
                    SurfaceManager.SurfaceType.FULL_YUV);
            for (int i = 0; i < skipCount; i++) {
                requests.add(builder.build());
            }

            // Add the full-frame preview request
            RequestBuilderHelper.addTarget(mFsmContext.mSurfaceManager,
                    id,
                    builder,
                    SurfaceManager.SurfaceType.FULL_YUV);
            requests.add(builder.build());
            return requests;
        } else {
            return Collections.singletonList(builder.build());
        }
    }

    /**
     * Example in dual-camera mode: mRefCnt starts at 2; the first listener's frame takes it to 1
     * with no trigger, and the second takes it to 0 and fires. The <= test means any later call
     * fires again.
     */
    public void sendComplete(FsmContext fsmContext) {

        mRefCnt--;
        if (mRefCnt <= 0) {
            fsmContext.sendTrigger(new Trigger(Trigger.Event.SET_REPEATING_COMPLETE, null, false));
        }
    }

    @Override
    public void run(StateKey stateKey, FsmContext fsmContext, Object extras) {

        super.run(stateKey, fsmContext, extras);
        // Captured before any listener is created, because listeners read these fields.
        mReprocAllow = SettingsHelper.isReprocessingAllowedByCurrentMode();
        mMcfSupport = SettingsHelper.isMcfSupportedByCurrentMode();

        // In codec video mode the mode becomes 37 or 46; if both checks pass, the portrait check
        // runs second, so 46 wins.
        int mode = SettingsHelper.getCurrentMode();
        if (SettingsHelper.isCodecVideoMode()) {
            if (SettingsHelper.isFaceBeautyVideoMode()) {
                mode = 37;
            }

            if (SettingsHelper.isPortraitVideoMode()) {
                mode = 46;
            }
        }

        AbstractMode modeSetup = fsmContext.getModeSetup(mode);
        final String cameraId = getCameraId(true);
        // Reset on every run; the dual-camera branch raises it to 2.
        mRefCnt = 1;

        if (CameraModeSwitch.isUseCase(fsmContext, UseCase.CAMERA_INIT)) {
            if (Util.KPI &&
                CameraApp.sInstance.getCameraKpi().contains(CameraKpi.KPI.TOTAL_STARTUP_W_CAF_O)) {
                ((AutoFocusStateMachine) mFsmContext.getSubStateMachine(FsmContext.SubStateMachineType.AUTO_FOCUS))
                        .addStateListener(mAutoFocusStateListener);

            }
        }

        Handler handler = fsmContext.mHandler;
        // High-speed mode
        if (mode == 3) {
            // If a streaming request with id 5 is present, builder 5 is used instead of builder 1.
            boolean mtkHfrUsecam = false;
            for (RequestWrapper requestWrapper : modeSetup.getStreamingRequests()) {
                if (requestWrapper.mId == 5) {
                    mtkHfrUsecam = true;
                    break;
                }
            }
            CaptureRequest.Builder previewBuilder = mtkHfrUsecam
                    ? modeSetup.getBuilder(5)
                    : modeSetup.getBuilder(1);

            boolean mtkSmvrMode =  SettingsHelper.isMtkSmvrMode();
            CaptureRequest previewRequests = previewBuilder.build();
            // In MTK SMVR mode the single request is submitted directly, and no preview status is
            // set on this path.
            if (mtkSmvrMode) {
                CameraService.setRepeatingRequest(cameraId, previewRequests, this,
                        new SetRepeatingRequestListenerExt(false, cameraId), handler);
            } else {
                // Replace any pending high-speed request creation
                CameraService service = CameraService.LazyLoader.INSTANCE;
                ((Handler) service.mServiceHandler).removeMessages(2);
                // Creation runs on the service handler as message 2; the request list it produces
                // goes to mHighSpeedCreateRequestsListener, which posts the burst as message 3 and
                // sets the preview status.
                CreateHighSpeeedCaptureRequestsCallable callable =
                        new CreateHighSpeeedCaptureRequestsCallable(cameraId,
                                previewRequests, mHighSpeedCreateRequestsListener, handler);
                Handler serviceHandler = (Handler) service.mServiceHandler;
                serviceHandler.sendMessage(serviceHandler.obtainMessage(2, callable));
            }
        } else if (SettingsHelper.isVideoTypeMode(mode)) {
            boolean mtkHfrUsecam = false;
            for (RequestWrapper requestWrapper : modeSetup.getStreamingRequests()) {
                if (requestWrapper.mId == 5) {
                    mtkHfrUsecam = true;
                    break;
                }
            }
            if (mtkHfrUsecam) {
                CaptureRequest.Builder hfrBuilder = modeSetup.getBuilder(5);
                // True while the zoom sub-machine is ZOOMING and the ZOOM bundle has no true
                // ZOOM_EXIT; mode 13 then falls back to a single request.
                boolean semiSegmentDisabledSlowmo = (((ZoomStateMachine) fsmContext.getSubStateMachine(FsmContext.SubStateMachineType.ZOOM)).mZoomState
                        == ZoomStateMachine.ZoomState.ZOOMING)
                        && !mFsmContext.getBundle(FsmContext.BundleType.ZOOM).getBoolean("ZOOM_EXIT", false);

                // Time-lapse: only the last request of the burst targets the video surface
                List<CaptureRequest> requests;
                if (mode == 13 && !semiSegmentDisabledSlowmo) {
                    Range<Integer> fpsRange = hfrBuilder.get(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE);
                    float playbackRate = (float) SettingsManager.get(SettingsManager.VIDEO_TIMELAPSE).mValue;
                    // Example: an FPS upper bound of 30 with a setting value of 5.0 gives
                    // round(6.0) = 6, so five requests without the VIDEO target and one with it.
                    // If the division rounds to 0, only the final request is built. The setting
                    // value must be a Float for the cast.
                    int fixNum = Math.round(fpsRange.getUpper() / playbackRate);
                    requests = new ArrayList<>(fixNum);
                    RequestBuilderHelper.removeTarget(mFsmContext.mSurfaceManager, cameraId, hfrBuilder, SurfaceManager.SurfaceType.VIDEO);
                    for (int i = 0; i < fixNum - 1; i++) {
                        requests.add(hfrBuilder.build());
                    }
                    RequestBuilderHelper.addTarget(mFsmContext.mSurfaceManager, cameraId, hfrBuilder, SurfaceManager.SurfaceType.VIDEO);
                    requests.add(hfrBuilder.build());
                } else {
                    requests = Collections.singletonList(hfrBuilder.build());
                }
                CameraService.setRepeatingBurst(cameraId, requests, this,
                        new SetRepeatingRequestListenerExt(false, cameraId), handler);
            } else {
                CaptureRequest.Builder previewBuilder = modeSetup.getBuilder(1);
                CameraService.setRepeatingRequest(cameraId, previewBuilder.build(), this,
                        new SetRepeatingRequestListenerExt(false, cameraId), handler);
            }
            CameraService.getCameraStateManager().setPreviewStatus(cameraId, 1);
        } else if (SettingsHelper.isDualCamera()) {
            // Two first-frame completions are expected, one per camera, including the slave's
            // one-shot capture listener.
            mRefCnt = 2;

            // Decides whether the master starts before or after the slave is handled.
            boolean slaveModeEnabled =
                    SettingsHelper.isMetaDataTrue(
                            SettingsManager.getCurrentSlaveCameraId(),
                            CustomKeyHelper.META_DATA_AUX_MASTER_KEY);

            if (!slaveModeEnabled) {
                setRepeating(fsmContext, true);
            }

            // If slave camera should not be streaming its live data,
            // then stop the repeating request and send a one shot instead.
            // Dual depth mode with real-time depth enabled keeps the slave streaming.
            if (!shouldStreamSlaveInLpm() && (!SettingsHelper.isDualDepthMode() ||
                    !(Boolean) SettingsManager.get(SettingsManager.DUAL_RT_DEPTH).mValue)) {
                // The slave's repeating request is stopped, and a single capture of builder 6 is
                // sent to it; that capture's listener uses ZSL handling when reprocessing or MCF
                // is allowed.
                stopRepeating(fsmContext);
                SetRepeatingRequestListenerExt listener =
                        new SetRepeatingRequestListenerExt(
                                mReprocAllow || mMcfSupport,
                                getCameraId(false));
                CaptureRequest.Builder captureBuilder =
                        fsmContext.getModeSetup().getBuilder(6);
                CameraService.capture(getCameraId(false), captureBuilder.build(), this,
                        listener, handler);
            } else {
                setRepeating(fsmContext, false);
            }
            if (slaveModeEnabled) {
                setRepeating(fsmContext, true);
            }
        } else if (SettingsHelper.isDualCaptureMode()) {
            // A DUAL_CAPTURE_ZOOM bundle restarts only one camera: the master if CAMERA_TYPE
            // equals the rear master type, otherwise the other one. mRefCnt stays 1 on every path
            // here, so the first camera to complete a frame fires SET_REPEATING_COMPLETE.
            if (extras instanceof  Bundle) {
                Bundle data = (Bundle) extras;
                if (data.getBoolean("DUAL_CAPTURE_ZOOM")) {
                    boolean isMasterCamera = (CameraType) data.getParcelable("CAMERA_TYPE")
                            == SettingsManager.getDualCaptureRearMasterCameraType();
                    setDualCaptureModeRequest(fsmContext, isMasterCamera);
                } else {
                    setDualCaptureModeRequest(fsmContext, true);
                    setDualCaptureModeRequest(fsmContext, false);
                }
            } else {
                setDualCaptureModeRequest(fsmContext, true);
                setDualCaptureModeRequest(fsmContext, false);
            }
        } else {
            setRepeating(fsmContext, true);
        }

        //send out the information about streaming requests to HAL
        boolean isFullFrame = false;
        // True if any streaming builder targets FULL_YUV for the master camera id; builders that
        // are null are skipped.
        for (RequestWrapper requestWrapper : fsmContext.getModeSetup().getStreamingRequests()) {
            final CaptureRequest.Builder builder = requestWrapper.mBuilder;
            if (builder != null) {
                isFullFrame |= RequestBuilderHelper.containsTarget(fsmContext.mSurfaceManager,
                        cameraId,
                        requestWrapper.mBuilder,
                        SurfaceManager.SurfaceType.FULL_YUV);
            }
        }
        String currentCameraId = SettingsManager.getCurrentCameraId();
        // Produces, for example, {"SetFullFrameStreamingMode":{"cameraId":"0","mode":1}}, with
        // mode 1 for full frame and 0 otherwise.
        McfParameters params = new McfParameters();
        if (!params.mIsEmpty) {
            params.mJsonString.append(',');
        }
        params.mIsEmpty = false;
        params.mJsonString.append("{\"");
        params.mJsonString.append("SetFullFrameStreamingMode");
        params.mJsonString.append("\":{\"cameraId\":");
        params.mJsonString.append("\"");
        params.mJsonString.append(currentCameraId);
        params.mJsonString.append("\"");
        params.mJsonString.append(",\"mode\":");
        params.mJsonString.append(isFullFrame ? 1 : 0);
        params.mJsonString.append("}}");
        CameraService.mcfSetEvents(params);

        //send out the information about MOT_IN_SENSOR_CROP_ENABLE_KEY
        boolean isiscEnabled = false;
        // Enabled if any streaming builder has a non-null, non-zero in-sensor-crop value.
        for (RequestWrapper requestWrapper : fsmContext.getModeSetup().getStreamingRequests()) {
            CaptureRequest.Builder builder = requestWrapper.mBuilder;
            if (builder != null) {
                Byte val = (Byte) CustomKeyHelper.MOT_IN_SENSOR_CROP_ENABLE_KEY.getValue(builder, cameraId);
                if (val != null && val != 0) {
                    isiscEnabled = true;
                }
            }
        }
        McfParameters mcfParameters = new McfParameters();
        currentCameraId = SettingsManager.getCurrentCameraId();
        if (!mcfParameters.mIsEmpty) {
            mcfParameters.mJsonString.append(',');
        }
        mcfParameters.mIsEmpty = false;
        mcfParameters.mJsonString.append("{\"");
        mcfParameters.mJsonString.append("SetInSensorCropMode");
        mcfParameters.mJsonString.append("\":{\"cameraId\":");
        mcfParameters.mJsonString.append("\"");
        mcfParameters.mJsonString.append(currentCameraId);
        mcfParameters.mJsonString.append("\"");
        mcfParameters.mJsonString.append(",\"iscEnabled\":");
        // Appended as the literal true or false.
        mcfParameters.mJsonString.append(isiscEnabled);
        mcfParameters.mJsonString.append("}}");
        CameraService.mcfSetEvents(mcfParameters);
    }

    /**
     * The master uses builder 1 and the rear master type; otherwise builder 6 is used, with the
     * rear slave type in an RR camera group and the front type otherwise. Zoom is applied for that
     * type before building. Unlike setRepeating, the listener never does ZSL handling.
     */
    public final void setDualCaptureModeRequest(FsmContext context, boolean isMasterCamera) {
        int requestType = isMasterCamera
                ? 1
                : 6;

        CameraType type = isMasterCamera
                ? SettingsManager.getDualCaptureRearMasterCameraType()
                : (SettingsManager.isDualCaptureCameraGroupRR() ?
                SettingsManager.getDualCaptureRearSlaveCameraType() :
                SettingsManager.getDualCaptureFrontCameraType());

        CaptureRequest.Builder builder = context.getModeSetup().getBuilder(requestType);
        RequestBuilderHelper.setZoom(type, builder);
        String activeCameraId = SettingsManager.getCameraId(type);
        int skipCount = context.getModeSetup().getPreviewFullFrameSkipCount(type);
        boolean fyuvTarget = RequestBuilderHelper.containsTarget(
                        context.mSurfaceManager, activeCameraId,
                        builder, SurfaceManager.SurfaceType.FULL_YUV);
        SetRepeatingRequestListenerExt listener =
                new SetRepeatingRequestListenerExt(false, activeCameraId);

        List previewRequests = buildRequests(activeCameraId, builder, skipCount, fyuvTarget);
        if (previewRequests.size() == 1) {
            CaptureRequest previewRequest = (CaptureRequest) previewRequests.get(0);
            CameraService.setRepeatingRequest(activeCameraId, previewRequest, this,
                    listener, context.mHandler);
        } else {
            CameraService.setRepeatingBurst(activeCameraId, previewRequests, this,
                    listener, context.mHandler);
        }
        CameraService.getCameraStateManager()
                .setPreviewStatus(activeCameraId, 1);
    }

    /**
     * Removes the entry and cancels it on the handler under the same lock; does nothing if the
     * camera has none.
     */
    public static void removePreviousOneShotErrorCallback(FsmContext fsmContext, String cameraId) {

        Handler handler = fsmContext.mHandler;
        synchronized (sOneShotErrorCallbacks) {
            Runnable r = sOneShotErrorCallbacks.remove(cameraId);
            if (r != null) {
                handler.removeCallbacks(r);
            }
        }
    }

    /**
     * Posting and recording happen under one lock, so a concurrent removal sees both or neither.
     * put replaces any existing entry for the id without cancelling it; callers avoid this by
     * removing first or by posting only when the map is empty.
     */
    private static void postSendErrorCallbackToHandler(FsmContext fsmContext,
                                                         String cameraId,
                                                         ListenerExtErrorRunnable errorRunnable,
                                                         long sendErrorDelayTime) {

        Handler handler = fsmContext.mHandler;
        synchronized (sOneShotErrorCallbacks) {
            handler.postDelayed(errorRunnable, sendErrorDelayTime);
            sOneShotErrorCallbacks.put(cameraId, errorRunnable);
        }
    }

    /**
     * Forwards a completed result to every sub-state machine, only while the camera session is
     * OPEN.
     */
    public void processForChanges(String id, TotalCaptureResult result) {

        if (isCameraSessionClosed(id)) {
            return;
        }

        for (SubStateMachine subStateMachine : mFsmContext.getSubStateMachines()) {
            subStateMachine.onCaptureCompleted(result, id);
        }
    }

    public void processForPartialChanges(CaptureResult result, String id) {

        for (SubStateMachine subStateMachine : mFsmContext.getSubStateMachines()) {
            subStateMachine.onCaptureProgressed(result, id);
        }
    }

    /**
     * Acts on the slave camera id. It returns early if the preview status is already 2 and sets
     * status 2 after stopping, so repeated calls send only one stop.
     */
    public final void stopRepeating(FsmContext fsmContext) {
        String id = getCameraId(false);
        if (2 == CameraService.getCameraStateManager().getPreviewStatus(id)) {
            return;
        }
        CameraService.stopRepeatingRequest(id, null, this, fsmContext.mHandler);
        CameraService.getCameraStateManager()
                .setPreviewStatus(id, 2);
    }

    /**
     * Same flow as setDualCaptureModeRequest, but the camera type comes from RequestWrapper and
     * the listener uses ZSL handling when reprocessing or MCF is allowed.
     */
    public final void setRepeating(FsmContext fsmContext, boolean masterCamera) {
        int requestType = masterCamera
                ? 1
                : 6;

        CaptureRequest.Builder previewBuilder = fsmContext.getModeSetup().getBuilder(requestType);
        CameraType type = RequestWrapper.getCameraType(masterCamera);
        String activeCameraId = SettingsManager.getCameraId(type);
        int skipCount = fsmContext.getModeSetup().getPreviewFullFrameSkipCount(type);
        boolean fyuvTarget = RequestBuilderHelper.containsTarget(
                fsmContext.mSurfaceManager, activeCameraId,
                previewBuilder, SurfaceManager.SurfaceType.FULL_YUV);
        SetRepeatingRequestListenerExt listener =
                new SetRepeatingRequestListenerExt(mReprocAllow || mMcfSupport, activeCameraId);

        List previewRequests = buildRequests(activeCameraId, previewBuilder, skipCount, fyuvTarget);

        if (previewRequests.size() == 1) {
            CaptureRequest previewRequest = (CaptureRequest) previewRequests.get(0);
            CameraService.setRepeatingRequest(activeCameraId, previewRequest, this,
                    listener, fsmContext.mHandler);
        } else {
            CameraService.setRepeatingBurst(activeCameraId, previewRequests, this,
                    listener, fsmContext.mHandler);
        }
        CameraService.getCameraStateManager()
                .setPreviewStatus(activeCameraId, 1);
    }

    /**
     * Maps the master/slave flag to a camera id through the RequestWrapper camera type.
     */
    public static String getCameraId(boolean masterCamera) {

        CameraType cameraType = RequestWrapper.getCameraType(masterCamera);
        return SettingsManager.getCameraId(cameraType);
    }

    public boolean shouldStreamSlaveInLpm(){
        return (Boolean) SettingsManager.get(SettingsManager.DUAL_CAMERA_MODE_SHOW_SLAVE).mValue;
    }

    /**
     * A CameraNotOpenException during continuous knife switching is only logged; any other error
     * sends ERROR with mState.
     */
    @Override public void onError(Exception e) {
        if (ZoomHelper.isContinuousKnifeSwitchState() && e instanceof CameraNotOpenException) {
            Log.w("SetRepeatingRequestRunnable", "ignore CameraNotOpenException while continuous knife switching");
            return;
        }
        mFsmContext.sendTrigger(new Trigger(Trigger.Event.ERROR, mState, false));
    }

    public void onComplete() {
        // ignore
    }

    /**
     * The callable's result carries nothing; subclasses react in onComplete().
     */
    @Override public void onComplete(Object result) {
        onComplete();
    }

    /**
     * Any status other than OPEN counts as closed, so callbacks are dropped as soon as a session
     * leaves OPEN.
     */
    public static boolean isCameraSessionClosed(String cameraId) {

        CameraStateManager cameraStateManager = CameraService.getCameraStateManager();
        CameraStateManager.Status cameraSession = cameraStateManager.getCameraSession(cameraId);
        return cameraSession != CameraStateManager.Status.OPEN;
    }
}
