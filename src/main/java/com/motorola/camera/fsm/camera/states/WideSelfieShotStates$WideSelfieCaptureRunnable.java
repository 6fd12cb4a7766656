package com.motorola.camera.fsm.camera.states;

import android.os.Bundle;
import android.os.Vibrator;

import com.motorola.camera.CameraApp;
import com.motorola.camera.device.CameraService;
import com.motorola.camera.device.callables.CameraListener;
import com.motorola.camera.fsm.camera.CameraRunnable;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.FsmContext$BundleType;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.fsm.camera.Trigger$Event;
import com.motorola.camera.fsm.camera.states.runnables.CaptureRequestRunnable$CaptureRequestListener;
import com.motorola.camera.panorama.lenovo.WideSelfieEngine;
import com.motorola.camera.settings.SettingsManager;

public final class WideSelfieShotStates$WideSelfieCaptureRunnable extends CameraRunnable implements CameraListener<Void> {
    /**
     * The listener is created once, so every frame of a shot reports to the same listener object.
     */
    public final CaptureRequestRunnable$CaptureRequestListener mCaptureRequestListener = new CaptureRequestRunnable$CaptureRequestListener(this, 1);
    public final WideSelfieShotStates mShotStates;

    @Override
    public final void onError(Exception error) {
        this.mFsmContext.sendTrigger(new Trigger(Trigger$Event.ERROR, this.mState, false));
    }

    public WideSelfieShotStates$WideSelfieCaptureRunnable(WideSelfieShotStates wideSelfieShotStates) {
        this.mShotStates = wideSelfieShotStates;
    }

    @Override
    public final void run(StateKey state, FsmContext context, Object input) {
        super.run(state, context, input);
        ((Vibrator) CameraApp.sInstance.getSystemService("vibrator")).vibrate(180);
        // The request is sent before the input is merged, so the rotation and id values stored
        // below belong to this frame but the request does not use them.
        CameraService.capture(SettingsManager.getCurrentCameraId(), context.getModeSetup().getBuilder(3).build(), this, this.mCaptureRequestListener, context.mHandler);
        Bundle bundle = context.getBundle(FsmContext$BundleType.PANO_SHOT);
        if (input != null) {
            // Input values replace same-named keys already in the PANO_SHOT bundle; with null
            // input the earlier values are reused, and missing keys read as 0.
            bundle.putAll((Bundle) input);
        }
        context.getModeSetup().mBundle.putFloat("WIDE_SELFIE_ROTATION_X", bundle.getFloat("WIDE_SELFIE_ROTATION_X"));
        context.getModeSetup().mBundle.putFloat("WIDE_SELFIE_ROTATION_Y", bundle.getFloat("WIDE_SELFIE_ROTATION_Y"));
        this.mShotStates.mImageIdArray.add(Integer.valueOf(bundle.getInt("PANO_SELFIE_IMAGE_ID")));
        // Stores the shared list itself rather than a new list, so later frames added to it are
        // seen through this bundle too.
        context.getModeSetup().mBundle.putIntegerArrayList("PANO_SELFIE_IMAGE_ID", this.mShotStates.mImageIdArray);
        context.getModeSetup().mBundle.putBoolean("WIDE_SELFIE_CAPTURE", true);
        WideSelfieEngine wse = WideSelfieEngine.getInstance();
        // Example: the engine counts 0, 1, 2, 3 over three CAPTURE triggers, and the third one
        // sends CAPTURE_COMPLETE.
        wse.mRequestNum++;
        // The capture ends after the third requested frame
        if (WideSelfieEngine.getInstance().mRequestNum >= 3) {
            context.sendTrigger(new Trigger(Trigger$Event.CAPTURE_COMPLETE));
        }
    }

    @Override
    public final void onComplete(Void result) {
        // Nothing to do on completion
    }
}
