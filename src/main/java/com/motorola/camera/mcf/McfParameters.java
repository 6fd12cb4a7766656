package com.motorola.camera.mcf;

import android.hardware.camera2.CaptureResult;

import com.motorola.camera.shared.ai.model.McfMlModel;
import com.motorola.camera.shared.ai.model.McfMlModelResourceFile;

/**
 * A batch of events for MCF (Mcf.setEvents / CameraService.mcfSetEvents). Each event is one JSON
 * object {"Name":value} appended to mJsonString, comma separated; mIsEmpty tells whether a comma
 * is needed before the next one. Callers may append hand-built objects the same way.
 */
public final class McfParameters {

    /** The events, comma separated, without the enclosing brackets */
    public final StringBuilder mJsonString = new StringBuilder();

    /** True until the first event is appended */
    public boolean mIsEmpty = true;

    /**
     * Tri-state switch of an MCF feature, sent by its JSON name.
     */
    public enum Modes {
        ON,
        OFF,
        AUTO;

        /**
         * Keeps the first letter of the name and lowercases the rest: ON becomes "On".
         */
        public String getJsonValue() {
            return name().charAt(0) + name().substring(1).toLowerCase(java.util.Locale.ENGLISH);
        }
    }

    /**
     * The 3A values of the latest capture result of a camera, sent with each DoSnapshot. A value
     * the result does not carry stays null and is left out of the JSON.
     */
    public static final class Mcf3aParams {
        public Long mExposureTime;
        public Integer mSensitivity;
        public Integer mBoost;
        public Float mIso100Gain;
        public Float mLensFocusDistance;

        public Mcf3aParams() {
        }

        public Mcf3aParams(CaptureResult result) {
            mExposureTime = result.get(CaptureResult.SENSOR_EXPOSURE_TIME);
            mSensitivity = result.get(CaptureResult.SENSOR_SENSITIVITY);
            mBoost = result.get(CaptureResult.CONTROL_POST_RAW_SENSITIVITY_BOOST);
            mLensFocusDistance = result.get(CaptureResult.LENS_FOCUS_DISTANCE);
            // The vendor key is missing on devices that don't publish it.
            if (McfCustomKeyHelper.ISO100_GAIN_KEY != null) {
                try {
                    mIso100Gain = result.get(McfCustomKeyHelper.ISO100_GAIN_KEY);
                } catch (IllegalArgumentException e) {
                    mIso100Gain = null;
                }
            }
        }
    }

    /**
     * Run state requested for one ML model.
     */
    public static final class ModelConfig {
        public final McfMlModel mModel;
        public final Modes mMode;

        public ModelConfig(McfMlModel model, Modes mode) {
            mModel = model;
            mMode = mode;
        }
    }

    /**
     * One ML model and the resource files it is loaded from.
     */
    public static final class ModelLoadConfig {
        public final McfMlModel mModel;
        public final McfMlModelResourceFile[] mResourceFiles;

        public ModelLoadConfig(McfMlModel model, McfMlModelResourceFile[] resourceFiles) {
            mModel = model;
            mResourceFiles = resourceFiles;
        }
    }

    /**
     * Appends {"key":rawValue}; rawValue is written as it is (a number, a quoted string or an
     * object).
     */
    private void addRawJsonObject(String key, String rawValue) {
        if (!mIsEmpty) {
            mJsonString.append(',');
        }
        mIsEmpty = false;
        mJsonString.append("{\"");
        mJsonString.append(key);
        mJsonString.append("\":");
        mJsonString.append(rawValue);
        mJsonString.append("}");
    }

    /** Appends {"key":"value"} */
    public void addJsonObject(String key, String value) {
        addRawJsonObject(key, "\"" + value + "\"");
    }

    /** Appends {"key":value} for a number */
    public void addJsonObject(long value, String key) {
        addRawJsonObject(key, String.valueOf(value));
    }

    /** Appends {"key":{"mode":"On"}} */
    private void addModeObject(String key, Modes mode) {
        addRawJsonObject(key, "{\"mode\":\"" + mode.getJsonValue() + "\"}");
    }

    public void setSceneMode(String sceneMode) {
        addJsonObject("SceneMode", sceneMode);
    }

    public void setOrientation(int orientation) {
        addJsonObject(orientation, "Orientation");
    }

