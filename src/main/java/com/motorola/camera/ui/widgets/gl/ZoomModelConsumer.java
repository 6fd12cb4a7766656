/*
 * Single Consumer type whose accept runs one of several unrelated actions, chosen by the classId
 * given at construction, using the object captured at construction and the argument passed in.
 * Case 0 reconfigures a ZoomEntity for a new camera type, case 1 marks a camera session closed and
 * checks completion, and case 2 records and applies a scene mode. Cases 3 to 15 and the default
 * hand a captured result to the MCF or MCF_ML sub state machine, reached through the FsmContext of
 * the argument's outer CreateCaptureSessionRunnable. The casts assume the captured object and
 * argument fit the chosen case; any mismatch throws ClassCastException.
 */
package com.motorola.camera.ui.widgets.gl;

import com.motorola.camera.FeaturesUtil;
import com.motorola.camera.Notifier;
import com.motorola.camera.device.CameraService;
import com.motorola.camera.device.CameraStateManager.Status;
import com.motorola.camera.device.callables.CreateCaptureSessionCallableListener;
import com.motorola.camera.device.callables.CreateCaptureSessionListener;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.FsmContext.SubStateMachineType;
import com.motorola.camera.fsm.camera.record.SequenceIdentifier;
import com.motorola.camera.fsm.camera.states.runnables.CreateCaptureSessionRunnable;
import com.motorola.camera.fsm.camera.states.runnables.CreateCaptureSessionRunnableListener;
import com.motorola.camera.fsm.camera.states.runnables.CreateCaptureSessionRunnableIntMapper;
import com.motorola.camera.fsm.camera.subfsms.McfMlStateMachine;
import com.motorola.camera.fsm.camera.subfsms.McfMlStateMachine.McfMlStateAdapter;
import com.motorola.camera.fsm.camera.subfsms.McfStateMachine;
import com.motorola.camera.fsm.camera.subfsms.McfStateMachine.McfStateAdapter;
import com.motorola.camera.mcf.Mcf;
import com.motorola.camera.mcf.McfAuxFrameData;
import com.motorola.camera.mcf.McfAuxiliaryData;
import com.motorola.camera.mcf.McfCallbackAIScene;
import com.motorola.camera.mcf.McfCallbackArcsoftDrsd;
import com.motorola.camera.mcf.McfCallbackAutoCapture;
import com.motorola.camera.mcf.McfCallbackBSTDrsd;
import com.motorola.camera.mcf.McfCallbackBandingDetect;
import com.motorola.camera.mcf.McfCallbackBestShotVideo;
import com.motorola.camera.mcf.McfCallbackJGDrsd;
import com.motorola.camera.mcf.McfCallbackModelLoadComplete;
import com.motorola.camera.mcf.McfCallbackModelResults;
import com.motorola.camera.mcf.McfCallbackMotDrsdv2;
import com.motorola.camera.mcf.McfCallbackMotNVDetect;
import com.motorola.camera.mcf.McfRtDepthStatus;
import com.motorola.camera.mcf.McfSceneProp;
import com.motorola.camera.mcfmanagers.SceneModeManager;
import com.motorola.camera.settings.CameraType;
import com.motorola.camera.settings.CustomKeyHelper;
import com.motorola.camera.settings.FastSettingsManager;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.settings.SettingsManagerPropConsumer;
import com.motorola.camera.ui.uicomponents.ToastUIComponent.ToastFeatureBuilder;
import com.motorola.camera3.R;

import java.util.Arrays;
import java.util.Iterator;
import java.util.function.Consumer;

/* Shared consumer; classId selects which action runs on the captured object. */
public final class ZoomModelConsumer implements Consumer {
    /**
     * Values 0 to 15 have their own branches, and any other value takes the auxiliary data branch.
     */
    private final int classId;
    /**
     * Its expected type depends on classId, and accept casts it without checking.
     */
    private final Object captured;

