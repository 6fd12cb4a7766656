/*
 * Renders a portrait-video preview by passing each camera preview frame through a human-effect
 * fusion engine into an off-screen output texture, then drawing that texture. onDrawFbo feeds the
 * engine and stores its status code in mProcessFrameResult. It either hands over the camera's
 * texture directly or, on the isCliDisplay path, first copies the preview into mInputOffScreen.
 * onDraw draws mOutputTexture unless that code marks the frame invalid, and publishes changed
 * codes to a setting. Engine setup and release are posted to a handler thread that loadTexture
 * starts and unloadTexture stops, so loadTexture must come before initHumanEffect.
 */
package com.motorola.camera.ui.widgets.gl.textures;

import android.content.Context;
import android.graphics.PointF;
import android.opengl.GLES31;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.MotionEvent;

import com.renlario.humansdk.fusion.HumanEffectFusionApi;
import com.motorola.camera.CameraApp;
import com.motorola.camera.JsonConfig;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.settings.SettingChangeListener;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.ui.widgets.gl.GlToolBox;
import com.motorola.camera.ui.widgets.gl.Rotation;
import com.motorola.camera.ui.widgets.gl.SurfaceTextureRenderer;
import com.motorola.camera.ui.widgets.gl.Vector3F;
import com.motorola.camera.ui.widgets.gl.iRenderer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class VideoPortraitPreviewTexture extends Texture {
    /**
     * Source of the camera frames fed to the engine; copies share it rather than owning their own.
     */
    public final CameraPreviewProcessingTexture mCameraPreviewProcessingTexture;
    /**
     * The engine writes its processed frame into this texture's render target, which has the
     * preview size.
     */
    public final OffScreenTexture mOutputTexture;
    /**
     * Used only on the isCliDisplay path, where the preview is drawn into it before the engine
     * reads it.
     */
    public final OffScreenTexture mInputOffScreen;
    public volatile PreviewSize mPreviewSize;
    public volatile PreviewSize mViewSize;
    public HumanEffectAdapter mHumanEffectAdapter;
    public HandlerThread mHandlerThread;
    public Handler mHandler;
    /**
     * True only for instances built by the copy constructor; it switches the mirroring, rotation
     * and scaling chosen in onDraw.
     */
    public boolean mIsCopy = false;
    public boolean mHandleUIEvent;
    public volatile boolean mEnabled = false;
    /**
     * Last status code returned by the engine's process call; -1 means no frame yet or the engine
     * was released.
     */
    public volatile int mProcessFrameResult = -1;
    /**
     * Last code published to the blur-result setting; onDraw compares it with mProcessFrameResult
     * to detect a change.
     */
    public volatile int mPreviousProcessFrameResult = -1;
    /**
     * True only between loadTexture and unloadTexture, the span in which mHandler exists and tasks
     * may be posted to it.
     */
    public boolean mInitFinished = false;
    public volatile boolean mIsControlPanelOpened = false;

    /**
     * Creates the effect adapter and both off-screen textures, then sizes them through
     * setPreviewSize.
     */
    public VideoPortraitPreviewTexture(iRenderer renderer, PreviewSize previewSize, CameraPreviewProcessingTexture cameraPreviewTexture) {
        super(renderer);
        mOutputTexture = new OffScreenTexture(mRenderer);
        mInputOffScreen = new OffScreenTexture(mRenderer);
        mHumanEffectAdapter = new HumanEffectAdapter();
        mCameraPreviewProcessingTexture = cameraPreviewTexture;
        setPreviewSize(previewSize);
    }

    /**
     * Shares the source and both off-screen textures with the given instance, so resizing or
     * unloading one affects the other. Result codes start at 0, which isInvalidFrame does not
     * reject, unlike the -1 a new instance starts with.
     */
    public VideoPortraitPreviewTexture(VideoPortraitPreviewTexture texture) {
        super(texture.mRenderer);
        mCameraPreviewProcessingTexture = texture.mCameraPreviewProcessingTexture;
        mOutputTexture = texture.mOutputTexture;
        mInputOffScreen = texture.mInputOffScreen;
        mPreviewSize = texture.mPreviewSize;
        mViewSize = texture.mViewSize;
        mIsCopy = true;
        mEnabled = texture.mEnabled;
        mProcessFrameResult = 0;
        mPreviousProcessFrameResult = 0;
        mIsControlPanelOpened = texture.mIsControlPanelOpened;
    }

    @Override
    public synchronized void setAlpha(float alpha) {
        // The output and input textures follow this alpha so that the processed frame fades with
        // this texture.
        super.setAlpha(alpha);
        if (mOutputTexture != null) {
            mOutputTexture.setAlpha(alpha);
        }
        if (mInputOffScreen != null) {
            mInputOffScreen.setAlpha(alpha);
        }
    }

    @Override
    public PointF getLayoutSize() {
        return new PointF(getScaledWidth(), getScaledHeight());
    }

    public void setPreviewSize(PreviewSize previewSize) {
        // An invalid size is ignored, keeping the size held before.
        if(!PreviewSize.isValid(previewSize)) {
            return;
        }
        // Resizes only when no valid size is held yet or the dimensions differ; an equal size
        // leaves both off-screen textures untouched.
        if(!PreviewSize.isValid(mPreviewSize) || !previewSize.toSize().equals(mPreviewSize.toSize())) {
            mPreviewSize = previewSize;
            mOutputTexture.setSize(mPreviewSize.width, mPreviewSize.height);
            mInputOffScreen.setSize(mPreviewSize.width, mPreviewSize.height);
        }
    }

    @Override
    public synchronized void loadTexture() {
        // Engine setup and release run on this thread, while process calls come from onDrawFbo on
        // the thread that draws.
        mHandlerThread = new HandlerThread("VideoPortraitPreviewTexture");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
        mOutputTexture.loadTexture();
        mInputOffScreen.loadTexture();
        // Reads the current value here because the listener registered next only reports later
        // changes.
        mEnabled = SettingsHelper.isPortraitVideoEnabled();
        registerSettingsChangeListener(true);
        // Set last, so initHumanEffect posts nothing until mHandler exists.
        mInitFinished = true;
    }

    @Override
    public void unloadTexture() {
        synchronized (VideoPortraitPreviewTexture.this) {
            mOutputTexture.unloadTexture();
            mInputOffScreen.unloadTexture();
            synchronized (VideoPortraitPreviewTexture.this) {
                if (mInitFinished) {
                    // Posted before quitSafely, which still runs messages already due, so this
                    // release executes before the thread ends.
                    mHandler.post(() -> {
                        mProcessFrameResult = -1;
                        mPreviousProcessFrameResult = -1;
                        SettingsManager.set(SettingsManager.VOIDE_PORTRAIT_BLUR_RESULT,
                                mPreviousProcessFrameResult);
                        HumanEffectAdapter adapter = mHumanEffectAdapter;
                        if (adapter.mInitFinished) {
                            // Level 2 means initByConfig succeeded, so only then is there
                            // something to release; resetting to 1 makes the next initHumanEffect
                            // load the config again.
                            if (adapter.mApiLevel == 2) {
                                adapter.mHumanEffectFusionApi.release();
                            }
                            adapter.mApiLevel = 1;
                            adapter.mInitFinished = false;
                        }
                    });
                }
            }
            registerSettingsChangeListener(false);
            if(mHandlerThread != null) {
                mHandlerThread.quitSafely();
                mHandlerThread = null;
            }

            // With mHandler gone and mInitFinished false, later initHumanEffect calls return early
            // until loadTexture runs again.
            mHandler = null;
            mInitFinished = false;
        }
    }

    @Override
    public synchronized void onDraw(float[] vpMatrix, float[] texMatrix) {
        if(!mEnabled) {
            return;
        }
        if (!SettingsHelper.isPortraitVideoMode()) {
            return;
        }
        // Nothing is drawn for a frame whose code isInvalidFrame rejects.
        if (isInvalidFrame()) {
            return;
        }
        if (!PreviewSize.isValid(mViewSize) || !PreviewSize.isValid(mPreviewSize)) {
            return;
        }
        // On the regular display only the rear camera gets an explicit transform: a copy is
        // mirrored in x and turned 270 degrees, the primary turned 90; the front camera keeps
        // whatever transform is already set.
        if (!((SurfaceTextureRenderer)mRenderer).isCliDisplay()) {
            if (!SettingsManager.isCurrentFrontMainCamera()) {
                if (mIsCopy) {
                    mOutputTexture.setPostScale(-1.f, 1.0f, 0);
                    mOutputTexture.setRotation(new Rotation(270.f, 0, 0, 1));
                } else {
                    mOutputTexture.setPostScale(1.f, 1.0f, 0);
                    mOutputTexture.setRotation(new Rotation(90.f, 0, 0, 1));
                }
            }
        } else {
            if (mIsCopy) {
                PreviewSize previewSize = ((CameraPreviewTexture)mCameraPreviewProcessingTexture).mPreviewSize;
                // Stretches x by the preview aspect ratio, e.g. 1920x1080 gives 1.777 against 1.0
                // in y.
                float whRatio = (float)previewSize.width / (float)previewSize.height;
                mOutputTexture.setPostScale(whRatio, 1.0f, 0f);

            } else {
                // The post-scale vector becomes half the view size, e.g. a 1080x2400 view gives
                // (540, 1200, 0).
                Vector3F centerVec = new Vector3F(mViewSize.width, mViewSize.height, 0);
                centerVec.x = mViewSize.width/2f;
                centerVec.y = mViewSize.height/2f;
                mOutputTexture.setPostScale(centerVec);
            }
        }
        // The primary is hidden while the control panel is open; a copy always draws.
        if(mIsCopy || !mIsControlPanelOpened) {
            Matrix.setIdentityM(mMvpMatrix, 0);
            Texture.multiplyMatrix(this.mMvpMatrix, mMMatrix, vpMatrix);
            mOutputTexture.draw(mMvpMatrix, texMatrix);
        }
        // Publishing only on change avoids writing the setting on every frame.
        if (mPreviousProcessFrameResult != mProcessFrameResult) {
            mPreviousProcessFrameResult = mProcessFrameResult;
            SettingsManager.set(SettingsManager.VOIDE_PORTRAIT_BLUR_RESULT,
                    mPreviousProcessFrameResult);
        }

    }

    @Override
    public void onDrawFbo(float[] vpMatrix, float[] texMatrix) {
        if(!mEnabled){
            return;
        }
        if (!SettingsHelper.isPortraitVideoMode()) {
            return;
        }
        if (!PreviewSize.isValid(mViewSize) || !PreviewSize.isValid(mPreviewSize)) {
            return;
        }
        if (!((SurfaceTextureRenderer)mRenderer).isCliDisplay()) {
            // Regular display: the camera's own external (OES) texture goes straight to the
            // engine.
            if(mCameraPreviewProcessingTexture != null) {
                boolean isFrontCamera = SettingsManager.isCurrentFrontMainCamera();
                int textureId = mCameraPreviewProcessingTexture.mTextureID;
                int orientation = mDisplayOrientation;
                // Front camera uses display orientation + 90 and rear uses 270 - orientation, then
                // abs and modulo 360. Rear at 90 gives 180, rear at 270 gives 0, and front at 270
                // gives 360, reduced to 0.
                orientation = SettingsManager.isCurrentFrontMainCamera() ? orientation + 90 : 270 - orientation;
                orientation = Math.abs(orientation);
                mProcessFrameResult = processAlgorithm(textureId, orientation % 360, isFrontCamera, true);
                if (isInvalidFrame()) {
                    return;
                }
                // Copies the source's scale and translation at index 4, flips y for the rear
                // camera and drops the x translation.
                Vector3F scaleVec = mCameraPreviewProcessingTexture.getScale(4);
                Vector3F translationVec = mCameraPreviewProcessingTexture.getTranslation(4);
                if (!isFrontCamera) {
                    scaleVec.y = -scaleVec.y;
                }
                setScale(4, scaleVec);
                setTranslation(4, new Vector3F(0.0f, translationVec.y, 0.0f));
                Matrix.setIdentityM(mMvpMatrix, 0);
                Texture.multiplyMatrix( mMvpMatrix, mMMatrix, vpMatrix);
                mOutputTexture.setRotation(3, new Rotation(90.f, 0, 0, 1));
            }
        } else {
            if(mCameraPreviewProcessingTexture !=null) {
                // Draws the preview into mInputOffScreen at full alpha, so the engine gets unfaded
                // pixels, then restores the alpha and the default framebuffer.
                GlToolBox.bindFramebuffer(GLES31.GL_FRAMEBUFFER, mInputOffScreen.getFb());
                GlToolBox.clear(GLES31.GL_COLOR_BUFFER_BIT | GLES31.GL_DEPTH_BUFFER_BIT);
                mInputOffScreen.setViewPort();
                float preAlpha = mCameraPreviewProcessingTexture.getAlpha();
                mCameraPreviewProcessingTexture.setAlpha(1.0f);
                mCameraPreviewProcessingTexture.draw(vpMatrix, texMatrix);
                mCameraPreviewProcessingTexture.setAlpha(preAlpha);
                GlToolBox.bindFramebuffer(GLES31.GL_FRAMEBUFFER, 0);
                // Here the input is an ordinary 2D texture treated as rear-camera, rotated by
                // display orientation + 180, e.g. 270 gives 90.
                mProcessFrameResult = processAlgorithm(mInputOffScreen.mRenderTex,
                        (mDisplayOrientation + 180) % 360, false, false);
                if (isInvalidFrame()) {
                    return;
                }
                Matrix.setIdentityM(mMMatrix, 0);
            }
        }
    }

    // Result codes of the effect processing for which no usable output frame exists
    public boolean isInvalidFrame() {
        return mProcessFrameResult == 7
                || mProcessFrameResult == 3
                || mProcessFrameResult == 2
                || mProcessFrameResult == -1;
    }

    @Override
    public boolean onUiEvent(MotionEvent motionEvent) {
        // Touches go to the source texture only while the effect is enabled and the slider setting
        // is on.
        if(mEnabled && mHandleUIEvent) {
            return mCameraPreviewProcessingTexture.onUiEvent(motionEvent);
        }
        return false;
    }

    public synchronized void initHumanEffect() {
        // Does nothing outside portrait-video mode or before loadTexture has created the handler.
        if (!SettingsHelper.isPortraitVideoMode()) {
            return;
        }
        if(!mInitFinished){
            return;
        }
        // Runs on the handler thread; resetting both codes makes frames invalid until the engine
        // returns a new result.
        mHandler.post(() -> {
            mProcessFrameResult = -1;
            mPreviousProcessFrameResult = -1;
            HumanEffectAdapter adapter = mHumanEffectAdapter;
            // An adapter that is already initialized is left alone, so repeated calls do not set
            // the engine up twice.
            if (!adapter.mInitFinished) {
                int apiLevel = adapter.mApiLevel;
                HumanEffectFusionApi fusionApi = adapter.mHumanEffectFusionApi;
                // Level 1 means the config has not been loaded; the model file is read whole into
                // a buffer sized by available(), and if the file is absent modelData stays null
                // and is passed on as is.
                if (apiLevel == 1) {
                    Context context = CameraApp.sInstance.getApplicationContext();
                    HumanEffectFusionApi.HumanEffectFusionConfig config = new HumanEffectFusionApi.HumanEffectFusionConfig();
                    byte[] modelData = null;
                    InputStream stream = null;
                    try {
                        File file = new File("/vendor/etc/jiigan/jiigan_model.data");
                        if (file.exists()) {
                            stream = new FileInputStream(file);
                            modelData = new byte[stream.available()];
                            stream.read(modelData);
                        }
                    } catch (IOException e) {
                        Log.e("HumanEffectAdapter", e.getMessage());
                    } finally {
                        if (stream != null) {
                            try {
                                stream.close();
                            } catch (IOException e) {
                                Log.e("HumanEffectAdapter", e.getMessage());
                            }
                        }
                    }
                    config.model_data = modelData;
                    config.native_lib_path = context.getApplicationInfo().nativeLibraryDir;
                    // If the native library cannot be linked, the error is logged and the level
                    // stays 1, yet the parameters below are still applied and the adapter is
                    // marked ready.
                    try {
                        fusionApi.initByConfig(config);
                        adapter.mApiLevel = 2;
                    } catch (UnsatisfiedLinkError e) {
                        Log.e("HumanEffectAdapter", e.getMessage());
                    }
                }
                // Blur intensity comes from the user setting; the other light and bokeh factors
                // come from the device's JSON config.
                float level = (Float) SettingsManager.get(SettingsManager.VIDEO_PORTRAIT_LEVEL).mValue;
                HumanEffectFusionApi.HumanVideoFusionParams params = adapter.mHumanVideoFusionParams;
                params.blurIntensity = level;
                params.bokeh_max_radius_factor = (Float) JsonConfig.mDeviceConfigHolder.mVideoPortraitConfigs.get("bokeh_max_radius_factor");
                params.light_factor = (Float) JsonConfig.mDeviceConfigHolder.mVideoPortraitConfigs.get("light_factor");
                params.bg_light_factor = (Float) JsonConfig.mDeviceConfigHolder.mVideoPortraitConfigs.get("bg_light_factor");
                params.max_light_threshold = (Float) JsonConfig.mDeviceConfigHolder.mVideoPortraitConfigs.get("max_light_threshold");
                params.min_light_threshold = (Float) JsonConfig.mDeviceConfigHolder.mVideoPortraitConfigs.get("min_light_threshold");
                fusionApi.setParams(params);
                fusionApi.setFeatureType(HumanEffectFusionApi.FeatureType.ANC_HUM_FEATURE_BOKEH);
                HumanEffectFusionApi.getPreviewInstance().setLogLevel(-1);
                // From here the level listener pushes new intensities and unloadTexture knows to
                // release.
                adapter.mInitFinished = true;
            }
        });

    }

    /**
     * Builds a request for the input texture and an output descriptor pointing at mOutputTexture's
     * render target, both at preview size with the same rotation and OES flag. Returns the
     * engine's status code, which callers store in mProcessFrameResult.
     */
    public int processAlgorithm(int textureId, int orientation, boolean isFrontCamera, boolean isOESTexture) {
        HumanEffectAdapter adapter = mHumanEffectAdapter;
        int outputTextureId = mOutputTexture.mRenderTex;
        int width = mPreviewSize.width;
        int height = mPreviewSize.height;
        HumanEffectFusionApi.CameraType cameraType = isFrontCamera ? HumanEffectFusionApi.CameraType.CAMERA_TYPE_FRONT
                : HumanEffectFusionApi.CameraType.CAMERA_TYPE_REAR;
        HumanEffectFusionApi.HumanProcessTextureRequest request = HumanEffectFusionApi.HumanProcessTextureRequest.Builder()
                .setCameraType(cameraType).setWidth(width).setHeight(height).setRotation(orientation)
                .setOES(isOESTexture).setTexID(textureId).build();
        HumanEffectFusionApi.HumanVideoTexture outputTexture = new HumanEffectFusionApi.HumanVideoTexture(outputTextureId,
                isOESTexture, width, height, orientation);
        HumanEffectFusionApi.HumanProcessTexureResult result = new HumanEffectFusionApi.HumanProcessTexureResult(outputTexture);
        return adapter.mHumanEffectFusionApi.process(request, result);
    }

    /**
     * Clears the published result and releases the effect engine, as unloadTexture's posted task
     * does; runs on the handler thread, as initHumanEffect does.
     */
    public void releaseHumanEffect() {
        mProcessFrameResult = -1;
        mPreviousProcessFrameResult = -1;
        SettingsManager.set(SettingsManager.VOIDE_PORTRAIT_BLUR_RESULT,
                mPreviousProcessFrameResult);
        HumanEffectAdapter adapter = mHumanEffectAdapter;
        if (adapter.mInitFinished) {
            if (adapter.mApiLevel == 2) {
                adapter.mHumanEffectFusionApi.release();
            }
            adapter.mApiLevel = 1;
            adapter.mInitFinished = false;
        }
    }

    /**
     * Clears only the published value, so the next onDraw sees a difference from
     * mProcessFrameResult and republishes the current code.
     */
    public void resetResult() {
        mPreviousProcessFrameResult = -1;
        SettingsManager.set(SettingsManager.VOIDE_PORTRAIT_BLUR_RESULT,
                mPreviousProcessFrameResult);
    }

    public final SettingChangeListener mVideoPortraitSettingChangeListener = newValue -> {
        // Toggles the whole effect; onDraw, onDrawFbo and onUiEvent all check mEnabled first.
        mEnabled = (boolean)newValue.mValue;
    };

    public final SettingChangeListener mVideoPortraitLevelSettingChangeListener = newValue -> {
        float value = (float)newValue.mValue;
        HumanEffectAdapter adapter = mHumanEffectAdapter;
        // Before initialization the new value is not pushed here, since initHumanEffect reads the
        // level setting itself.
        if (adapter.mInitFinished) {
            HumanEffectFusionApi.HumanVideoFusionParams params = adapter.mHumanVideoFusionParams;
            params.blurIntensity = value;
            adapter.mHumanEffectFusionApi.setParams(params);
        }
    };

    public final SettingChangeListener mVideoPortraitShowSliderChangeListener = newValue -> {
        // Controls whether onUiEvent forwards touches to the source texture.
        mHandleUIEvent = (boolean)newValue.mValue;
    };

    public void registerSettingsChangeListener(boolean register) {
        if (register) {
            SettingsManager.registerChangeListener(SettingsManager.VIDEO_PORTRAIT, mVideoPortraitSettingChangeListener);
            SettingsManager.registerChangeListener(SettingsManager.VIDEO_PORTRAIT_LEVEL, mVideoPortraitLevelSettingChangeListener);
        } else {
            SettingsManager.unregisterChangeListener(SettingsManager.VIDEO_PORTRAIT, mVideoPortraitSettingChangeListener);
            SettingsManager.unregisterChangeListener(SettingsManager.VIDEO_PORTRAIT_LEVEL, mVideoPortraitLevelSettingChangeListener);
        }
        SettingsManager.registerChangeListener(SettingsManager.VOIDE_PORTRAIT_SHOW_SLIDER, mVideoPortraitShowSliderChangeListener);
    }
}