    /**
     * Super night from the auto night vision pill: the mode is sent as a number.
     */
    public void setSuperNightMode(int mode, boolean autoNightVision, boolean autoHdr) {
        addRawJsonObject("SuperNightParams", "{\"mode\":" + mode
                + ",\"autoNightVision\":" + autoNightVision
                + ",\"autoHdr\":" + autoHdr + "}");
    }

    public void setSuperNightMode(Modes mode, boolean isInSceneMode, boolean autoHdr,
            Modes nightVisionMode) {
        addRawJsonObject("SuperNightParams", "{\"mode\":\"" + mode.getJsonValue() + "\""
                + ",\"inSceneMode\":" + isInSceneMode
                + ",\"autoHdr\":" + autoHdr
                + ",\"nightVisionMode\":\"" + nightVisionMode.getJsonValue() + "\"}");
    }

    public void setMlSlideScanDetectionMode(Modes mode) {
        addJsonObject("setMlSlideScanDetectionMode", mode.getJsonValue());
    }

    /**
     * Sent instead of a model load when the CUD model can't be loaded: MCF runs its own
     * algorithm in place of the model.
     */
    public void setModelAlgorithmMode() {
        addJsonObject("ModelAlgorithmMode", Modes.ON.getJsonValue());
    }

    /**
     * Depth level of a dual camera shot; -1 when the depth shot is not ready. The cutout flag
     * selects the cutout level in place of the bokeh level.
     */
    public void setDualDepthParameters(int level, boolean isCutout) {
        addRawJsonObject("DualDepthParams", "{\"level\":" + level + ",\"cutout\":" + isCutout + "}");
    }

    public void requestPostView(int jobId, int instanceType, int instanceId, long timeStamp) {
        addRawJsonObject("RequestPostView", "{\"jobId\":" + jobId
                + ",\"instanceType\":" + instanceType
                + ",\"instanceId\":" + instanceId
                + ",\"timeStamp\":" + timeStamp + "}");
    }