    public ZoomModelConsumer(Object captured, int classId) {
        this.classId = classId;
        this.captured = captured;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object argument) {
        switch (this.classId) {
            case 0:
                CameraType cameraType = (CameraType) this.captured;
                ZoomEntity zoomEntity = (ZoomEntity) argument;
                // The camera type is set before setupZoomConfig so the new config is built for it.
                // The entity's stored recording flag is then passed back to setVideoRecording, so
                // that state is applied on top of the fresh config.
                zoomEntity.mCurrentCameraType = cameraType;
                zoomEntity.setupZoomConfig();
                zoomEntity.setVideoRecording(zoomEntity.mRecording);
                break;
            case 1:
                CreateCaptureSessionCallableListener createCaptureSessionCallableListener = (CreateCaptureSessionCallableListener) this.captured;
                CreateCaptureSessionListener createCaptureSessionListener = (CreateCaptureSessionListener) argument;
                // The camera id comes from the captured callable listener, not from the argument.
                // That session is marked CLOSE before checkComplete runs with a null third
                // argument.
                String cameraId = createCaptureSessionCallableListener.outer.mCameraId;
                CreateCaptureSessionRunnableListener createCaptureSessionRunnableListener = (CreateCaptureSessionRunnableListener) createCaptureSessionListener;
                CameraService.getCameraStateManager().setCameraSession(cameraId, Status.CLOSE);
                CreateCaptureSessionRunnable.checkComplete(createCaptureSessionRunnableListener.outer, cameraId, null);
                break;
            case 2:
                Mcf.SceneMode sceneMode = (Mcf.SceneMode) this.captured;
                // Here the argument is already the runnable listener, unlike case 1, where it
                // arrives as a CreateCaptureSessionListener and is downcast.
                CreateCaptureSessionRunnableListener sceneModeListener = (CreateCaptureSessionRunnableListener) argument;
                CreateCaptureSessionRunnable createCaptureSessionRunnable = sceneModeListener.outer;
                FsmContext fsmContext = createCaptureSessionRunnable.mFsmContext;
                boolean mcfSupportCurrentMode = createCaptureSessionRunnable.mMcfSupportCurrentMode;
                // Under the SceneModeManager class lock, and only when MCF supports the current
                // mode, the scene is stored as the waiting raw scene. Unless the scene is locked
                // for capture, the current raw scene is also refreshed at once.
                synchronized (SceneModeManager.class) {
                    if (mcfSupportCurrentMode) {
                        synchronized (SceneModeManager.class) {
                            SceneModeManager.sWaitingRawScene = sceneMode;
                        }
                        if (!SceneModeManager.sSceneLockedForCapture) {
                            SceneModeManager.updateCurrentRawScene(fsmContext);
                        }
                    }
                }
                CreateCaptureSessionRunnable sceneModeRunnable = sceneModeListener.outer;
                // Runs after the lock is released and regardless of MCF support; updateSceneMode
                // receives the support flag itself.
                SceneModeManager.updateSceneMode(sceneModeRunnable.mFsmContext, sceneMode, sceneModeRunnable.mMcfSupportCurrentMode);
                break;
            case 3:
                McfCallbackAutoCapture mcfCallbackAutoCapture = (McfCallbackAutoCapture) this.captured;
                // Each callback branch fetches the sub state machine from the argument's
                // FsmContext and notifies its listeners while holding that machine's monitor,
                // which keeps out other code that locks the same machine during the iteration.
                McfStateMachine mcfStateMachine = (McfStateMachine) ((CreateCaptureSessionRunnableListener) argument).outer.mFsmContext.getSubStateMachine(SubStateMachineType.MCF);
                synchronized (mcfStateMachine) {
                    Iterator<McfStateAdapter> autoCaptureIterator = mcfStateMachine.mStateListeners.iterator();
                    while (autoCaptureIterator.hasNext()) {
                        autoCaptureIterator.next().onAutoCapture(mcfCallbackAutoCapture);
                    }
                }
                break;
            case 4:
                McfCallbackJGDrsd mcfCallbackJGDrsd = (McfCallbackJGDrsd) this.captured;
                // Cases 4 to 9, 13 and 15 follow the same pattern as case 3 and differ only in the
                // captured result type and the listener method called.
                McfStateMachine jgDrsdMachine = (McfStateMachine) ((CreateCaptureSessionRunnableListener) argument).outer.mFsmContext.getSubStateMachine(SubStateMachineType.MCF);
                synchronized (jgDrsdMachine) {
                    Iterator<McfStateAdapter> jgDrsdIterator = jgDrsdMachine.mStateListeners.iterator();
                    while (jgDrsdIterator.hasNext()) {
                        jgDrsdIterator.next().onJGDRSD(mcfCallbackJGDrsd);
                    }
                }
                break;
            case 5:
                McfCallbackBandingDetect mcfCallbackBandingDetect = (McfCallbackBandingDetect) this.captured;
                McfStateMachine bandingMachine = (McfStateMachine) ((CreateCaptureSessionRunnableListener) argument).outer.mFsmContext.getSubStateMachine(SubStateMachineType.MCF);
                synchronized (bandingMachine) {
                    Iterator<McfStateAdapter> bandingIterator = bandingMachine.mStateListeners.iterator();
                    while (bandingIterator.hasNext()) {
                        bandingIterator.next().onBandingDetect(mcfCallbackBandingDetect);
                    }
                }
                break;
            case 6:
                McfCallbackBSTDrsd mcfCallbackBSTDrsd = (McfCallbackBSTDrsd) this.captured;
                McfStateMachine bstDrsdMachine = (McfStateMachine) ((CreateCaptureSessionRunnableListener) argument).outer.mFsmContext.getSubStateMachine(SubStateMachineType.MCF);
                synchronized (bstDrsdMachine) {
                    Iterator<McfStateAdapter> bstDrsdIterator = bstDrsdMachine.mStateListeners.iterator();
                    while (bstDrsdIterator.hasNext()) {
                        bstDrsdIterator.next().onBSTDRSD(mcfCallbackBSTDrsd);
                    }
                }
                break;
            case 7:
                McfCallbackArcsoftDrsd mcfCallbackArcsoftDrsd = (McfCallbackArcsoftDrsd) this.captured;
                McfStateMachine arcsoftMachine = (McfStateMachine) ((CreateCaptureSessionRunnableListener) argument).outer.mFsmContext.getSubStateMachine(SubStateMachineType.MCF);
                synchronized (arcsoftMachine) {
                    Iterator<McfStateAdapter> arcsoftIterator = arcsoftMachine.mStateListeners.iterator();
                    while (arcsoftIterator.hasNext()) {
                        arcsoftIterator.next().onArcsoftDRSD(mcfCallbackArcsoftDrsd);
                    }
                }
                // After the listeners have seen the result, a non-null EV bracket is mapped
                // element by element from double to int by CreateCaptureSessionRunnableIntMapper.
                // The array is stored as the RAW_HDR scene parameters under the SceneModeManager
                // lock. A null bracket leaves the earlier parameters in place.
                double[] evBracket = mcfCallbackArcsoftDrsd.result.evBracket;
                if (evBracket != null) {
                    int[] evParams = Arrays.stream(evBracket).mapToInt(new CreateCaptureSessionRunnableIntMapper()).toArray();
                    synchronized (SceneModeManager.class) {
                        SceneModeManager.sSceneParams.put(Mcf.SceneMode.RAW_HDR, evParams);
                    }
                }
                break;
            case 8:
                McfCallbackBestShotVideo mcfCallbackBestShotVideo = (McfCallbackBestShotVideo) this.captured;
                McfStateMachine bestShotMachine = (McfStateMachine) ((CreateCaptureSessionRunnableListener) argument).outer.mFsmContext.getSubStateMachine(SubStateMachineType.MCF);
                synchronized (bestShotMachine) {
                    Iterator<McfStateAdapter> bestShotIterator = bestShotMachine.mStateListeners.iterator();
                    while (bestShotIterator.hasNext()) {
                        bestShotIterator.next().onBestShotVideoTrigger(mcfCallbackBestShotVideo);
                    }
                }
                break;
            case 9:
                McfCallbackAIScene mcfCallbackAIScene = (McfCallbackAIScene) this.captured;
                McfStateMachine aiSceneMachine = (McfStateMachine) ((CreateCaptureSessionRunnableListener) argument).outer.mFsmContext.getSubStateMachine(SubStateMachineType.MCF);
                synchronized (aiSceneMachine) {
                    Iterator<McfStateAdapter> aiSceneIterator = aiSceneMachine.mStateListeners.iterator();
                    while (aiSceneIterator.hasNext()) {
                        aiSceneIterator.next().onAIScene(mcfCallbackAIScene);
                    }
                }
                break;
            case 10:
                McfCallbackModelLoadComplete mcfCallbackModelLoadComplete = (McfCallbackModelLoadComplete) this.captured;
                // Model load completion goes to the MCF_ML machine, whose listeners get
                // onModelStarted with no payload; the captured callback object is cast but not
                // otherwise used.
                McfMlStateMachine mcfMlStateMachine = (McfMlStateMachine) ((CreateCaptureSessionRunnableListener) argument).outer.mFsmContext.getSubStateMachine(SubStateMachineType.MCF_ML);
                synchronized (mcfMlStateMachine) {
                    Iterator<McfMlStateAdapter> modelLoadIterator = mcfMlStateMachine.mStateListeners.iterator();
                    while (modelLoadIterator.hasNext()) {
                        modelLoadIterator.next().onModelStarted();
                    }
                }
                break;
            case 11:
                McfRtDepthStatus mcfRtDepthStatus = (McfRtDepthStatus) this.captured;
                McfStateMachine depthStatusMachine = (McfStateMachine) ((CreateCaptureSessionRunnableListener) argument).outer.mFsmContext.getSubStateMachine(SubStateMachineType.MCF);
                int depthStatus = mcfRtDepthStatus.status;
                // The raw status is saved to RTBOKEH_STATES before any toast decision, so it is
                // stored even when no toast is shown.
                SettingsManager.set(SettingsManager.RTBOKEH_STATES, Integer.valueOf(depthStatus));
                boolean modeMenuShown = (Boolean) FastSettingsManager.get(FastSettingsManager.MODE_MENU_SHOW).mValue;
                // Toasts appear only in depth or single bokeh mode while the mode menu is hidden.
                // Statuses 1 to 7 each pick a warning string, and any other status shows nothing.
                // The listener notification below runs in every case.
                if ((SettingsHelper.isDepthMode() || SettingsHelper.isSingleBokehMode()) && !modeMenuShown) {
                    switch (depthStatus) {
                        case 1:
                            Notifier notifier = Notifier.sNotifier;
                            // Segmentation mode with segmentation support picks the lenses cover
                            // string, otherwise the portrait variant is used. This is the only
                            // toast here given an explicit duration, 3500.
                            ToastFeatureBuilder toastFeatureBuilder = new ToastFeatureBuilder(SettingsHelper.isSegmentationMode() && FeaturesUtil.SUPPORT_SEGMENTATION_MODE ? R.string.warning_lenses_cover : R.string.warning_lenses_cover_portrait);
                            toastFeatureBuilder.duration(3500);
                            notifier.notify(Notifier.TYPE.SHOW_TOAST, toastFeatureBuilder.build());
                            break;
                        case 2:
                            // Suppressed while the current scene is auto NV. This is the only
                            // toast here given style 4.
                            if (!SceneModeManager.getCurrentScene().isAutoNV()) {
                                Notifier tooDarkNotifier = Notifier.sNotifier;
                                ToastFeatureBuilder tooDarkBuilder = new ToastFeatureBuilder(R.string.warning_too_dark);
                                tooDarkBuilder.mToastStyle = 4;
                                tooDarkNotifier.notify(Notifier.TYPE.SHOW_TOAST, tooDarkBuilder.build());
                            }
                            break;
                        case 3:
                            Notifier tooFarNotifier = Notifier.sNotifier;
                            ToastFeatureBuilder tooFarBuilder = new ToastFeatureBuilder(R.string.warning_obj_too_far);
                            tooFarNotifier.notify(Notifier.TYPE.SHOW_TOAST, tooFarBuilder.build());
                            break;
                        case 4:
                            Notifier tooCloseNotifier = Notifier.sNotifier;
                            ToastFeatureBuilder tooCloseBuilder = new ToastFeatureBuilder(R.string.warning_obj_too_close);
                            tooCloseNotifier.notify(Notifier.TYPE.SHOW_TOAST, tooCloseBuilder.build());
                            break;
                        case 5:
                            Notifier badSceneNotifier = Notifier.sNotifier;
                            ToastFeatureBuilder badSceneBuilder = new ToastFeatureBuilder(R.string.warning_bad_scene);
                            badSceneNotifier.notify(Notifier.TYPE.SHOW_TOAST, badSceneBuilder.build());
                            break;
                        case 6:
                            Notifier unknownNotifier = Notifier.sNotifier;
                            ToastFeatureBuilder unknownBuilder = new ToastFeatureBuilder(R.string.warning_unknown);
                            unknownNotifier.notify(Notifier.TYPE.SHOW_TOAST, unknownBuilder.build());
                            break;
                        case 7:
                            Notifier noFaceNotifier = Notifier.sNotifier;
                            ToastFeatureBuilder noFaceBuilder = new ToastFeatureBuilder(R.string.warning_no_face_detected);
                            noFaceNotifier.notify(Notifier.TYPE.SHOW_TOAST, noFaceBuilder.build());
                            break;
                    }
                }
                synchronized (depthStatusMachine) {
                    Iterator<McfStateAdapter> depthStatusIterator = depthStatusMachine.mStateListeners.iterator();
                    // Listeners receive the full status object whether or not a toast was shown.
                    while (depthStatusIterator.hasNext()) {
                        depthStatusIterator.next().onRealTimeDepthStatus(mcfRtDepthStatus);
                    }
                }
                break;
            case 12:
                McfCallbackModelResults mcfCallbackModelResults = (McfCallbackModelResults) this.captured;
                // Model results also go to the MCF_ML machine, with the captured results passed to
                // each listener.
                McfMlStateMachine modelResultsMachine = (McfMlStateMachine) ((CreateCaptureSessionRunnableListener) argument).outer.mFsmContext.getSubStateMachine(SubStateMachineType.MCF_ML);
                synchronized (modelResultsMachine) {
                    Iterator<McfMlStateAdapter> modelResultsIterator = modelResultsMachine.mStateListeners.iterator();
                    while (modelResultsIterator.hasNext()) {
                        modelResultsIterator.next().onModelResults(mcfCallbackModelResults);
                    }
                }
                break;
            case 13:
                McfCallbackMotNVDetect mcfCallbackMotNVDetect = (McfCallbackMotNVDetect) this.captured;
                McfStateMachine nvDetectMachine = (McfStateMachine) ((CreateCaptureSessionRunnableListener) argument).outer.mFsmContext.getSubStateMachine(SubStateMachineType.MCF);
                synchronized (nvDetectMachine) {
                    Iterator<McfStateAdapter> nvDetectIterator = nvDetectMachine.mStateListeners.iterator();
                    while (nvDetectIterator.hasNext()) {
                        nvDetectIterator.next().onMotNVDetect(mcfCallbackMotNVDetect);
                    }
                }
                break;
            case 14:
                McfSceneProp mcfSceneProp = (McfSceneProp) this.captured;
                McfStateMachine scenePropMachine = (McfStateMachine) ((CreateCaptureSessionRunnableListener) argument).outer.mFsmContext.getSubStateMachine(SubStateMachineType.MCF);
                synchronized (scenePropMachine) {
                    // Each scene property key is applied through a SettingsManagerPropConsumer
                    // built with 2, the machine and the property set, while the machine's lock is
                    // held for the whole loop.
                    mcfSceneProp.getKeys().forEach(new SettingsManagerPropConsumer(2, scenePropMachine, mcfSceneProp));
                }
                break;
            case 15:
                McfCallbackMotDrsdv2 mcfCallbackMotDrsdv2 = (McfCallbackMotDrsdv2) this.captured;
                McfStateMachine motDrsdMachine = (McfStateMachine) ((CreateCaptureSessionRunnableListener) argument).outer.mFsmContext.getSubStateMachine(SubStateMachineType.MCF);
                synchronized (motDrsdMachine) {
                    Iterator<McfStateAdapter> motDrsdIterator = motDrsdMachine.mStateListeners.iterator();
                    while (motDrsdIterator.hasNext()) {
                        motDrsdIterator.next().onMotDRSDv2(mcfCallbackMotDrsdv2);
                    }
                }
                break;
            default:
                // Any classId outside 0 to 15 lands here and treats the captured object as
                // McfAuxiliaryData.
                McfAuxiliaryData mcfAuxiliaryData = (McfAuxiliaryData) this.captured;
                McfStateMachine auxDataMachine = (McfStateMachine) ((CreateCaptureSessionRunnableListener) argument).outer.mFsmContext.getSubStateMachine(SubStateMachineType.MCF);
                synchronized (auxDataMachine) {
                    // A post-capture frame is forwarded only when the current camera's metadata
                    // sets the QCFA earlier release shutter key and single session remosaic mode
                    // is on. A missing POSTCAPFRAME entry is skipped, and the frame's instance
                    // value seeds a new SequenceIdentifier.
                    if (SettingsHelper.isMetaDataTrue(SettingsManager.getCurrentCameraId(), CustomKeyHelper.QCFA_EARLIER_RELEASE_SHUTTER_EVENT_KEY) && SettingsHelper.isSingleSessionRemosaicMode()) {
                        McfAuxFrameData mcfAuxFrameData = mcfAuxiliaryData.get(McfAuxiliaryData.POSTCAPFRAME);
                        if (mcfAuxFrameData != null) {
                            auxDataMachine.onPostViewFrame(SequenceIdentifier.getNewInstance(mcfAuxFrameData.getInstance()), mcfAuxFrameData, null);
                        }
                    }
                    break;
                }
        }
    }
}
