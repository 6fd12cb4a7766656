/*
 * Handles camera2 session lifecycle callbacks for a session started by
 * CreateCaptureSessionCallable, reading from that callable its camera id, handler, MCF preview
 * config and listeners. Callbacks update the camera's shared CameraInfo on the thread that
 * delivers them. Follow-up work goes to the session listener through postCallbackWithListener,
 * where it is cast to CreateCaptureSessionRunnableListener and drives the state machine.
 * onConfigured stores the session, ends the KPI record begun in call(), may open the MCF preview,
 * then completes, changes mode or sends an error. onClosed clears the session, and onReady fires
 * pending one-shot listeners.
 */
package com.motorola.camera.device.callables;

import android.hardware.camera2.CameraCaptureSession;
import android.os.BaseBundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.Surface;

import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraKpi;
import com.motorola.camera.Util;
import com.motorola.camera.device.CameraHandlerThread;
import com.motorola.camera.device.CameraService;
import com.motorola.camera.device.CameraStateManager;
import com.motorola.camera.device.exception.CameraInfoNotFoundException;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.fsm.camera.states.runnables.CreateCaptureSessionRunnable;
import com.motorola.camera.fsm.camera.states.runnables.CreateCaptureSessionRunnableListener;
import com.motorola.camera.mcf.Mcf;
import com.motorola.camera.mcf.McfPreview;
import com.motorola.camera.saving.ImageCaptureManager;
import com.motorola.camera.settings.CameraType;
import com.motorola.camera.settings.CustomKeyHelper;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.ui.widgets.gl.ZoomModelConsumer;

import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

public final class SessionStateCallback extends CameraCaptureSession.StateCallback {
    public final CreateCaptureSessionCallable mCallable;

    public SessionStateCallback(CreateCaptureSessionCallable callable) {
        mCallable = callable;
    }

    /**
     * On failure no CameraInfo is touched; the state manager is marked CLOSE and the same
     * checkComplete used after success runs, with the camera id taken from the failed session's
     * device.
     */
    public final void onConfigureFailed(final CameraCaptureSession session) {
        final Consumer<CreateCaptureSessionListener> listenerConsumer =
                listener ->
                {
                    String cameraId = session.getDevice().getId();
                    // Assumes the listener is a CreateCaptureSessionRunnableListener; any other
                    // subclass would throw ClassCastException when the posted task runs.
                    CreateCaptureSessionRunnableListener runnableListener = (CreateCaptureSessionRunnableListener) listener;
                    CameraService.getCameraStateManager().setCameraSession(cameraId, CameraStateManager.Status.CLOSE);
                    CreateCaptureSessionRunnable.checkComplete(runnableListener.outer, cameraId, null);
                };

        mCallable.postCallbackWithListener(listenerConsumer);
    }

