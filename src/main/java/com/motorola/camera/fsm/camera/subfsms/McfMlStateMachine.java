package com.motorola.camera.fsm.camera.subfsms;

import android.hardware.camera2.CaptureResult;
import android.util.Log;

import com.motorola.camera.device.CameraService;
import com.motorola.camera.mcf.Mcf;
import com.motorola.camera.mcf.McfParameters;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.shared.ai.model.McfMlModel;
import com.motorola.camera.shared.ai.model.McfMlModelResourceFile;

import java.util.EnumMap;
import com.motorola.camera.mcf.McfCallbackModelResults;

/**
 * ML Models state class.
 */
public final class McfMlStateMachine extends SubStateMachine {
    /**
     * Missing entries count as not started.
     */
    public final EnumMap<McfMlModel, Boolean> mModelStartedMap = new EnumMap<>(McfMlModel.class);

    @Override
    public final synchronized void resetState() {
        stopAllModels();
        mModelStartedMap.clear();
    }

    @Override
    public final void onCaptureProgressed(CaptureResult result, String cameraId) {
        // No per-frame processing needed.
    }

    @Override
    public final void onCaptureCompleted(CaptureResult result, String cameraId) {
        // No per-frame processing needed.
    }

    /**
     * Convenience methods to load and start the given ML model
     *
     * @param mcfMlModel model to start
     * @param files resource files of the model
     */
    public final synchronized void startModel(McfMlModel mcfMlModel, McfMlModelResourceFile[] files) {
        // Bypass model load if already started
        Boolean isStarted = mModelStartedMap.getOrDefault(mcfMlModel, false);
        // Prevents loading and starting the same model twice.
        if (isStarted) {
            return;
        }

        // The model must be loaded before the ON configuration is sent.
        loadModel(mcfMlModel, files);

        // Start model
        McfParameters startRequest = new McfParameters();
        startRequest.configureModels(new McfParameters.ModelConfig[] {
                new McfParameters.ModelConfig(mcfMlModel, McfParameters.Modes.ON) });
        CameraService.mcfSetEvents(startRequest);
        // Marked started only after both requests were issued.
        mModelStartedMap.put(mcfMlModel, true);
    }

    /**
     * Load the given ML model with its resource files
     *
     * @param mcfMlModel model to load
     * @param resourceFiles resource files of the model
     */
    public final synchronized void loadModel(McfMlModel mcfMlModel, McfMlModelResourceFile[] resourceFiles) {
        McfParameters request = new McfParameters();

        // Load only; the model is not started and the started map is not updated.
        request.loadModels(new McfParameters.ModelLoadConfig[]{new McfParameters.ModelLoadConfig(mcfMlModel, resourceFiles)});
        CameraService.mcfSetEvents(request);
    }

    /**
     * Convenience methods to stop all loaded ML models
     */
    public final synchronized void stopAllModels() {
        // When MCF is unavailable or not started, nothing is stopped and the started flags stay as
        // they were.
        if (!SettingsHelper.isMcfSupportedByCurrentMode()) {
            Log.e(McfMlStateMachine.class.getSimpleName(), "mcf not supported "
                    + "by current mode:" + SettingsHelper.getCurrentMode());
            return;
        }

        if (!Mcf.isStarted()) {
            Log.w(McfMlStateMachine.class.getSimpleName(), "mcf not started");
            return;
        }

        // Only models in this list are stopped; stopModel skips any that were not started.
        stopModel(McfMlModel.GESTURE_MV1);
        stopModel(McfMlModel.SCENE_DETECTION);
        stopModel(McfMlModel.SMILE_DETECTION);
        stopModel(McfMlModel.EYE_CONTOUR);
        stopModel(McfMlModel.DOC_SCAN);
        stopModel(McfMlModel.LOW_LIGHT_SELFIE_PREVIEW);
        stopModel(McfMlModel.SLIDE_SCAN);
        stopModel(McfMlModel.SLIDE_AUTO_CAPTURE);
        stopModel(McfMlModel.CUD_PREVIEW);
    }

    /**
     * Convenience methods to stop the given ML model
     *
     * @param mcfMlModel model to stop
     */
    public final synchronized void stopModel(McfMlModel mcfMlModel) {
        // bypass stop if already stopped
        if (!mModelStartedMap.getOrDefault(mcfMlModel, false)) {
            return;
        }

        // Stop model
        McfParameters startRequest = new McfParameters();
        // The OFF request is sent before the unload so the model is not unloaded while running.
        startRequest.configureModels(new McfParameters.ModelConfig[] {
                new McfParameters.ModelConfig(mcfMlModel, McfParameters.Modes.OFF) });
        CameraService.mcfSetEvents(startRequest);

        // Unload model
        McfParameters unloadRequest = new McfParameters();
        unloadRequest.unloadModel(new McfMlModel[] {mcfMlModel});
        CameraService.mcfSetEvents(unloadRequest);

        // Cleared after the unload, so a later startModel reloads the model.
        mModelStartedMap.put(mcfMlModel, false);
    }

public static abstract class McfMlStateAdapter {
    /**
     * Called with the results produced by a running model.
     */
    public abstract void onModelResults(McfCallbackModelResults result);

    public void onModelStarted() {
        // To be overridden by state listeners
    }
}
}
