/*
 * Creates the capture sessions for the current camera mode and tears them down again. run records
 * the mode, then calls setupSession for the main camera, for any offline reprocessing cameras and,
 * when one applies, for a secondary camera. setupSession registers a per-camera listener in the
 * shared mCameraListeners map, builds session parameters, outputs and an optional reprocessing
 * input, and queues a CreateCaptureSessionCallable on the camera service. checkComplete removes a
 * camera's listener and sends a completion or error trigger once none remain. onSessionClosed is
 * the close path: it shuts MCF previews and streams, releases pending images and writers, and
 * signals close completion when every session is closed.
 */
package com.motorola.camera.fsm.camera.states.runnables;

import android.graphics.ImageFormat;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.InputConfiguration;
import android.hardware.camera2.params.OutputConfiguration;
import android.media.ImageWriter;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.Size;
import android.view.Surface;

import com.motorola.camera.device.callables.McfPreviewConfig;

import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraKpi;
import com.motorola.camera.JsonConfig;
import com.motorola.camera.Util;
import com.motorola.camera.device.CameraService;
import com.motorola.camera.device.CameraStateManager;
import com.motorola.camera.device.callables.CameraListener;
import com.motorola.camera.device.callables.CreateCaptureSessionCallable;
import com.motorola.camera.device.callables.CreateCaptureSessionListener;
import com.motorola.camera.fsm.camera.CameraRunnable;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.SurfaceManager;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.fsm.camera.modes.PhotoMode;
import com.motorola.camera.fsm.camera.modes.RequestBuilderHelper;
import com.motorola.camera.fsm.camera.modes.VideoMode;
import com.motorola.camera.fsm.camera.subfsms.SubStateMachine;
import com.motorola.camera.mcf.Mcf;
import com.motorola.camera.mcf.McfInputStream;
import com.motorola.camera.mcf.McfPreview;
import com.motorola.camera.saving.CaptureHolder;
import com.motorola.camera.saving.ImageCaptureManager;
import com.motorola.camera.settings.CameraType;
import com.motorola.camera.settings.CustomKeyHelper;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.utility.ImageReaderWrapper;
import com.motorola.camera3.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class CreateCaptureSessionRunnable extends CameraRunnable {
    private static final String TAG = "CreateCaptureSessionRunnable";
    /**
     * One listener per camera whose session is still pending, keyed by camera id; checkComplete
     * acts only once this is empty. A second setupSession for the same id in one run replaces its
     * entry rather than adding one.
     */
    public final Map mCameraListeners = Collections.synchronizedMap(new LinkedHashMap());
    public final CreateCaptureSessionListener mCreateCaptureSessionListener;
    /**
     * Snapshots of the mode taken at the start of each run, so later settings changes do not alter
     * a run already in progress.
     */
    public boolean mMcfSupportCurrentMode;
    public int mSessionMode;

    public CreateCaptureSessionRunnable() {
        this.mCreateCaptureSessionListener = new CreateCaptureSessionRunnableListener(this);
    }

    @Override
    public final void run(StateKey stateKey, FsmContext fsmContext, Object extras) {
        super.run(stateKey, fsmContext, extras);
        this.mMcfSupportCurrentMode = SettingsHelper.isMcfSupportedByCurrentMode();
        this.mSessionMode = SettingsHelper.getCurrentMode();
        // Drops listeners left from an earlier run, so the empty check in checkComplete counts
        // only the sessions set up by this run.
        this.mCameraListeners.clear();
        // In dual capture mode the rear master camera leads; otherwise the current camera does.
        CameraType mainCameraType = SettingsHelper.isDualCaptureMode()
                ? SettingsManager.getDualCaptureRearMasterCameraType()
                : SettingsManager.getCurrentCameraType();
        // The third argument is true only when the current mode equals 3.
        setupSession(fsmContext, mainCameraType, 3 == SettingsHelper.getCurrentMode(), this.mMcfSupportCurrentMode);
        // Each offline reprocessing camera gets a session of its own, without the mode-3 flag and
        // without the MCF block flag.
        if (SettingsHelper.isReprocessingAllowedByCurrentMode() && SettingsHelper.isOfflineReprocSupported(true)) {
            for (CameraType cameraType : SettingsManager.getOfflineReprocCameraTypes(SettingsManager.getCurrentCameraType())) {
                setupSession(fsmContext, cameraType, false, false);
            }
        }
        CameraType slaveCameraType;
        if (SettingsHelper.isDualCamera()) {
            slaveCameraType = SettingsManager.getCurrentSlaveCameraType();
        } else {
            // The return skips the secondary session, leaving only the main and offline sessions
            // for this run.
            if (SettingsManager.hasBackSlaveCamera() && SettingsHelper.isCurrentBackCamera()) {
                // The back slave camera gets no session of its own; mark it unused.
                CameraStateManager cameraStateManager = CameraService.getCameraStateManager();
                String currentSlaveCameraId = SettingsManager.getCurrentSlaveCameraId();
                CameraStateManager.Status cameraOpen = cameraStateManager.getCameraOpen(currentSlaveCameraId);
                CameraStateManager.Status status = CameraStateManager.Status.UNUSED;
                // The status is written only when it differs, so an already unused camera is left
                // untouched.
                if (cameraOpen != status) cameraStateManager.setCameraSession(currentSlaveCameraId, status);
                return;
            }
            // Without a dual camera, only dual capture mode adds a secondary session.
            if (!SettingsHelper.isDualCaptureMode()) {
                return;
            }
            // A rear-rear capture group pairs with the rear slave camera; any other group pairs
            // with the front camera.
            if (SettingsManager.isDualCaptureCameraGroupRR()) {
                slaveCameraType = SettingsManager.getDualCaptureRearSlaveCameraType();
            } else {
                slaveCameraType = SettingsManager.getDualCaptureFrontCameraType();
            }
        }
        setupSession(fsmContext, slaveCameraType, false, this.mMcfSupportCurrentMode);
    }

    /**
     * Removes the camera's listener, then acts only when no listener remains. Example: two
     * sessions pending, the first reports and one entry is left, so nothing is sent. The second
     * then fails, the map is empty, not all sessions are open, and ERROR is sent with the bundle,
     * which may be null. A call for an id already removed still runs the empty check.
     */
    public static void checkComplete(CreateCaptureSessionRunnable createCaptureSessionRunnable, String cameraId, Bundle bundle) {
        createCaptureSessionRunnable.mCameraListeners.remove(cameraId);
        if (createCaptureSessionRunnable.mCameraListeners.isEmpty()) {
            if (CameraService.getCameraStateManager().allCameraSessionsOpened()) {
                if (Util.KPI) {
                    CameraApp.sInstance.getCameraKpi().endKpiRecord(CameraKpi.KPI.CREATE_SESSION);
                }
                createCaptureSessionRunnable.mFsmContext.sendTrigger(new Trigger(Trigger.Event.CREATE_CAMERA_SESSION_COMPLETE));
                return;
            }
            createCaptureSessionRunnable.mFsmContext.sendTrigger(new Trigger(Trigger.Event.ERROR, bundle, false));
        }
    }

    public static void onSessionClosed(FsmContext fsmContext, String cameraId) {
        // While the error_retry flag is set in the error-retry bundle, the whole close path is
        // skipped.
        if (!fsmContext.getBundle(FsmContext.BundleType.ERROR_RETRY).getBoolean("error_retry")) {
            if (Util.KPI_DEBUG) {
                Log.d(TAG, "onSessionClosed cameraId:" + cameraId);
            }
            CameraStateManager cameraStateManager = CameraService.getCameraStateManager();
            SetRepeatingRequestRunnable.removePreviousOneShotErrorCallback(fsmContext, cameraId);
            // Start time for the MCF close duration logged below; when MCF is not started, the
            // logged duration covers no work.
            long elapsedRealtime = SystemClock.elapsedRealtime();
            if (Mcf.isStarted()) {
                // The mono channel is chosen for a mono camera, or for a dual camera whose
                // aux-bayer metadata is true; every other camera closes the color channel.
                McfPreview.PreviewChanType previewChanType = (!SettingsHelper.isMonoCamera(cameraId)
                        && (!SettingsHelper.isDualCamera()
                        || !SettingsHelper.isMetaDataTrue(cameraId, CustomKeyHelper.META_DATA_AUX_BAYER_KEY)))
                        ? McfPreview.PreviewChanType.MCF_COLOR_0 : McfPreview.PreviewChanType.MCF_MONO_0;
                Mcf.closePreview(previewChanType);
                // A dual logical camera also has its mono channel closed, whichever channel was
                // chosen above.
                if (SettingsHelper.isDualLogicalCamera()) {
                    Mcf.closePreview(McfPreview.PreviewChanType.MCF_MONO_0);
                }
                // For a dual logical camera the streams are closed for the main physical id and
                // for the aux physical id; otherwise only with a null physical id.
                String auxPhysicalCameraId = null;
                if (SettingsHelper.isDualLogicalCamera()) {
                    PhotoMode.closeMcfStream(cameraId, SettingsHelper.getMainPhysicalCameraId());
                    auxPhysicalCameraId = SettingsHelper.getAuxPhysicalCameraId();
                }
                PhotoMode.closeMcfStream(cameraId, auxPhysicalCameraId);
                auxPhysicalCameraId = null;
                if (SettingsHelper.isDualLogicalCamera()) {
                    PhotoMode.closeMcfStream(cameraId, SettingsHelper.getMainPhysicalCameraId());
                    auxPhysicalCameraId = SettingsHelper.getAuxPhysicalCameraId();
                }
                PhotoMode.closeMcfStream(cameraId, auxPhysicalCameraId);
                // The full-frame stream is a static field of VideoMode, shared across sessions,
                // and is closed whenever it is set.
                McfInputStream mcfInputStream = VideoMode.mFullFrameStream;
                if (mcfInputStream != null) {
                    mcfInputStream.close();
                }
                Mcf.closeReprocess(cameraId);
                SurfaceManager surfaceManager = fsmContext.mSurfaceManager;
                // Drop the full YUV surfaces registered for this camera.
                Iterator<Map.Entry<SurfaceManager.SurfaceKey, WeakReference<Surface>>> iterator = surfaceManager.surfaceMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    SurfaceManager.SurfaceKey surfaceKey = iterator.next().getKey();
                    if (Objects.equals(surfaceKey.cameraId, cameraId) && surfaceKey.surfaceType == SurfaceManager.SurfaceType.FULL_YUV) {
                        // Removing through the iterator avoids a ConcurrentModificationException
                        // while the map is being walked.
                        iterator.remove();
                    }
                }
            }
            if (Util.KPI_DEBUG) {
                Log.d(TAG, new StringBuilder("mcf close dur:").append(SystemClock.elapsedRealtime() - elapsedRealtime).toString());
            }
            // A QCFA single shot reports completion at once, without changing session status or
            // releasing any images or writers.
            if (fsmContext.getBundle(FsmContext.BundleType.SINGLE_SHOT).getBoolean("QCFA_SHOT")) {
                fsmContext.sendTrigger(new Trigger(Trigger.Event.CLOSE_SESSION_COMPLETE));
            } else if (CameraStateManager.Status.CLOSE != cameraStateManager.getCameraSession(cameraId) && cameraStateManager.setPreviewStatus(cameraId, 2)) {
                cameraStateManager.setLinked(cameraId, false);
                cameraStateManager.setCameraSession(cameraId, CameraStateManager.Status.CLOSE);
                ImageCaptureManager instance = ImageCaptureManager.LazyLoader.INSTANCE;
                // The reprocess writer is closed and set to null under its own lock, so other
                // users of the holder see null instead of a closed writer; the map entry is
                // removed afterwards.
                ImageCaptureManager.ReprocWriterHolder reprocWriterHolder = (ImageCaptureManager.ReprocWriterHolder) instance.mReprocWriterMap.get(cameraId);
                if (reprocWriterHolder != null) {
                    synchronized (reprocWriterHolder.mImageWriterLock) {
                        ImageWriter imageWriter = reprocWriterHolder.mImageWriter;
                        if (imageWriter != null) {
                            imageWriter.close();
                            reprocWriterHolder.mImageWriter = null;
                        }
                    }
                }
                instance.mReprocWriterMap.remove(cameraId);
                // The class lock guards the shared ZSL, capture holder and unprocessed image maps
                // while they are emptied.
                synchronized (ImageCaptureManager.class) {
                    ImageCaptureManager.clearZslCaptureMap();
                    Iterator<List<CaptureHolder>> iterator2 = instance.mCaptureHolderMap.values().iterator();
                    while (iterator2.hasNext()) {
                        // The images of every capture holder are released before its list is
                        // cleared, and the map is cleared only after all lists are emptied.
                        List<CaptureHolder> captureHolders = iterator2.next();
                        Iterator<CaptureHolder> iterator3 = captureHolders.iterator();
                        while (iterator3.hasNext()) {
                            ImageCaptureManager.releaseImages(iterator3.next());
                        }
                        captureHolders.clear();
                    }
                    instance.mCaptureHolderMap.clear();
                    for (List<ImageReaderWrapper.ImageWrapper> list : (java.util.Collection<List<ImageReaderWrapper.ImageWrapper>>) instance.mUnprocessedImages.values()) {
                        Iterator<ImageReaderWrapper.ImageWrapper> iterator4 = list.iterator();
                        while (iterator4.hasNext()) {
                            // Unprocessed images are closed one by one before their lists and the
                            // map are cleared.
                            iterator4.next().close();
                        }
                        list.clear();
                    }
                    instance.mUnprocessedImages.clear();
                }
                // Only the last session to close resets the sub-state machines, releases the
                // mode's session surfaces, clears every registered surface and sends
                // CLOSE_SESSION_COMPLETE.
                if (cameraStateManager.allCameraSessionsClosed()) {
                    for (SubStateMachine subStateMachine : fsmContext.getSubStateMachines()) {
                        subStateMachine.resetState();
                    }
                    fsmContext.getModeSetup().onCloseSessionSurfaces(fsmContext);
                    fsmContext.mSurfaceManager.surfaceMap.clear();
                    fsmContext.sendTrigger(new Trigger(Trigger.Event.CLOSE_SESSION_COMPLETE));
                    if (Util.KPI) {
                        CameraApp.sInstance.getCameraKpi().endKpiRecord(CameraKpi.KPI.CLOSE_SESSION);
                    }
                }
            }
        }
    }

    /**
     * Registers the camera's listener before queueing session creation, so checkComplete can
     * account for it. If building the outputs throws IllegalArgumentException, a log is written
     * and the listener is reported through a posted checkComplete like a failed session.
     */
    public final void setupSession(FsmContext fsmContext, CameraType cameraType, boolean isModeThreeSession, boolean blockFlag) {
        String cameraId = SettingsManager.getCameraId(cameraType);
        // The camera's session status is reset to CLOSE before creation is queued.
        CameraService.getCameraStateManager().setCameraSession(cameraId, CameraStateManager.Status.CLOSE);
        CreateCaptureSessionCameraListener createCaptureSessionCameraListener = new CreateCaptureSessionCameraListener(cameraId);
        this.mCameraListeners.put(cameraId, createCaptureSessionCameraListener);
        CaptureRequest captureRequest = null;
        // Session parameters are built only when the camera has available session keys and the
        // mode has preview builders; otherwise captureRequest stays null.
        if (SettingsHelper.isAvailableSessionKeys(cameraId) && !fsmContext.getModeSetup().isEmptyPreviewBuilders()) {
            String currentSlaveCameraId;
            // False only for a dual camera whose current slave id equals this camera id.
            boolean isNotSlaveCamera = !(SettingsHelper.isDualCamera()
                    && (currentSlaveCameraId = SettingsManager.getCurrentSlaveCameraId()) != null
                    && currentSlaveCameraId.equals(cameraId));
            // In dual capture mode only the rear master camera counts as main; otherwise every
            // camera except the dual slave does.
            boolean isMainCamera = SettingsHelper.isDualCaptureMode()
                    ? Objects.equals(SettingsManager.getCameraId(SettingsManager.getDualCaptureRearMasterCameraType()), cameraId)
                    : isNotSlaveCamera;
            // Builder 1 serves the main camera, builder 6 the secondary one.
            CaptureRequest.Builder requestBuilder = this.mFsmContext.getModeSetup().getBuilder(isMainCamera ? 1 : 6);
            // The same builder is shared with the mode, so these keys remain set on it after the
            // session request is built.
            CustomKeyHelper.ISMOTCAMERA_KEY.setValue(cameraId, requestBuilder, (byte) 1);
            RequestBuilderHelper.setSuperZoomMode(requestBuilder, cameraId);
            RequestBuilderHelper.setExtendedMaxZoom(requestBuilder, cameraId);
            RequestBuilderHelper.setDualCaptureMode(requestBuilder, cameraId);
            RequestBuilderHelper.setMTKZslMode(requestBuilder, cameraId);
            RequestBuilderHelper.setMotZslMode(requestBuilder, cameraId);
            RequestBuilderHelper.setMTKHfpsMode(requestBuilder, cameraId);
            RequestBuilderHelper.setMtkQuickPreviewOn(requestBuilder, cameraId);
            RequestBuilderHelper.setCurrentMode(requestBuilder, cameraId);
            // Photo and video modes each add their own session keys; any other mode gets only the
            // common keys above.
            if (fsmContext.getModeSetup() instanceof PhotoMode) {
                RequestBuilderHelper.setSuperNightMode(requestBuilder, cameraId);
                RequestBuilderHelper.setUwDcAppProcess(requestBuilder, cameraId);
                // The zoom gain range is set only in photo or super night mode.
                if (SettingsHelper.isPhotoMode() || SettingsHelper.isSuperNightMode()) {
                    CustomKeyHelper.MOT_CONTROL_SR_ZOOM_RT_GAIN_RANGE_KEY.setValue(cameraId, requestBuilder, JsonConfig.mDeviceConfigHolder.mZoomModeSwitchGains);
                }
                RequestBuilderHelper.enableMTKISPTuningData(requestBuilder, fsmContext, cameraId);
                RequestBuilderHelper.setVstabPzsEnabled(requestBuilder, cameraId);
                RequestBuilderHelper.setInsensorZoomForSession(requestBuilder, cameraId);
            } else if (fsmContext.getModeSetup() instanceof VideoMode) {
                RequestBuilderHelper.setMTKSmvrMode(requestBuilder, cameraId);
                RequestBuilderHelper.setVideoHDR10Mode(requestBuilder, cameraId);
                RequestBuilderHelper.setSHDRMode(requestBuilder, cameraId);
                RequestBuilderHelper.setMtkSHDRMode(requestBuilder, cameraId);
                RequestBuilderHelper.setVideoNightVision(requestBuilder, cameraId);
                RequestBuilderHelper.setAutoFocusTrackingEnable(requestBuilder, cameraId);
                RequestBuilderHelper.setVstabIhc(fsmContext, cameraId, requestBuilder, true);
                RequestBuilderHelper.setRecordMirror(fsmContext, cameraId, requestBuilder, true);
            }
            captureRequest = requestBuilder.build();
        }
        try {
            // A one-element array used as an out value: getOutputConfigurations sets it true when
            // any output is bound to a physical camera, and the next line also sets it when
            // session parameters exist. Example: no physical ids but a built request gives true;
            // neither gives false.
            boolean[] sessionFlags = new boolean[1];
            ArrayList outputConfigurations = getOutputConfigurations(cameraId, sessionFlags);
            sessionFlags[0] = (captureRequest != null) | sessionFlags[0];
            // Preview width and height are carried in the MCF config's windowType and
            // transformType fields.
            Size previewSize = (Size) SettingsManager.get(SettingsManager.PREVIEW_SIZE).mValue;
            McfPreviewConfig mode = new McfPreviewConfig();
            mode.blockFlag = blockFlag;
            mode.windowType = previewSize.getWidth();
            mode.transformType = previewSize.getHeight();
            mode.mapping = 35;
            // This may send an ERROR trigger and return null; the session is still queued, without
            // a reprocessing input.
            InputConfiguration reprocInputConfiguration = getReprocInputConfiguration(cameraType);
            CameraService cameraService = CameraService.LazyLoader.INSTANCE;
            // The callable receives both the per-camera listener and the shared session listener,
            // with the FSM handler and the service handler on which its work is posted.
            cameraService.addCallable(new CreateCaptureSessionCallable(cameraId, captureRequest, outputConfigurations,
                    createCaptureSessionCameraListener, this.mCreateCaptureSessionListener, fsmContext.mHandler,
                    (Handler) cameraService.mServiceHandler, mode, reprocInputConfiguration, isModeThreeSession,
                    sessionFlags[0]));
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "outputConfigurations surface error");
            // Posted, so the sessions still to be set up in this run register their listeners
            // first and only one trigger is sent.
            fsmContext.mHandler.post(() -> checkComplete(this, cameraId, null));
        }
    }

    /**
     * Builds one output per required surface key of this camera whose surface is still registered
     * and not yet collected. Missing or collected surfaces are skipped, so the list can be empty.
     * An invalid surface is only logged and still added; setupSession catches
     * IllegalArgumentException around this call.
     */
    public final ArrayList getOutputConfigurations(String cameraId, boolean[] sessionFlags) {
        ArrayList outputConfigurations = new ArrayList();
        // Reset first, so the flag reflects only the outputs of this call.
        sessionFlags[0] = false;
        Iterator it = this.mFsmContext.getModeSetup().onSurfaceKeysRequired().iterator();
        while (it.hasNext()) {
            SurfaceManager.SurfaceKey surfaceKey = (SurfaceManager.SurfaceKey) it.next();
            if (Objects.equals(surfaceKey.cameraId, cameraId)) {
                SurfaceManager surfaceManager = this.mFsmContext.mSurfaceManager;
                WeakReference surfaceRef = (WeakReference) surfaceManager.surfaceMap.get(surfaceKey);
                Surface surface = surfaceRef != null ? (Surface) surfaceRef.get() : null;
                if (surface != null) {
                    if (!surface.isValid()) {
                        Log.e(TAG, "output surface not valid");
                    }
                    OutputConfiguration outputConfiguration = new OutputConfiguration(surface);
                    String physicalCameraId = surfaceKey.physicalCameraId;
                    if (physicalCameraId != null) {
                        outputConfiguration.setPhysicalCameraId(physicalCameraId);
                        // Any single output with a physical camera id sets the flag for the whole
                        // session.
                        sessionFlags[0] = true;
                    }
                    outputConfigurations.add(outputConfiguration);
                }
            }
        }
        return outputConfigurations;
    }

    /**
     * Returns a YUV input when the mode allows reprocessing, a QCFA raw input for a matching QCFA
     * session, and null otherwise. With offline reprocessing only offline camera types get an
     * input, sized by the offline picture size; without it the size is the camera's YUV image
     * size. A missing size sends an ERROR trigger and yields null.
     */
    public final InputConfiguration getReprocInputConfiguration(CameraType cameraType) {
        Size mainPhysicalCameraType;
        InputConfiguration inputConfiguration = null;
        if (SettingsHelper.isReprocessingAllowedByCurrentMode()) {
            if (SettingsHelper.isOfflineReprocSupported(true)) {
                if (!cameraType.isOfflineReproc()) {
                    return null;
                }
                mainPhysicalCameraType = SettingsManager.getOfflineReprocPictureSize(null, cameraType);
            } else {
                // A dual logical camera takes its size from the main physical camera of the
                // current camera, not from the given type.
                mainPhysicalCameraType = SettingsHelper.getYuvImageSize(SettingsHelper.isDualLogicalCamera() ? SettingsHelper.getMainPhysicalCameraType(SettingsManager.getCurrentCameraType()) : cameraType, false);
            }
            if (mainPhysicalCameraType == null) {
                Log.w(TAG, "No input sizes defined!");
                this.mFsmContext.sendTrigger(new Trigger(Trigger.Event.ERROR, this.mState, false));
                return null;
            }
            inputConfiguration = new InputConfiguration(mainPhysicalCameraType.getWidth(), mainPhysicalCameraType.getHeight(), ImageFormat.YUV_420_888);
        } else if (SettingsHelper.isQcfaMode() && SettingsHelper.isQcfaSession(2)) {
            Size qcfaSize = SettingsHelper.getQcfaSize(SettingsManager.getCurrentCameraId());
            inputConfiguration = new InputConfiguration(qcfaSize.getWidth(), qcfaSize.getHeight(), SettingsHelper.getQcfaRawImageFormat());
        }
        return inputConfiguration;
    }

    /**
     * Reports a failed session for one camera; onComplete does nothing here.
     */
    public final class CreateCaptureSessionCameraListener implements CameraListener<Void> {
        public final String mCameraId;

        public CreateCaptureSessionCameraListener(String cameraId) {
            this.mCameraId = cameraId;
        }

        @Override
        public final void onError(Exception exceptionWithLog) {
            // Marked CLOSE before checkComplete runs, so the all-sessions-opened check sees this
            // camera as failed.
            CameraService.getCameraStateManager().setCameraSession(this.mCameraId, CameraStateManager.Status.CLOSE);
            Bundle bundle = null;
            String message = exceptionWithLog.getMessage();
            // A bundle with the error message is attached only when the exception message contains
            // the create-session-failed text; otherwise the error trigger carries null.
            if (!TextUtils.isEmpty(message) && message.contains(CameraApp.sInstance.getString(R.string.video_exception_create_session_failed))) {
                bundle = new Bundle();
                bundle.putString("error_message", CameraApp.sInstance.getString(R.string.video_exception_create_session_failed));
            }
            CreateCaptureSessionRunnable.checkComplete(CreateCaptureSessionRunnable.this, this.mCameraId, bundle);
            // Session surfaces are released after checkComplete, so any trigger has already been
            // sent by then.
            CreateCaptureSessionRunnable.this.mFsmContext.getModeSetup().onCloseSessionSurfaces(CreateCaptureSessionRunnable.this.mFsmContext);
        }

        @Override
        public final void onComplete(Void voidResult) {
        }
    }
}