    public final void onConfigured(final CameraCaptureSession session) {
        try {
            // Later callables, such as the high-speed request one, find the session through this
            // mCaptureSession field.
            CameraHandlerThread.CameraInfo cameraInfo = CameraCallable.getCameraData().getCameraInfo(mCallable.mCameraId);
            cameraInfo.mCaptureSession = session;
        } catch (CameraInfoNotFoundException e) {
            Log.e("CreateCaptureSessionCallable", "CameraInfo is null", e);

            // The lookup failure is only logged and reported; the method still ends the KPI record
            // and posts the configured callback below.
            mCallable.postCallbackWithListener(new ZoomModelConsumer(mCallable.mMcfOnNotifyListener, 1));
        }

        if (Util.KPI) {
            CameraApp.sInstance.getCameraKpi().endKpiRecord(CameraKpi.KPI.HAL_CREATE_SESSION);
        }

        // reading this field makes sure the shared Util class is initialized
        List carrierValues = com.motorola.camera.shared.Util.INDIA_PROPERTY_CARRIER_VALUES;

        // The preview opens only when all five conditions hold; the null check on the config must
        // stay ahead of reading blockFlag.
        if (Mcf.isInitialized()
                && mCallable.mMcfPreviewConfig != null
                && mCallable.mMcfPreviewConfig.blockFlag
                && Mcf.isStarted(false)
                && (CameraApp.sInstance.mStartRefCount > 0)) {
            final String cameraId = mCallable.mCameraId;
            // Example: on a dual camera whose id is mono, or whose aux bayer metadata is true, the
            // channel becomes MCF_MONO_0; otherwise it stays MCF_COLOR_0.
            McfPreview.PreviewChanType previewConfigChannels = McfPreview.PreviewChanType.MCF_COLOR_0;
            if (SettingsHelper.isDualCamera()
                    && SettingsHelper.isMonoCamera(cameraId)) {
                previewConfigChannels = McfPreview.PreviewChanType.MCF_MONO_0;
            } else if (SettingsHelper.isDualCamera()
                    && SettingsHelper.isMetaDataTrue(cameraId,
                    CustomKeyHelper.META_DATA_AUX_BAYER_KEY)) {
                previewConfigChannels = McfPreview.PreviewChanType.MCF_MONO_0;
            }

            // Built from the same two conditions as the channel choice, so leaderCamera is true
            // exactly when the channel stayed MCF_COLOR_0.
            final boolean leaderCamera = !(SettingsHelper.isDualCamera()
                    && SettingsHelper.isMonoCamera(cameraId))
                    && !(SettingsHelper.isMetaDataTrue(cameraId,
                    CustomKeyHelper.META_DATA_AUX_BAYER_KEY)
                    && SettingsHelper.isDualCamera());

            final long openPreviewStart = SystemClock.elapsedRealtime();
            Mcf.openPreview(mCallable.mMcfPreviewConfig.windowType, mCallable.mMcfPreviewConfig.transformType,
                    mCallable.mMcfPreviewConfig.mapping, previewConfigChannels, leaderCamera);
            // The elapsed time is always measured but only logged when KPI_DEBUG is set.
            if (Util.KPI_DEBUG) {
                Log.d("CreateCaptureSessionCallable", new StringBuilder("Mcf.openPreview dur:").append(SystemClock.elapsedRealtime() - openPreviewStart).toString());
            }
            // Registered after the first openPreview and with mHandler, so notifications arrive on
            // the handler that also runs these session callbacks.
            Mcf.setNotifyListener(mCallable.mMcfOnNotifyListener, mCallable.mHandler);
            // A dual logical camera gets a second, non-leader preview on MCF_MONO_0 with the same
            // window, transform and mapping.
            if (SettingsHelper.isDualLogicalCamera()) {
                Mcf.openPreview(mCallable.mMcfPreviewConfig.windowType, mCallable.mMcfPreviewConfig.transformType,
                        mCallable.mMcfPreviewConfig.mapping, McfPreview.PreviewChanType.MCF_MONO_0, false);
            }
        }

        // Runs on the callback handler and marks the session OPEN in every branch before the
        // SESSION bundle decides the outcome. If CLOSE_AFTER_OPEN is set, it sends
        // CREATE_CAMERA_SESSION_COMPLETE without checkComplete. If the mode matches, it completes
        // normally. If the mode changed, it sets CLOSE_AFTER_OPEN and sends
        // CREATE_CAMERA_SESSION_MODE_CHANGE, so any later onConfigured that still finds the flag
        // takes the first branch.
        final Consumer<CreateCaptureSessionListener> listenerConsumer =
                listener ->
                {
                    String cameraId = session.getDevice().getId();
                    boolean reprocessable = session.isReprocessable();
                    Surface inputSurface = session.getInputSurface();
                    CreateCaptureSessionRunnableListener runnableListener = (CreateCaptureSessionRunnableListener) listener;
                    CameraService.getCameraStateManager().setCameraSession(cameraId, CameraStateManager.Status.OPEN);
                    CreateCaptureSessionRunnable runnable = runnableListener.outer;
                    FsmContext fsmContext = runnable.mFsmContext;
                    BaseBundle bundle = fsmContext.getBundle(FsmContext.BundleType.SESSION);
                    boolean setupFailed = false;
                    Trigger trigger;
                    if (bundle.getBoolean("CLOSE_AFTER_OPEN", false)) {
                        Log.w("CreateCaptureSessionRunnable", "session is invalid.");
                        trigger = new Trigger(Trigger.Event.CREATE_CAMERA_SESSION_COMPLETE);
                    } else {
                        if (SettingsHelper.getCurrentMode() == runnable.mSessionMode) {
                            // The reprocess surface writer is set up only for a reprocessable
                            // session with a valid input surface while the app's start count is
                            // positive; otherwise the path goes straight to checkComplete.
                            if (reprocessable && CameraApp.sInstance.mStartRefCount > 0
                                    && inputSurface != null && inputSurface.isValid()) {
                                CameraType currentCameraType = SettingsManager.getCurrentCameraType();
                                // If this session's camera is not the current camera type's id, it
                                // is taken as the slave camera; when offline reprocessing is
                                // supported, the per-camera offline type replaces that choice.
                                CameraType cameraType = !Objects.equals(cameraId, SettingsManager.getCameraId(currentCameraType))
                                        ? SettingsManager.getCurrentSlaveCameraType() : currentCameraType;
                                CameraType reprocCameraType = SettingsHelper.isOfflineReprocSupported(true)
                                        ? SettingsManager.getOfflineReprocCameraType(cameraId) : cameraType;
                                try {
                                    ImageCaptureManager.setupReprocSurfaceWriter(inputSurface, reprocCameraType,
                                            runnable.mFsmContext.isCliDisplay());
                                } catch (IllegalArgumentException e) {
                                    Log.e("CreateCaptureSessionRunnable", "Error setting up reproc surface writer", e);
                                    // A failed writer setup sends ERROR and skips checkComplete,
                                    // so completion is not reported for this session.
                                    runnable.mFsmContext.sendTrigger(new Trigger(Trigger.Event.ERROR));
                                    setupFailed = true;
                                }
                            }
                            if (!setupFailed) {
                                CreateCaptureSessionRunnable.checkComplete(runnable, cameraId, null);
                            }
                            // Returning here keeps the matching-mode path from also sending the
                            // trigger at the end.
                            return;
                        }
                        Log.w("CreateCaptureSessionRunnable", "mode is invalid.");
                        runnable.mFsmContext.getBundle(FsmContext.BundleType.SESSION).putBoolean("CLOSE_AFTER_OPEN", true);
                        trigger = new Trigger(Trigger.Event.CREATE_CAMERA_SESSION_MODE_CHANGE);
                    }
                    runnable.mFsmContext.sendTrigger(trigger);
                };

        mCallable.postCallbackWithListener(listenerConsumer);
    }

