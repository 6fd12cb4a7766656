/*
 * Starts, stops and loads MCF machine-learning models on the MCF_ML sub state machine so they
 * match the current camera settings and mode, once the AI content provider reports that all model
 * resources are loaded. stateChanged, on leaving the mode-switch state, caches the sub state
 * machine, records whether the use case is CAMERA_INIT, registers itself as the provider listener
 * and runs onAllModelsLoaded at once if loading already finished. It also registers one settings
 * listener for four keys, which re-runs just the gesture, scene or smile handler when its setting
 * changes. Mode teardown and app closing undo those registrations. The three handle methods return
 * early while the cached sub state machine is still null.
 */
package com.motorola.camera.mcfmanagers;

import android.content.Intent;
import android.util.ArraySet;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.FeaturesUtil;
import com.motorola.camera.Notifier;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.device.CameraService;
import com.motorola.camera.fsm.ChangeEvent;
import com.motorola.camera.fsm.camera.UseCase;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateChangeListener;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.states.CameraModeSwitch;
import com.motorola.camera.fsm.camera.states.StateHelper;
import com.motorola.camera.fsm.camera.subfsms.McfMlStateMachine;
import com.motorola.camera.mcf.Mcf;
import com.motorola.camera.mcf.McfCallbackModelResults;
import com.motorola.camera.mcf.McfParameters;
import com.motorola.camera.settings.Setting;
import com.motorola.camera.settings.SettingChangeListener;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.shared.Util;
import com.motorola.camera.shared.ai.model.ContentAiProviderHelper;
import com.motorola.camera.shared.ai.model.McfMlModel;
import com.motorola.camera.shared.ai.model.McfMlModelResourceFile;
import com.motorola.camera.ui.ModelUpdateDialogHelper;
import com.motorola.camera3.R;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class McfMlSettingManager extends StateChangeListener implements ContentAiProviderHelper.ContentAiProviderListener {
    /**
     * Set in stateChanged to whether the current use case is CAMERA_INIT; onAllModelsLoaded reads
     * it to stop the doc scan and slide scan models before starting them again.
     */
    public boolean mIsCameraInit;
    /**
     * Fixed at construction. When true, the model update dialogs are skipped, and it is passed on
     * to pick the MCF sensor name and the scene and smile detection config checks.
     */
    public boolean mIsCliDisplay;
    /**
     * Null until the first exit from the mode-switch state in stateChanged, which fetches it once
     * from the FSM context and reuses it afterwards.
     */
    public McfMlStateMachine mMcfMlStateMachine;
    /**
     * Holds the single results adapter that is added to and removed from the sub state machine on
     * mode init and teardown.
     */
    public final ShowMlResults mShowMlResults;
    /**
     * One listener shared by all four registered keys; it dispatches on the changed key's name, so
     * registering and unregistering must use this same instance.
     */
    public final SettingChangeListener mSettingsListener;

    /**
     * Returns the union of the camera-open, mode-init, mode-teardown and app-closing key groups.
     * The ArraySet drops keys that appear in more than one group, and the result is wrapped so
     * callers cannot change it.
     */
    @Override
    public final Collection<StateKey> getStatesToListenFor() {
        ArraySet arraySet = new ArraySet();
        arraySet.addAll(StateHelper.STATE_KEYS_CAMERA_OPEN);
        arraySet.addAll(StateHelper.STATE_KEYS_MODE_INIT);
        arraySet.addAll(StateHelper.STATE_KEYS_MODE_TEARDOWN);
        arraySet.addAll(StateHelper.STATE_KEYS_APP_CLOSING);
        return Collections.unmodifiableCollection(arraySet);
    }

    // Only the whole set matters here; see onAllModelsLoaded.
    @Override
    public final void onModelLoaded() {
    }

    /**
     * Reconciles every managed model with the settings in a fixed order: low light selfie preview,
     * CUD preview, gesture, scene, smile, eye contour, doc scan and slide scan are started or
     * stopped, then low light selfie, image stabilization and CUD are loaded. Nothing happens
     * unless MCF is started. The CUD part can return early, and because it comes last no other
     * model is skipped by that return.
     */
    @Override
    public final void onAllModelsLoaded() {
        if (!Mcf.isStarted(true)) {
            return;
        }
        // Snapshot of the init flag, used by the doc scan and slide scan branches below.
        boolean isCameraInit = this.mIsCameraInit;
        McfMlModel mcfMlModel = McfMlModel.LOW_LIGHT_SELFIE_PREVIEW;
        // When the preview setting is enabled for the current camera type and the feature has
        // resources, the model starts with the one file for LOW_LIGHT_SELFIE_PREVIEW_MODEL; when
        // the setting is off, the model is stopped. Enabled with no resources leaves the model as
        // it was.
        if (SettingsHelper.isAiLowLightSelfiePreviewEnabled(SettingsManager.getCurrentCameraType())) {
            Map<ContentAiProviderHelper.Model, McfMlModelResourceFile> modelResourceFiles = ContentAiProviderHelper.getModelResourceFiles(ContentAiProviderHelper.Feature.LOW_LIGHT_SELFIE_PREVIEW);
            if (!modelResourceFiles.isEmpty()) {
                this.mMcfMlStateMachine.startModel(mcfMlModel, new McfMlModelResourceFile[]{modelResourceFiles.get(ContentAiProviderHelper.Model.LOW_LIGHT_SELFIE_PREVIEW_MODEL)});
            }
        } else {
            this.mMcfMlStateMachine.stopModel(mcfMlModel);
        }
        McfMlModel cudPreviewMlModel = McfMlModel.CUD_PREVIEW;
        if (this.mMcfMlStateMachine == null) {
            Log.e("McfMlSettingManager", "mMcfMlStateMachine is null");
        } else if (SettingsHelper.isCudPreviewSupported(SettingsManager.getCurrentCameraType())) {
            // The full model is the default, and the aspect ratio narrows it. For example, a video
            // mode whose VIDEO_ASPECT_RATIO is STANDARD picks CUD_PREVIEW_STANDARD_MODEL, while
            // any ratio other than STANDARD or HD_WIDESCREEN keeps CUD_PREVIEW_FULL_MODEL.
            ContentAiProviderHelper.Model model = ContentAiProviderHelper.Model.CUD_PREVIEW_FULL_MODEL;
            SettingsManager.Key key = SettingsManager.ASPECT_RATIO;
            // Video modes keep their own aspect ratio setting, so the model must follow the ratio
            // of the active mode family.
            if (SettingsHelper.isAnyVideoMode()) {
                key = SettingsManager.VIDEO_ASPECT_RATIO;
            }
            PreviewSize.AspectRatio aspectRatio = (PreviewSize.AspectRatio) SettingsManager.get(key).mValue;
            if (aspectRatio == PreviewSize.AspectRatio.STANDARD) {
                model = ContentAiProviderHelper.Model.CUD_PREVIEW_STANDARD_MODEL;
            } else if (aspectRatio == PreviewSize.AspectRatio.HD_WIDESCREEN) {
                model = ContentAiProviderHelper.Model.CUD_PREVIEW_WIDESCREEN_MODEL;
            }
            // Resources are looked up through the chosen model's own feature, so each aspect ratio
            // variant can come from a different feature's file set. The file is then taken by that
            // model key.
            Map<ContentAiProviderHelper.Model, McfMlModelResourceFile> cudPreviewFiles = ContentAiProviderHelper.getModelResourceFiles(model.modelFeature);
            if (!cudPreviewFiles.isEmpty()) {
                this.mMcfMlStateMachine.startModel(cudPreviewMlModel, new McfMlModelResourceFile[]{cudPreviewFiles.get(model)});
            }
        } else {
            this.mMcfMlStateMachine.stopModel(cudPreviewMlModel);
        }
        handleGestureAutoCapture();
        handleSceneDetection();
        handleSmileDetection();
        // Eye contour has no setting check here; it starts whenever its feature has any resources.
        Map<ContentAiProviderHelper.Model, McfMlModelResourceFile> eyeContourFiles = ContentAiProviderHelper.getModelResourceFiles(ContentAiProviderHelper.Feature.EYE_CONTOUR);
        if (!eyeContourFiles.isEmpty()) {
            // Only the first entry of the map is passed. If the map has several entries, which one
            // that is depends on the map's iteration order.
            McfMlModelResourceFile[] mcfMlModelResourceFileArr = {eyeContourFiles.entrySet().iterator().next().getValue()};
            this.mMcfMlStateMachine.startModel(McfMlModel.EYE_CONTOUR, mcfMlModelResourceFileArr);
        }
        ContentAiProviderHelper.Feature feature = ContentAiProviderHelper.Feature.DOC_SCAN;
        McfMlModel docScanMlModel = McfMlModel.DOC_SCAN;
        if (SettingsHelper.isDocScanMode()) {
            // The update dialog check is skipped on the CLI display; the model still starts below.
            if (!this.mIsCliDisplay) {
                ModelUpdateDialogHelper.checkModelStateUpdate(feature, true, CameraApp.sInstance);
            }
            // During camera init the model is stopped first, so the startModel call below always
            // begins from a stopped model.
            if (isCameraInit) {
                this.mMcfMlStateMachine.stopModel(docScanMlModel);
            }
            Map<ContentAiProviderHelper.Model, McfMlModelResourceFile> docScanFiles = ContentAiProviderHelper.getModelResourceFiles(feature);
            // With no resources the error is logged and no start is issued; on camera init the
            // model then stays stopped.
            if (docScanFiles.isEmpty()) {
                Log.e("McfMlSettingManager", "DOC_SCAN does not have any resources");
            } else {
                ContentAiProviderHelper.Model docScanModel = ContentAiProviderHelper.Model.DOC_SCAN_MODEL;
                this.mMcfMlStateMachine.startModel(docScanMlModel, new McfMlModelResourceFile[]{docScanFiles.get(docScanModel)});
            }
        } else {
            this.mMcfMlStateMachine.stopModel(docScanMlModel);
        }
        ContentAiProviderHelper.Feature slideScanFeature = ContentAiProviderHelper.Feature.SLIDE_SCAN;
        McfMlModel slideScanMlModel = McfMlModel.SLIDE_SCAN;
        if (SettingsHelper.isSlideScanMode()) {
            if (!this.mIsCliDisplay) {
                ModelUpdateDialogHelper.checkModelStateUpdate(slideScanFeature, true, CameraApp.sInstance);
            }
            if (isCameraInit) {
                this.mMcfMlStateMachine.stopModel(slideScanMlModel);
            }
            // Merges the slide scan and slide auto capture resource maps. They are keyed by Model,
            // so both features' entries are kept unless they share a key.
            HashMap hashMap = new HashMap();
            hashMap.putAll(ContentAiProviderHelper.getModelResourceFiles(slideScanFeature));
            hashMap.putAll(ContentAiProviderHelper.getModelResourceFiles(ContentAiProviderHelper.Feature.SLIDE_AUTO_CAPTURE));
            if (hashMap.isEmpty()) {
                Log.e("McfMlSettingManager", "SLIDE_SCAN does not have any resources");
            } else {
                // The array has one slot per merged entry. Slot 0 is always filled from the
                // SLIDE_SCAN_MODEL key and slot 1 from SLIDE_AUTO_CAPTURE_MODEL when there is more
                // than one entry. For example, two entries give [scan file, auto capture file] and
                // one entry gives [scan lookup].
                int size = hashMap.size();
                McfMlModelResourceFile[] slideScanFiles = new McfMlModelResourceFile[size];
                ContentAiProviderHelper.Model slideScanModel = ContentAiProviderHelper.Model.SLIDE_SCAN_MODEL;
                slideScanFiles[0] = (McfMlModelResourceFile) hashMap.get(slideScanModel);
                if (size > 1) {
                    ContentAiProviderHelper.Model slideAutoCaptureModel = ContentAiProviderHelper.Model.SLIDE_AUTO_CAPTURE_MODEL;
                    slideScanFiles[1] = (McfMlModelResourceFile) hashMap.get(slideAutoCaptureModel);
                }
                this.mMcfMlStateMachine.startModel(slideScanMlModel, slideScanFiles);
            }
        } else {
            this.mMcfMlStateMachine.stopModel(slideScanMlModel);
        }
        if (this.mMcfMlStateMachine == null) {
            Log.e("McfMlSettingManager", "mMcfMlStateMachine is null");
        } else if (SettingsHelper.isMotAiLowLightSelfieSupported(SettingsManager.getCurrentCameraType()) && SettingsHelper.isPhotoMode() && SettingsHelper.isAiLowLightSelfieEnabled()) {
            boolean lowLightUpdateRequired = false;
            // The update check runs only off the CLI display and outside Util.isPrcBuild(); a true
            // result skips loading entirely.
            if (!this.mIsCliDisplay && !Util.isPrcBuild()) {
                lowLightUpdateRequired = ModelUpdateDialogHelper.checkModelStateUpdateForAiLowLightSelfie(CameraApp.sInstance, true);
            }
            if (lowLightUpdateRequired) {
                Log.e("McfMlSettingManager", "Content Update required, skipping Low Light AI Model loading");
            } else {
                ContentAiProviderHelper.Feature lowLightSelfieFeature = ContentAiProviderHelper.Feature.LOW_LIGHT_SELFIE;
                ContentAiProviderHelper.Model lowLightSelfieModel = ContentAiProviderHelper.Model.LOW_LIGHT_SELFIE_MODEL;
                Map<ContentAiProviderHelper.Model, McfMlModelResourceFile> lowLightSelfieFiles = ContentAiProviderHelper.getModelResourceFiles(lowLightSelfieFeature);
                if (!lowLightSelfieFiles.isEmpty()) {
                    this.mMcfMlStateMachine.loadModel(McfMlModel.LOW_LIGHT_SELFIE, new McfMlModelResourceFile[]{lowLightSelfieFiles.get(lowLightSelfieModel)});
                } else {
                    Log.e("McfMlSettingManager", "Could not retrieve Mot Low Light Selfie Ml Model");
                }
            }
        }
        ContentAiProviderHelper.Feature stabilizationFeature = ContentAiProviderHelper.Feature.IMAGE_STABILIZATION;
        if (this.mMcfMlStateMachine == null) {
            Log.e("McfMlSettingManager", "mMcfMlStateMachine is null");
        } else if (SettingsHelper.isAiImageStabilizationSupported(SettingsManager.getCurrentCameraType()) && SettingsHelper.isPhotoMode() && ((Boolean) SettingsManager.get(SettingsManager.MCF_AI_IMAGE_STABILIZATION_CAPTURE).mValue).booleanValue()) {
            if (!this.mIsCliDisplay) {
                ModelUpdateDialogHelper.checkModelStateUpdate(stabilizationFeature, true, CameraApp.sInstance);
            }
            ContentAiProviderHelper.Model stabilizationModel = ContentAiProviderHelper.Model.IMAGE_STABILIZATION_4PATCH_MODEL;
            Map<ContentAiProviderHelper.Model, McfMlModelResourceFile> stabilizationFiles = ContentAiProviderHelper.getModelResourceFiles(stabilizationFeature);
            // Tests for the 4-patch key itself rather than for an empty map, so other
            // stabilization entries alone do not trigger a load.
            if (stabilizationFiles.containsKey(stabilizationModel)) {
                this.mMcfMlStateMachine.loadModel(McfMlModel.IMAGE_STABILIZATION, new McfMlModelResourceFile[]{stabilizationFiles.get(stabilizationModel)});
            } else {
                Log.e("McfMlSettingManager", "Could not retrieve Mot Image Stabilization Ml Model");
            }
        }
        ContentAiProviderHelper.Feature cudFeature = ContentAiProviderHelper.Feature.CUD;
        McfMlModel cudMlModel = McfMlModel.CUD;
        if (this.mMcfMlStateMachine == null) {
            Log.e("McfMlSettingManager", "mMcfMlStateMachine is null");
        } else if (SettingsHelper.isCudSupported(SettingsManager.getCurrentCameraType())) {
            boolean cudUpdateRequired = false;
            if (!this.mIsCliDisplay && !Util.isPrcBuild()) {
                CameraApp cameraApp = CameraApp.sInstance;
                int modelState = ContentAiProviderHelper.getModelState(cudFeature).ordinal() + 1;
                boolean isCudSupported = SettingsHelper.isCudSupported(SettingsManager.getCurrentCameraType());
                Intent createGooglePlayStoreIntent = ContentAiProviderHelper.createGooglePlayStoreIntent();
                // The popup logic runs only when CUD is supported and isNotSupportedIntent reports
                // that the store intent is usable; otherwise cudUpdateRequired stays false and
                // loading goes ahead.
                if (!Util.isPrcBuild() && isCudSupported && !ModelUpdateDialogHelper.isNotSupportedIntent(cameraApp, createGooglePlayStoreIntent)) {
                    ModelUpdateDialogHelper.UpdateModelAlertPopupData updateModelAlertPopupData = new ModelUpdateDialogHelper.UpdateModelAlertPopupData();
                    updateModelAlertPopupData.feature = cudFeature;
                    updateModelAlertPopupData.title = R.string.dialog_app_update_title_smile_capture;
                    updateModelAlertPopupData.message = R.string.dialog_optional_model_cud_capture;
                    // ordinal of the model state
                    int stateOrdinal = modelState - 1;
                    // Ordinal 0 re-arms the dialog flag. Ordinal 3 changes nothing and lets
                    // loading proceed. Ordinal 4 marks an update as required and may show the
                    // popup. Any other ordinal is only logged, and loading still proceeds.
                    if (stateOrdinal != 0) {
                        if (stateOrdinal != 3) {
                            if (stateOrdinal != 4) {
                                Log.e("ModelUpdateDialogHelper", "Error - modelState: " + ContentAiProviderHelper.State.values()[modelState - 1] + " in checkModelStateUpdateForCud was not associated to any of the available switch cases.");
                            } else {
                                // The flag is cleared before the popup is posted, so later passes
                                // with ordinal 4 do not post it again until an ordinal 0 pass sets
                                // the flag back to TRUE.
                                if (((Boolean) SettingsManager.get(SettingsManager.MOT_CUD_MODEL_DISPLAY_DIALOG).mValue).booleanValue()) {
                                    SettingsManager.set(SettingsManager.MOT_CUD_MODEL_DISPLAY_DIALOG, Boolean.FALSE);
                                    // Declining does nothing beyond closing the popup. Accepting
                                    // launches the store intent built above, with
                                    // FLAG_ACTIVITY_NEW_TASK set, from the CameraApp.sInstance
                                    // context.
                                    updateModelAlertPopupData.positiveCallback = popup -> {
                                        createGooglePlayStoreIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        cameraApp.startActivity(createGooglePlayStoreIntent);
                                    };
                                    updateModelAlertPopupData.positiveButtonText = R.string.dialog_update;
                                    updateModelAlertPopupData.negativeCallback = popup -> { };
                                    updateModelAlertPopupData.negativeButtonText = R.string.dialog_not_now;
                                    Notifier.sNotifier.notify(Notifier.TYPE.SYSTEM_POPUP, updateModelAlertPopupData);
                                }
                                cudUpdateRequired = true;
                            }
                        }
                    } else {
                        SettingsManager.set(SettingsManager.MOT_CUD_MODEL_DISPLAY_DIALOG, Boolean.TRUE);
                    }
                }
            }
            if (cudUpdateRequired) {
                Log.e("McfMlSettingManager", "Content Update required, skipping CUD loading");
                synchronized (this.mMcfMlStateMachine) {
                    McfParameters mcfParameters = new McfParameters();
                    mcfParameters.setModelAlgorithmMode();
                    CameraService.mcfSetEvents(mcfParameters);
                }
                return;
            }
            ContentAiProviderHelper.Model cudModel = ContentAiProviderHelper.Model.CUD;
            Map<ContentAiProviderHelper.Model, McfMlModelResourceFile> cudFiles = ContentAiProviderHelper.getModelResourceFiles(cudFeature);
            // On success the method returns here, so the fallback event below is sent only when
            // the CUD feature has no resources.
            if (!cudFiles.isEmpty()) {
                this.mMcfMlStateMachine.loadModel(cudMlModel, new McfMlModelResourceFile[]{cudFiles.get(cudModel)});
                return;
            }
            Log.e("McfMlSettingManager", "Could not retrieve Mot CUD Ml Model");
            synchronized (this.mMcfMlStateMachine) {
                McfParameters mcfParameters = new McfParameters();
                mcfParameters.setModelAlgorithmMode();
                CameraService.mcfSetEvents(mcfParameters);
            }
        }
    }

    /**
     * Handles three transitions in priority order: leaving the mode-switch state sets up models
     * and listeners, while entering mode teardown or app closing removes them. Any other state
     * change is ignored.
     */
    @Override
    public final void stateChanged(ChangeEvent changeEvent) {
        if (changeEvent.isExiting(CameraModeSwitch.MODE_KEY)) {
            // The sub state machine is fetched only the first time; later exits reuse the cached
            // instance.
            if (this.mMcfMlStateMachine == null) {
                this.mMcfMlStateMachine = (McfMlStateMachine) changeEvent.getContext().getSubStateMachine(FsmContext.SubStateMachineType.MCF_ML);
            }
            // A null use case or a mode without MCF support returns before anything is registered,
            // so no settings listener or results adapter is added for that mode.
            if (CameraModeSwitch.getUseCase(changeEvent.getContext()) == null) {
                Log.e("McfMlSettingManager", "getUseCase returned null");
                return;
            }
            if (!SettingsHelper.isMcfSupportedByCurrentMode()) {
                Log.d("McfMlSettingManager", "Mcf not supported by current mode:" + SettingsHelper.getCurrentMode());
                return;
            }
            // AI model handling runs only when FeaturesUtil.SUPPORT_AI is set. The settings
            // listeners below are registered either way.
            if (FeaturesUtil.SUPPORT_AI) {
                this.mIsCameraInit = CameraModeSwitch.isUseCase(changeEvent.getContext(), UseCase.CAMERA_INIT);
                // Held through a WeakReference, so the helper's reference does not keep this
                // manager reachable. The helper reaches back into onAllModelsLoaded through it.
                ContentAiProviderHelper.listener = new WeakReference(this);
                // If loading already finished before this listener was set, no later callback is
                // expected, so the reconciliation runs here.
                if (ContentAiProviderHelper.allModelsLoaded) {
                    onAllModelsLoaded();
                }
            }
            // Four keys are registered. The listener also reacts to AI_SCENE_DETECTION, but that
            // key is not registered here, so its branch runs only if the key reaches this listener
            // by another route.
            SettingsManager.registerChangeListener(SettingsManager.MCF_AUTO_CAPTURE_GESTURE, this.mSettingsListener);
            SettingsManager.registerChangeListener(SettingsManager.MCF_ML_MODEL_SCENE_DETECTION, this.mSettingsListener);
            SettingsManager.registerChangeListener(SettingsManager.MCF_AISD, this.mSettingsListener);
            SettingsManager.registerChangeListener(SettingsManager.MCF_AUTO_CAPTURE_SMILE, this.mSettingsListener);
            this.mShowMlResults.registerMcfMlStateListeners(true, changeEvent.getContext());
        } else if (changeEvent.isEntering(CameraModeSwitch.MODE_TEARDOWN_KEY)) {
            // Teardown and app closing run the same cleanup: the settings listener and the results
            // adapter are both removed.
            unregisterSettingsManager();
            this.mShowMlResults.registerMcfMlStateListeners(false, changeEvent.getContext());
        } else if (changeEvent.isEntering(StateHelper.STATE_KEYS_APP_CLOSING)) {
            unregisterSettingsManager();
            this.mShowMlResults.registerMcfMlStateListeners(false, changeEvent.getContext());
        }
    }

    /**
     * Mirrors the four registrations in stateChanged and must use the same listener instance for
     * the removals to match.
     */
    public final void unregisterSettingsManager() {
        SettingsManager.unregisterChangeListener(SettingsManager.MCF_AUTO_CAPTURE_GESTURE, this.mSettingsListener);
        SettingsManager.unregisterChangeListener(SettingsManager.MCF_ML_MODEL_SCENE_DETECTION, this.mSettingsListener);
        SettingsManager.unregisterChangeListener(SettingsManager.MCF_AISD, this.mSettingsListener);
        SettingsManager.unregisterChangeListener(SettingsManager.MCF_AUTO_CAPTURE_SMILE, this.mSettingsListener);
    }

    /**
     * Wraps one state adapter whose callbacks are empty. Registering adds that instance to the sub
     * state machine and unregistering removes the same instance.
     */
    public static final class ShowMlResults {
        public McfMlStateMachine.McfMlStateAdapter mMcfMlStateAdapter = new McfMlStateMachine.McfMlStateAdapter() {
            @Override
            public final void onModelStarted() {
            }

            @Override
            public final synchronized void onModelResults(McfCallbackModelResults mcfCallbackModelResults) {
            }
        };

        public final void registerMcfMlStateListeners(boolean register, FsmContext fsmContext) {
            // Looks up the sub state machine from the given context on each call instead of using
            // the manager's cached field.
            McfMlStateMachine mcfMlStateMachine = (McfMlStateMachine) fsmContext.getSubStateMachine(FsmContext.SubStateMachineType.MCF_ML);
            if (register) {
                mcfMlStateMachine.addStateListener(this.mMcfMlStateAdapter);
            } else {
                mcfMlStateMachine.removeStateListener(this.mMcfMlStateAdapter);
            }
        }
    }

    /**
     * Only the CLI flag varies per instance. The sub state machine stays null until stateChanged
     * runs.
     */
    public McfMlSettingManager(boolean isCliDisplay) {
        this.mIsCliDisplay = isCliDisplay;
        this.mShowMlResults = new ShowMlResults();
        this.mIsCameraInit = false;
        // Routes each changed key by comparing its name to a setting's mName: the gesture key goes
        // to the gesture handler, the three scene keys to scene detection and the smile key to
        // smile detection. Any other key is ignored.
        this.mSettingsListener = new SettingChangeListener() {
            @Override
            public final void onChange(Setting setting) {
                McfMlSettingManager mcfMlSettingManager = McfMlSettingManager.this;
                if (SettingsManager.MCF_AUTO_CAPTURE_GESTURE.mName.equals(setting.mKey)) {
                    mcfMlSettingManager.handleGestureAutoCapture();
                } else if (!SettingsManager.MCF_AISD.mName.equals(setting.mKey) && !SettingsManager.MCF_ML_MODEL_SCENE_DETECTION.mName.equals(setting.mKey) && !SettingsManager.AI_SCENE_DETECTION.mName.equals(setting.mKey)) {
                    if (SettingsManager.MCF_AUTO_CAPTURE_SMILE.mName.equals(setting.mKey)) {
                        mcfMlSettingManager.handleSmileDetection();
                    }
                } else {
                    mcfMlSettingManager.handleSceneDetection();
                }
            }
        };
    }

    /**
     * Starts or stops the GESTURE_MV1 model. If MCF is not initialized, or the current sensor
     * reports no GESTURE_MV1 capability, only an error is logged and the model is neither started
     * nor stopped.
     */
    public final void handleGestureAutoCapture() {
        McfMlModel mcfMlModel = McfMlModel.GESTURE_MV1;
        if (this.mMcfMlStateMachine == null) {
            Log.e("McfMlSettingManager", "mMcfMlStateMachine is null");
            return;
        }
        boolean isCliDisplay = this.mIsCliDisplay;
        if ((!Mcf.isInitialized() || Mcf.getCapabilities(SettingsManager.getCurrentMcfSensorName(isCliDisplay), Mcf.AVAILABLE_ML_MODEL_GESTURE_MV1) == null) ? false : true) {
            // A setting value of 1 or 2 starts the model; any other value stops it.
            int gestureMode = ((Integer) SettingsManager.get(SettingsManager.MCF_AUTO_CAPTURE_GESTURE).mValue).intValue();
            if (gestureMode == 1 || gestureMode == 2) {
                ContentAiProviderHelper.Feature feature = ContentAiProviderHelper.Feature.GESTURE_AUTO_CAPTURE;
                Map<ContentAiProviderHelper.Model, McfMlModelResourceFile> modelResourceFiles = ContentAiProviderHelper.getModelResourceFiles(feature);
                if (modelResourceFiles.isEmpty()) {
                    Log.e("McfMlSettingManager", "GESTURE_AUTO_CAPTURE does not have any resources");
                    return;
                }
                // Passes the first resource entry only, taken in the map's iteration order.
                McfMlModelResourceFile[] mcfMlModelResourceFileArr = {modelResourceFiles.entrySet().iterator().next().getValue()};
                // The update dialog check is skipped on the CLI display and for Util.isPrcBuild();
                // the model still starts either way.
                if (!this.mIsCliDisplay) {
                    if (!Util.isPrcBuild()) {
                        ModelUpdateDialogHelper.checkModelStateUpdate(feature, true, CameraApp.sInstance);
                    }
                }
                this.mMcfMlStateMachine.startModel(mcfMlModel, mcfMlModelResourceFileArr);
                return;
            }
            this.mMcfMlStateMachine.stopModel(mcfMlModel);
            return;
        }
        Log.e("McfMlSettingManager", "Mcf is not GestureMV1 capable");
    }

    /**
     * Starts or stops the SCENE_DETECTION model from the settings.
     */
    public final void handleSceneDetection() {
        ContentAiProviderHelper.Feature feature = ContentAiProviderHelper.Feature.SCENE_DETECTION;
        McfMlModel mcfMlModel = McfMlModel.SCENE_DETECTION;
        if (this.mMcfMlStateMachine == null) {
            Log.e("McfMlSettingManager", "mMcfMlStateMachine is null");
            return;
        }
        // When the scene detection setting is false or a scan mode is active, the method returns
        // without stopping the model, so whatever state it was in is kept.
        boolean sceneDetectionOn = ((Boolean) SettingsManager.get(SettingsManager.MCF_ML_MODEL_SCENE_DETECTION).mValue).booleanValue() && !SettingsHelper.isScanMode();
        if (!sceneDetectionOn) {
            return;
        }
        // Both MCF_AISD and the mode-level scene detection check must hold to start the model;
        // otherwise it is stopped at the end.
        if (((Boolean) SettingsManager.get(SettingsManager.MCF_AISD).mValue).booleanValue() && SettingsHelper.isSceneDetectionEnabled(this.mIsCliDisplay)) {
            if (!this.mIsCliDisplay && ((Boolean) SettingsManager.get(SettingsManager.MCF_ML_MODEL_SCENE_DETECTION).mValue).booleanValue() && !Util.isPrcBuild()) {
                ModelUpdateDialogHelper.checkModelStateUpdate(feature, true, CameraApp.sInstance);
            }
            // Empty resources only log and return; the model is not stopped in that case.
            Map<ContentAiProviderHelper.Model, McfMlModelResourceFile> modelResourceFiles = ContentAiProviderHelper.getModelResourceFiles(feature);
            if (modelResourceFiles.isEmpty()) {
                Log.e("McfMlSettingManager", "SCENE_DETECTION does not have any resources");
                return;
            } else {
                this.mMcfMlStateMachine.startModel(mcfMlModel, new McfMlModelResourceFile[]{modelResourceFiles.entrySet().iterator().next().getValue()});
                return;
            }
        }
        this.mMcfMlStateMachine.stopModel(mcfMlModel);
    }

    /**
     * Starts or stops the SMILE_DETECTION model; which feature supplies its file depends on DSP
     * support and on the model update state.
     */
    public final void handleSmileDetection() {
        McfMlModel mcfMlModel = McfMlModel.SMILE_DETECTION;
        if (this.mMcfMlStateMachine == null) {
            Log.e("McfMlSettingManager", "mMcfMlStateMachine is null");
            return;
        }
        boolean smileCaptureOn = false;
        // Any nonzero setting value counts as on.
        if (((Integer) SettingsManager.get(SettingsManager.MCF_AUTO_CAPTURE_SMILE).mValue).intValue() != 0) {
            smileCaptureOn = true;
        }
        boolean enabledOnMcfConfig = SettingsHelper.isMlModelSmileDetectionEnabledOnMcfConfig(this.mIsCliDisplay);
        if (smileCaptureOn && enabledOnMcfConfig) {
            boolean isSmileCaptureDspEnabledOnMcfModelAlgo = false;
            // The DSP capability picks the quantized feature only when MCF is initialized and the
            // first capability value is 1. For example, {1} gives SMILE_DETECTION_QUANT, while
            // {0}, an empty array or a null result gives SMILE_DETECTION.
            if (Mcf.isInitialized()) {
                int[] capabilities = Mcf.getCapabilities(SettingsManager.getCurrentMcfSensorName(this.mIsCliDisplay), Mcf.ML_MODEL_SMILE_DETECTION_DSP);
                if (capabilities != null && capabilities.length >= 1) {
                    isSmileCaptureDspEnabledOnMcfModelAlgo = capabilities[0] == 1;
                } else {
                    Log.e("SettingsHelper", "Smile DSP modes is null or empty");
                }
            }
            ContentAiProviderHelper.Feature feature = ContentAiProviderHelper.Feature.SMILE_DETECTION;
            if (isSmileCaptureDspEnabledOnMcfModelAlgo) {
                feature = ContentAiProviderHelper.Feature.SMILE_DETECTION_QUANT;
            }
            boolean smileUpdateRequired = false;
            if (!this.mIsCliDisplay && !Util.isPrcBuild()) {
                int modelState = ContentAiProviderHelper.getModelState(feature).ordinal() + 1;
                ModelUpdateDialogHelper.UpdateModelAlertPopupData updateModelAlertPopupData = new ModelUpdateDialogHelper.UpdateModelAlertPopupData();
                updateModelAlertPopupData.feature = feature;
                updateModelAlertPopupData.title = R.string.dialog_app_update_title_smile_capture;
                // ordinal of the model state
                int ordinal = modelState - 1;
                // Ordinal 0 or 3 sets the dialog flag back to TRUE and lets loading go ahead.
                // Ordinal 4 marks an update as required and shows the popup once per re-arm. Any
                // other ordinal is logged and loading still goes ahead.
                if (ordinal == 0 || ordinal == 3) {
                    SettingsManager.set(SettingsManager.MOT_SMILE_DETECT_MODEL_DISPLAY_DIALOG, Boolean.TRUE);
                } else if (ordinal == 4) {
                    updateModelAlertPopupData.message = R.string.dialog_optional_model_update_smile_capture;
                    if (((Boolean) SettingsManager.get(SettingsManager.MOT_SMILE_DETECT_MODEL_DISPLAY_DIALOG).mValue).booleanValue()) {
                        // The flag is cleared before posting, so later calls with ordinal 4 stay
                        // silent until an ordinal 0 or 3 pass sets it back to TRUE.
                        SettingsManager.set(SettingsManager.MOT_SMILE_DETECT_MODEL_DISPLAY_DIALOG, Boolean.FALSE);
                        updateModelAlertPopupData.positiveCallback = popup -> {
                            Intent playStoreIntent = ContentAiProviderHelper.createGooglePlayStoreIntent();
                            playStoreIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            CameraApp.sInstance.startActivity(playStoreIntent);
                        };
                        updateModelAlertPopupData.positiveButtonText = R.string.dialog_update;
                        updateModelAlertPopupData.negativeCallback = popup -> { };
                        updateModelAlertPopupData.negativeButtonText = R.string.dialog_not_now;
                        Notifier.sNotifier.notify(Notifier.TYPE.SYSTEM_POPUP, updateModelAlertPopupData);
                    }
                    smileUpdateRequired = true;
                } else {
                    Log.e("ModelUpdateDialogHelper", "Error - modelState: " + ContentAiProviderHelper.State.values()[modelState - 1] + " in checkModelStateUpdateForMotSmileDetect was not associated to any of the available switch cases.");
                }
            }
            // When an update is required, or no resources exist, the model is neither started nor
            // stopped here.
            if (!smileUpdateRequired) {
                Map<ContentAiProviderHelper.Model, McfMlModelResourceFile> modelResourceFiles = ContentAiProviderHelper.getModelResourceFiles(feature);
                if (!modelResourceFiles.isEmpty()) {
                    this.mMcfMlStateMachine.startModel(mcfMlModel, new McfMlModelResourceFile[]{modelResourceFiles.entrySet().iterator().next().getValue()});
                }
            }
            return;
        }
        // Reached when the smile setting is 0 or the MCF config disables smile detection.
        this.mMcfMlStateMachine.stopModel(mcfMlModel);
    }
}
