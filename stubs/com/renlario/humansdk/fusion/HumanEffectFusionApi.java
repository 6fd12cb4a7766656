// Stand-in for the human effect SDK (com.renlario.humansdk.fusion, a vendor imaging engine not served here):
// the video portrait (background bokeh) engine. It keeps the configuration and the parameters it is given
// and checks each frame request. It has no person segmentation model, so it finds no person in a frame
// and says so (RESULT_NO_HUMAN), which makes the app show the frame without the effect.
package com.renlario.humansdk.fusion;

public class HumanEffectFusionApi {
    public static final int RESULT_OK = 0;
    public static final int RESULT_NOT_INITIALIZED = 2;
    public static final int RESULT_INVALID_PARAM = 3;
    public static final int RESULT_NO_HUMAN = 7;

    private static HumanEffectFusionApi sPreviewInstance;

    private HumanEffectFusionConfig mConfig;
    private final HumanVideoFusionParams mParams = new HumanVideoFusionParams();
    private FeatureType mFeatureType;
    private int mLogLevel;
    private boolean mInitialized;

    public HumanEffectFusionApi() {
    }

    /** The engine instance the preview uses. */
    public static synchronized HumanEffectFusionApi getPreviewInstance() {
        if (sPreviewInstance == null) {
            sPreviewInstance = new HumanEffectFusionApi();
        }
        return sPreviewInstance;
    }

    /** Loads the model; without model data the engine stays uninitialised. */
    public synchronized int initByConfig(HumanEffectFusionConfig config) {
        mConfig = config;
        if (config == null || config.model_data == null || config.model_data.length == 0) {
            mInitialized = false;
            return RESULT_INVALID_PARAM;
        }
        mInitialized = true;
        return RESULT_OK;
    }

    /** Copies the values, so later changes to params need another setParams. */
    public synchronized void setParams(HumanVideoFusionParams params) {
        mParams.blurIntensity = params.blurIntensity;
        mParams.bokeh_max_radius_factor = params.bokeh_max_radius_factor;
        mParams.light_factor = params.light_factor;
        mParams.bg_light_factor = params.bg_light_factor;
        mParams.max_light_threshold = params.max_light_threshold;
        mParams.min_light_threshold = params.min_light_threshold;
    }

    public synchronized void setFeatureType(FeatureType featureType) {
        mFeatureType = featureType;
    }

    public synchronized void setLogLevel(int logLevel) {
        mLogLevel = logLevel;
    }

    /**
     * Processes one frame from request's texture into result's texture: RESULT_NOT_INITIALIZED
     * before a successful initByConfig, RESULT_INVALID_PARAM for a frame without size, texture or
     * quarter-turn rotation, and otherwise RESULT_NO_HUMAN (no segmentation model here).
     */
    public synchronized int process(HumanProcessTextureRequest request, HumanProcessTexureResult result) {
        if (!mInitialized) {
            return RESULT_NOT_INITIALIZED;
        }
        if (request == null || result == null || result.outputTexture == null
                || request.width <= 0 || request.height <= 0 || request.texID <= 0
                || request.rotation % 90 != 0) {
            return RESULT_INVALID_PARAM;
        }
        return RESULT_NO_HUMAN;
    }

    public synchronized void release() {
        mInitialized = false;
        mConfig = null;
    }

    public enum FeatureType {
        ANC_HUM_FEATURE_BOKEH
    }

    public enum CameraType {
        CAMERA_TYPE_FRONT,
        CAMERA_TYPE_REAR
    }

    public static class HumanEffectFusionConfig {
        public byte[] model_data;
        public String native_lib_path;
    }

    public static class HumanVideoFusionParams {
        public float blurIntensity;
        public float bokeh_max_radius_factor;
        public float light_factor;
        public float bg_light_factor;
        public float max_light_threshold;
        public float min_light_threshold;
    }

    /** A GL texture of a video frame. */
    public static class HumanVideoTexture {
        public final int texID;
        public final boolean isOES;
        public final int width;
        public final int height;
        public final int rotation;

        public HumanVideoTexture(int texID, boolean isOES, int width, int height, int rotation) {
            this.texID = texID;
            this.isOES = isOES;
            this.width = width;
            this.height = height;
            this.rotation = rotation;
        }
    }

    public static class HumanProcessTexureResult {
        public final HumanVideoTexture outputTexture;

        public HumanProcessTexureResult(HumanVideoTexture outputTexture) {
            this.outputTexture = outputTexture;
        }
    }

    public static class HumanProcessTextureRequest {
        public final CameraType cameraType;
        public final int width;
        public final int height;
        public final int rotation;
        public final boolean isOES;
        public final int texID;

        HumanProcessTextureRequest(Builder builder) {
            cameraType = builder.mCameraType;
            width = builder.mWidth;
            height = builder.mHeight;
            rotation = builder.mRotation;
            isOES = builder.mIsOES;
            texID = builder.mTexID;
        }

        public static Builder Builder() {
            return new Builder();
        }

        public static class Builder {
            private CameraType mCameraType = CameraType.CAMERA_TYPE_REAR;
            private int mWidth;
            private int mHeight;
            private int mRotation;
            private boolean mIsOES;
            private int mTexID;

            public Builder setCameraType(CameraType cameraType) {
                mCameraType = cameraType;
                return this;
            }

            public Builder setWidth(int width) {
                mWidth = width;
                return this;
            }

            public Builder setHeight(int height) {
                mHeight = height;
                return this;
            }

            public Builder setRotation(int rotation) {
                mRotation = rotation;
                return this;
            }

            public Builder setOES(boolean isOES) {
                mIsOES = isOES;
                return this;
            }

            public Builder setTexID(int texID) {
                mTexID = texID;
                return this;
            }

            public HumanProcessTextureRequest build() {
                return new HumanProcessTextureRequest(this);
            }
        }
    }
}