    /** Starts (ON) or stops (OFF) each model */
    public void configureModels(ModelConfig[] configs) {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < configs.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append("{\"model\":\"").append(configs[i].mModel.getJsonValue())
                    .append("\",\"mode\":\"").append(configs[i].mMode.getJsonValue()).append("\"}");
        }
        sb.append(']');
        addRawJsonObject("ConfigureModels", sb.toString());
    }

    /** Loads each model from its resource files (a region of an open file descriptor) */
    public void loadModels(ModelLoadConfig[] configs) {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < configs.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append("{\"model\":\"").append(configs[i].mModel.getJsonValue()).append("\",\"files\":[");
            McfMlModelResourceFile[] files = configs[i].mResourceFiles;
            for (int j = 0; j < files.length; j++) {
                if (j > 0) {
                    sb.append(',');
                }
                McfMlModelResourceFile file = files[j];
                sb.append("{\"fd\":").append(file.modelFd)
                        .append(",\"offset\":").append(file.modelOffset)
                        .append(",\"size\":").append(file.modelSize)
                        .append(",\"version\":").append(file.modelVersion)
                        .append(",\"name\":\"").append(file.modelName).append('"');
                if (file.modelHash != null) {
                    sb.append(",\"hash\":\"").append(file.modelHash).append('"');
                }
                sb.append('}');
            }
            sb.append("]}");
        }
        sb.append(']');
        addRawJsonObject("LoadModels", sb.toString());
    }

    public void unloadModel(McfMlModel[] models) {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < models.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append('"').append(models[i].getJsonValue()).append('"');
        }
        sb.append(']');
        addRawJsonObject("UnloadModels", sb.toString());
    }

    /** Debug mask of one slot (0..3) */
    public void setDebugParamsMode(int index, long mask) {
        addRawJsonObject("DebugParams", "{\"index\":" + index + ",\"mask\":" + mask + "}");
    }

    /** Log mask of one module (0: DD, 2: ML) */
    public void setDebugLogMask(int index, int mask) {
        addRawJsonObject("DebugLogMask", "{\"index\":" + index + ",\"mask\":" + mask + "}");
    }

    /** Log mask of the AD module, given as text */
    public void setDebugLogMask(String mask) {
        addRawJsonObject("DebugLogMask", "{\"index\":1,\"mask\":\"" + mask + "\"}");
    }

    /** Full refresh only: no setting turns super resolution on, so it is reset */
    public void setSuperResolutionMode() {
        addModeObject("SuperResolutionParams", Modes.OFF);
    }

    /** Full refresh only: no setting turns the low light shot on, so it is reset */
    public void setLowLightShotMode() {
        addModeObject("LowLightShotParams", Modes.OFF);
    }

    /** Full refresh only: focus is not ignored */
    public void setIgnoreFocus() {
        addJsonObject(0, "IgnoreFocus");
    }

    /** Full refresh only: the eye contour model is driven by the ML state machine, so it is reset */
    public void setEyeContourMode() {
        addModeObject("EyeContourParams", Modes.OFF);
    }

    public void setSlowCaptureMode(Modes mode) {
        addModeObject("SlowCaptureParams", mode);
    }

    public void setAppMacroMode(Modes mode) {
        addModeObject("AppMacroParams", mode);
    }

    public void setUseZoomRatio(int useZoomRatio) {
        addJsonObject(useZoomRatio, "UseZoomRatio");
    }

    public void setCudPreviewMode(Modes mode) {
        addModeObject("CudPreviewParams", mode);
    }

    public void setCudBestShot(Modes mode) {
        addModeObject("CudBestShotParams", mode);
    }

    public void setCudMode(Modes mode) {
        addModeObject("CudParams", mode);
    }

    public void setSuperPortraitMode(Modes mode) {
        addModeObject("SuperPortraitParams", mode);
    }

    public void setMLrnGroundTruths(String groundTruths) {
        addJsonObject("MLrnGroundTruths", groundTruths);
    }

    /** type 1: smile, 2: gesture */
    public void setAutoCapture(int type, Modes mode) {
        addRawJsonObject("AutoCaptureParams", "{\"type\":" + type
                + ",\"mode\":\"" + mode.getJsonValue() + "\"}");
    }

    /** Composition capture */
    public void setAlgorithmMode(Modes mode) {
        addModeObject("AlgorithmParams", mode);
    }

    public void setAISceneMode(Modes mode) {
        addModeObject("AISceneParams", mode);
    }

    public void setAiScene(String aiSceneType) {
        addJsonObject("AiScene", aiSceneType);
    }

    public void setLowLightSelfieBestShot(Modes mode) {
        addModeObject("LowLightSelfieBestShotParams", mode);
    }

    public void setLowLightSelfieMode(Modes mode) {
        addModeObject("LowLightSelfieParams", mode);
    }

    public void setLowLightSelfiePreviewMode(Modes mode) {
        addModeObject("LowLightSelfiePreviewParams", mode);
    }

    public void setImageStabilizationBestShot(Modes mode) {
        addModeObject("ImageStabilizationBestShotParams", mode);
    }

    public void setImageStabilizationMode(Modes mode) {
        addModeObject("ImageStabilizationParams", mode);
    }

    public void setAeComp(int aeCompensation) {
        addJsonObject(aeCompensation, "AeComp");
    }

    public void setMeisheEffectFileName(String fileName) {
        addJsonObject("MeisheEffectFileName", fileName);
    }

    public void setMeisheEffectMode(Modes mode) {
        addModeObject("MeisheEffectParams", mode);
    }

    public void setDisplayFlashStatus(Modes mode) {
        addModeObject("DisplayFlashParams", mode);
    }

    public void setTetrasPRMode(Modes mode) {
        addModeObject("TetrasPRParams", mode);
    }

    public void setBSTDSLRMode(Modes mode) {
        addModeObject("BSTDSLRParams", mode);
    }

    public void setIspHidlSupported(boolean supported) {
        addJsonObject(supported ? 1 : 0, "IspHidlSupported");
    }

    public void setSelectiveColorThreshold(int threshold) {
        addRawJsonObject("SelectiveColorThreshold", "{\"selective-color-threshold\":" + threshold + "}");
    }

    public void setMiniatureBokehParams(Modes mode, int ptFocusX, int ptFocusY, int previewWidth,
            int previewHeight, int sharpRange, int angle) {
        addRawJsonObject("MiniatureBokehParams", "{\"mode\":\"" + mode.getJsonValue() + "\""
                + ",\"ptFocusX\":" + ptFocusX
                + ",\"ptFocusY\":" + ptFocusY
                + ",\"previewWidth\":" + previewWidth
                + ",\"previewHeight\":" + previewHeight
                + ",\"sharpRange\":" + sharpRange
                + ",\"angle\":" + angle + "}");
    }

    /** The whole batch as a JSON array, as Mcf sends it */
    @Override
    public String toString() {
        return "[" + mJsonString + "]";
    }
}
