/*
 * Locks or unlocks panorama focus and exposure, passing 7 to the base class. Before the base class
 * runs, it pins both capture builders to the exposure time and sensitivity saved in the mode
 * bundle. On unlock, when 24 fps panorama capture is supported, the streaming requests are set up
 * again first. Partial-result processing is turned off by an empty override.
 */
package com.motorola.camera.fsm.camera.states.runnables;

import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.os.BaseBundle;

import com.motorola.camera.AppFeatures;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.panorama.PanoHelper;
import com.motorola.camera.settings.SettingsHelper;

public final class PanoFocusExposureLockRunnable extends FocusExposureLockRunnable {

    public PanoFocusExposureLockRunnable(boolean enable) {
        super(7, enable);
    }

    @Override
    public final void run(StateKey stateKey, FsmContext fsmContext, Object data) {
        if (!this.mLock) {
            Byte trueByte = SettingsHelper.TRUE_BYTE;
            if (AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.PANORAMA_CAPTURE_FPS_24)) {
                // Streaming requests are rebuilt before the builders are fetched below, so the
                // preserved exposure is applied to the rebuilt builders.
                fsmContext.getModeSetup().setupStreamingRequests(fsmContext);
            }
        }
        // Both builder variants get the same manual exposure so the two request paths match.
        CaptureRequest.Builder builder = FocusExposureLockRunnable.getBuilder(fsmContext, true, true);
        CaptureRequest.Builder builder2 = FocusExposureLockRunnable.getBuilder(fsmContext, true, false);
        preserveExposure(builder, fsmContext);
        preserveExposure(builder2, fsmContext);
        super.run(stateKey, fsmContext, data);
    }

    @Override
    public final void processForPartialChanges(CaptureResult captureResult, String cameraId) {
    }

    public static void preserveExposure(CaptureRequest.Builder builder, FsmContext fsmContext) {
        BaseBundle baseBundle = fsmContext.getModeSetup().mBundle;
        long exposureTime = baseBundle.getLong("PANO_SENSOR_EXPOSURE_TIME");
        int sensitivity = baseBundle.getInt("PANO_SENSOR_SENSITIVITY");
        // Bundle getters return 0 for a missing key, so without saved values both builders are
        // left unchanged.
        if (exposureTime > 0 && sensitivity > 0) {
            builder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);
            builder.set(CaptureRequest.SENSOR_EXPOSURE_TIME, exposureTime);
            builder.set(CaptureRequest.SENSOR_SENSITIVITY, sensitivity);
            builder.set(CaptureRequest.SENSOR_FRAME_DURATION, PanoHelper.PANO_SENSOR_FRAME_DURATION);
            // AE is turned off so the fixed exposure time, sensitivity and frame duration take
            // effect instead of auto exposure.
            builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_OFF);
        }
    }
}
