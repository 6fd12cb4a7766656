/*
 * Records the use case given at construction in the context's mode bundle and, for camera and
 * same-facing switches, copies the matching details from the event bundle. Later states read these
 * keys to learn how the mode was entered.
 */
package com.motorola.camera.fsm.camera.states.runnables;

import android.os.Bundle;

import com.motorola.camera.fsm.camera.CameraRunnable;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.UseCase;

public class StoreModeUseCaseRunnable extends CameraRunnable {

    public final UseCase mUseCase;

    public StoreModeUseCaseRunnable(UseCase useCase) {
        mUseCase = useCase;
    }

    @Override
    public void run(StateKey key, FsmContext f, Object arg) {
        super.run(key, f, arg);
        FsmContext.BundleType bundleType = FsmContext.BundleType.MODE;
        // The use case is stored on every run, even with a null argument.
        f.getBundle(bundleType).putSerializable("USE_CASE", mUseCase);
        // A camera switch copies SWITCH_TYPE, which reads 0 if the event lacks it.
        if(mUseCase == UseCase.CAMERA_SWITCH && arg != null) {
            Bundle newBundle = (Bundle) arg;
            f.getBundle(bundleType).putInt(
                    "SWITCH_TYPE",
                    newBundle.getInt("SWITCH_TYPE"));
        }

        // A same-facing switch always copies both camera types, storing null for any that the
        // event lacks.
        if (mUseCase == UseCase.SAME_FACING_SWITCH && arg != null) {
            Bundle newBundle = (Bundle) arg;
            f.getBundle(bundleType).putSerializable(
                    "CAMERA_TYPE",
                    newBundle.getSerializable("CAMERA_TYPE"));
            f.getBundle(bundleType).putSerializable(
                    "ORIGIN_CAMERA_TYPE",
                    newBundle.getSerializable("ORIGIN_CAMERA_TYPE"));
            // Zoom details are copied only when the event marks a manual jump. A false or missing
            // flag writes nothing, so values already in the mode bundle for these keys stay as
            // they were.
            if (newBundle.getBoolean("IS_MANUAL_JUMP")) {
                f.getBundle(bundleType).putBoolean("IS_MANUAL_JUMP", true);
                f.getBundle(bundleType).putSerializable(
                        "ZOOM_SEGMENT",
                        newBundle.getSerializable("ZOOM_SEGMENT"));
                f.getBundle(bundleType).putSerializable(
                        "PREVIOUS_ZOOM",
                        newBundle.getSerializable("PREVIOUS_ZOOM"));
            }
            // containsKey tells an explicit false apart from an absent key, so only a present
            // value overwrites the stored one.
            if (newBundle.containsKey("DUAL_CAPTURE_CAMERA_TYPE_IS_MASTER")) {
                f.getBundle(bundleType).putBoolean(
                        "DUAL_CAPTURE_CAMERA_TYPE_IS_MASTER",
                        newBundle.getBoolean("DUAL_CAPTURE_CAMERA_TYPE_IS_MASTER"));
            }
            // As with the manual-jump flag, only true is written here.
            if (newBundle.getBoolean("IS_HIGH_RES_AUTO_SWITCH")) {
                f.getBundle(bundleType).putBoolean("IS_HIGH_RES_AUTO_SWITCH", true);
            }
        }
    }
}
