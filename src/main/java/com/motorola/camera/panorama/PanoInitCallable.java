/*
 * Initializes the shared MorphoEngine once from the camera info and stored settings. It must run
 * on a PanoramaService.PanoHandlerThread, since the current thread is cast to that type. The empty
 * synchronized block waits for whoever holds that thread's lock before going on. Under the engine
 * lock, and only when no Morpho instance exists, it fills the init parameters, initializes the
 * native engine, creates the Settings later read by cleanup, and sets up and registers sensor
 * fusion. While an instance exists, further calls change nothing, so new camera info takes effect
 * only after PanoCleanupCallable clears the engine.
 */
package com.motorola.camera.panorama;

import android.util.Size;

import com.galvetec.app.panoramagp3.MorphoPanoramaGP3;
import com.motorola.camera.panorama.morpho.MorphoEngine;
import com.motorola.camera.panorama.morpho.Settings;
import com.motorola.camera.settings.SettingsManager;

public final class PanoInitCallable extends PanoCallable
{
    public final PanoCameraInfo mPanoCameraInfo;

    public PanoInitCallable(PanoCameraInfo cameraInfo, PanoListener listener) {
        super(listener);
        mPanoCameraInfo = cameraInfo;
    }

    public PanoCallableReturn call() {
        Thread thread = java.lang.Thread.currentThread();
        // Waits until the handler thread's lock is free
        synchronized (((PanoramaService.PanoHandlerThread)thread).mLock) {
        } MorphoEngine engine = MorphoEngine.getInstance();
        PanoCameraInfo cameraInfo = mPanoCameraInfo;
        synchronized (engine) {
            if (engine.mMorphoPanoramaGP3 == null) {
                engine.mMorphoPanoramaGP3 = new MorphoPanoramaGP3();
                engine.mInitParam.output_format = cameraInfo.mImageFormat;
                engine.mInitParam.input_format = cameraInfo.mImageFormat;
                engine.mInitParam.input_width = cameraInfo.mPreviewSize.getWidth();
                engine.mInitParam.input_height = cameraInfo.mPreviewSize.getHeight();
                engine.mInitParam.aovx = cameraInfo.mViewAngleH;
                engine.mInitParam.aovy = cameraInfo.mViewAngleV;
                // This must be set before output_rotation is computed, because that sum reads
                // engine.mCameraOrientation.
                engine.mCameraOrientation = cameraInfo.mCameraOrientation;
                // The +360 keeps sums down to -360 non-negative; for example 90 + 0 + 270 + 360 =
                // 720, and 720 % 360 = 0.
                engine.mInitParam.output_rotation = ((((cameraInfo.mDisplayRotation + cameraInfo.mDeviceOrientation) + engine.mCameraOrientation) + 360) % 360);
                Size surfaceSize = PanoHelper.sSurfaceSize;
                engine.mInitParam.goal_angle = ((Float)SettingsManager.get(SettingsManager.PANO_GOAL_ANGLE).mValue).floatValue();
                engine.mInitParam.aspect_ratio_gain = ((Float)SettingsManager.get(SettingsManager.PANO_ASPECT_RATION_GAIN).mValue).floatValue();
                // Goal angle and aspect gain must be in mInitParam before this call, which
                // consumes the parameters.
                MorphoEngine.initializeEngine(engine.mMorphoPanoramaGP3, engine.mInitParam);
                engine.mSettings = new Settings();
                engine.initSensorFusion();
                engine.setupRoundSensorFusion();
                // Rotation is applied after sensor fusion is created and set up, and before the
                // listeners are registered.
                engine.setSensorFusionRotation(cameraInfo.mCameraOrientation);
                engine.registerSensorListeners();
            }
        }
        return new PanoCallableReturn((Object) null);
    }

    public String getTag() {
        return "PanoInitCallable";
    }
}
