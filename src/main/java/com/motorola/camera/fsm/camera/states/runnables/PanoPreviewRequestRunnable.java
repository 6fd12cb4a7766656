/*
 * Starts the panorama preview as a repeating camera request and turns a failure into an error
 * trigger for the state machine. When the rear camera is in auto-exposure panorama mode, it first
 * adds the gain-detect surface as a target of builder 1 and sets the PANO_GAIN_DETECT flag in the
 * mode bundle. The repeating request is then built from builder 1, so it includes anything added
 * here. The runnable passes itself as the CameraListener, so onError and onComplete receive the
 * outcome.
 */
package com.motorola.camera.fsm.camera.states.runnables;

import android.util.Range;

import com.motorola.camera.device.CameraService;
import com.motorola.camera.device.callables.CameraListener;
import com.motorola.camera.fsm.camera.CameraRunnable;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.SurfaceManager;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.fsm.camera.modes.RequestBuilderHelper;
import com.motorola.camera.panorama.PanoHelper;
import com.motorola.camera.settings.SettingsManager;

public final class PanoPreviewRequestRunnable extends CameraRunnable
        implements CameraListener<Void> {

    // The range of values for preview gain.
    public final Range PREVIEW_GAIN_RANGE = new Range(0.5, 2.0);

    // Buffer holding exposure values.
    public final double[] mEVBuf = new double[8];

    // Index into the exposure buffer.
    public int mEVBufIndex = 0;

    /**
     * Created once per runnable and reused by every setRepeatingRequest call this object makes.
     */
    public final RepeatingBurstListener mSetRepeatingRequestListener;

    public PanoPreviewRequestRunnable() {
        mSetRepeatingRequestListener = new RepeatingBurstListener(this, 1);
    }

    @Override
    public void run(StateKey key, FsmContext context, Object token) {
        super.run(key, context, token);

        // This check runs before builder 1 is built below, so the gain-detect target is part of
        // the repeating request only in rear-camera auto-exposure panorama mode.
        if (PanoHelper.isRearCamera(context.isCliDisplay())
                && PanoHelper.isPanoAutoExMode()) {
            RequestBuilderHelper.addTarget(context.mSurfaceManager,
                    SettingsManager.getCurrentCameraId(),
                    context.getModeSetup().getBuilder(1),
                    SurfaceManager.SurfaceType.GAIN_DETECT);
            context.getModeSetup().mBundle.putBoolean("PANO_GAIN_DETECT", true);
        }

        CameraService.setRepeatingRequest(
                SettingsManager.getCurrentCameraId(),
                context.getModeSetup().getBuilder(1).build(),
                this, mSetRepeatingRequestListener, context.mHandler);
    }

    @Override
    public void onError(Exception ex) {
        // Any failure of the repeating request becomes an ERROR trigger carrying mState and false.
        mFsmContext.sendTrigger(new Trigger(Trigger.Event.ERROR, mState, false));
    }

    @Override
    public void onComplete(Void result) {}
}
