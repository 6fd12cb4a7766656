/*
 * Copies the camera-key and focus-key pressed flags from one context bundle to another; both
 * bundle types are chosen at construction.
 */
package com.motorola.camera.fsm.camera.states.runnables;

import android.os.BaseBundle;

import com.motorola.camera.fsm.camera.CameraRunnable;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;

/**
 * Copies Camera Key Status
 */
public final class CopyCameraKeyStatusRunnable extends CameraRunnable {
    public final FsmContext.BundleType mBundleTypeFrom;

    public final FsmContext.BundleType mBundleTypeTo;

    public CopyCameraKeyStatusRunnable(FsmContext.BundleType bundleTypeFrom,
                                       FsmContext.BundleType bundleTypeTo) {
        mBundleTypeFrom = bundleTypeFrom;
        mBundleTypeTo = bundleTypeTo;
    }

    @Override
    public void run(StateKey state, FsmContext context, Object data) {
        super.run(state, context, data);

        // Both bundles must exist, since a null from either lookup makes the copy throw.
        final BaseBundle objFrom = context.getBundle(mBundleTypeFrom);
        final BaseBundle objTo = context.getBundle(mBundleTypeTo);

        // Absent source flags read as false and overwrite the target; for example, a source
        // holding only CAMERA_KEY_PRESSED true yields target flags true and false.
        objTo.putBoolean("CAMERA_KEY_PRESSED",
                objFrom.getBoolean("CAMERA_KEY_PRESSED"));
        objTo.putBoolean("FOCUS_KEY_PRESSED",
                objFrom.getBoolean("FOCUS_KEY_PRESSED"));
    }
}
