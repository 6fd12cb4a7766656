package com.motorola.camera.fsm.camera.states;

import android.hardware.camera2.CameraCharacteristics;
import android.util.Size;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Notifier$TYPE;
import com.motorola.camera.fsm.camera.CameraRunnable;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.FsmContext$BundleType;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.fsm.camera.Trigger$Event;
import com.motorola.camera.fsm.camera.modes.PanoramaMode;
import com.motorola.camera.panorama.PanoCameraInfo;
import com.motorola.camera.panorama.PanoHelper;
import com.motorola.camera.panorama.PanoInitCallable;
import com.motorola.camera.panorama.PanoListener;
import com.motorola.camera.panorama.PanoramaService$LazyLoader;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.shared.OrientationEvent;
import com.motorola.camera.ui.uicomponents.ToastUIComponent$ToastFeature;
import com.motorola.camera.ui.uicomponents.ToastUIComponent$ToastFeatureBuilder;
import com.motorola.camera3.R;

/**
 * Sets up the panorama engine with camera geometry and field of view, then waits for the engine
 * callback to move the state machine on.
 */
public final class PanoShotStates$PanoInitRunnable extends CameraRunnable implements PanoListener {
    public final PanoShotStates panoStates;

    public PanoShotStates$PanoInitRunnable(PanoShotStates panoStates) {
        this.panoStates = panoStates;
    }

    @Override
    public final void run(StateKey stateKey, FsmContext fsmContext, Object obj) {
        super.run(stateKey, fsmContext, obj);
        PanoCameraInfo panoCameraInfo = new PanoCameraInfo();
        // Copies the preview size into a new Size, so the engine info does not share the helper's
        // instance.
        Size previewSize = PanoHelper.getPreviewSize(null);
        panoCameraInfo.mPreviewSize = new Size(previewSize.getWidth(), previewSize.getHeight());
        panoCameraInfo.mCameraOrientation = (Integer) SettingsManager.getCameraCharacteristic(CameraCharacteristics.SENSOR_ORIENTATION);
        panoCameraInfo.mDeviceOrientation = OrientationEvent.mCurrentOrientation;
        panoCameraInfo.mDisplayRotation = OrientationEvent.getSurfaceRotationDegrees(CameraApp.sInstance.mDisplayRotation);
        panoCameraInfo.mImageFormat = "YVU420_SEMIPLANAR";
        // The view angles come from the focal length stored in the panorama bundle, so that focal
        // length must be stored before this state runs.
        float[] aov = PanoHelper.getAov(fsmContext.getBundle(FsmContext$BundleType.PANO_SHOT).getFloat("FOCAL_LENGTH"));
        panoCameraInfo.mViewAngleH = aov[0];
        panoCameraInfo.mViewAngleV = aov[1];
        // Init runs on the panorama service asynchronously, and its result arrives through
        // onComplete or onError.
        PanoramaService$LazyLoader.INSTANCE.addCallable(new PanoInitCallable(panoCameraInfo, this));
        // Caches the mode's tone on the shared states object so the start and stop runnables can
        // play it later.
        this.panoStates.mCaptureTone = ((PanoramaMode) this.mFsmContext.getModeSetup()).mCaptureTone;
    }

    @Override
    public final void onComplete(Object result) {
        this.mFsmContext.sendTrigger(new Trigger(Trigger$Event.PANO_INIT_COMPLETE));
    }

    @Override
    public final void onError(Exception exc) {
        // Only a toast is shown and no trigger is sent, so the state machine stays in init until
        // some outside event moves it.
        ToastUIComponent$ToastFeature feature = new ToastUIComponent$ToastFeatureBuilder(R.string.dailog_panorama_failed).build();
        Notifier$TYPE._$$Nest$mnotify(Notifier$TYPE.SHOW_TOAST, feature);
    }
}
