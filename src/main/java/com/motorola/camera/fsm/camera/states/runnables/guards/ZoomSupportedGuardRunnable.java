/*
 * Guard that passes an enabled zoom request when zoom is supported for the event's camera type and
 * display and super slow motion is not recording. It also needs a zoom blending camera type or the
 * SAME_ID flag.
 */
package com.motorola.camera.fsm.camera.states.runnables.guards;

import android.os.Bundle;

import com.motorola.camera.fsm.GuardedTransitionRunnable;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.settings.CameraType;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;

public final class ZoomSupportedGuardRunnable implements GuardedTransitionRunnable {

    public ZoomSupportedGuardRunnable() {}

    @Override
    public final boolean canTransition(Object context, Object object) {
        boolean result = false;
        Bundle bundle = (Bundle) object;
        CameraType cameraType = (CameraType) bundle.getSerializable("CAMERA_TYPE");
        // Unless video is recording in super slow motion
        if ((((SettingsHelper.isSuperSlowMotionEnabled() &&
                bundle.getBoolean("VIDEO_RECORDING", false) == true)?true:false) == false) &&
                SettingsHelper.isZoomSupported(((FsmContext) context).isCliDisplay(),
                        cameraType) &&
                bundle.getBoolean("ENABLE", false)) {
            // SAME_ID defaults to true, so an event without it passes once the checks above hold.
            // Only an explicit false on a non-blending type fails here.
            result =
                    SettingsManager.isZoomBlendingCameraType(cameraType) ||
                            bundle.getBoolean("SAME_ID", true);
        }
        return result;
    }
}