    @Override
    public void onClosed(final CameraCaptureSession session) {

        try {
            // The close KPI record ends before the device check below, so it ends even for a stale
            // callback.
            if (Util.KPI) {
                CameraApp.sInstance.getCameraKpi().endKpiRecord(CameraKpi.KPI.HAL_CLOSE_SESSION);
            }

            CameraHandlerThread.CameraInfo cameraInfo = CameraCallable.getCameraData().getCameraInfo(mCallable.mCameraId);
            // A close from an earlier device is ignored, so it cannot clear the session or fire
            // listeners that belong to a reopened camera.
            if (cameraInfo.mCameraDevice != session.getDevice()) {
                Log.w("CreateCaptureSessionCallable", "onClosed received for camera device that is no longer valid!");
                return;
            }

            cameraInfo.mCaptureSession = null;
            // The close listener is one-shot: it is cleared after firing, so a second close does
            // not call it again.
            if (cameraInfo.mCloseSessionListener != null) {
                cameraInfo.mCloseSessionListener.onSessionClose();
                cameraInfo.mCloseSessionListener = null;
            }

            final Consumer<CreateCaptureSessionListener> listenerConsumer =
                    listener ->
                    {
                        String cameraId = session.getDevice().getId();
                        CreateCaptureSessionRunnable.onSessionClosed(
                                ((CreateCaptureSessionRunnableListener) listener).outer.mFsmContext, cameraId);
                    };
            // The state machine hears of the close only when CameraInfo was found and the device
            // matched; otherwise nothing is posted.
            mCallable.postCallbackWithListener(listenerConsumer);
        } catch (CameraInfoNotFoundException e) {
            Log.e("CreateCaptureSessionCallable", "CameraInfo is null", e);
        }
    }

    @Override
    public void onReady(CameraCaptureSession session) {

        try {
            CameraHandlerThread.CameraInfo cameraInfo = CameraCallable.getCameraData().getCameraInfo(mCallable.mCameraId);

            // Both pending listeners are one-shot and fire in this order, stop-repeating before
            // abort-captures, each cleared after its call; a ready session with neither set does
            // nothing.
            if (cameraInfo.mStopRepeatingListener != null) {
                cameraInfo.mStopRepeatingListener.onStopRepeating();
                cameraInfo.mStopRepeatingListener = null;
            }

            if (cameraInfo.mAbortCapturesListener != null) {
                cameraInfo.mAbortCapturesListener.onAbortCaptures();
                cameraInfo.mAbortCapturesListener = null;
            }
        } catch (CameraInfoNotFoundException e) {
            Log.e("CreateCaptureSessionCallable", "CameraInfo is null", e);
        }
    }
}
