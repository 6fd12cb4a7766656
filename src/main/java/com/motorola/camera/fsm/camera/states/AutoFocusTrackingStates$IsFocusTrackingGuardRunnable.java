package com.motorola.camera.fsm.camera.states;

import com.motorola.camera.fsm.GuardedTransitionRunnable;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.settings.CameraType;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.utility.ZoomHelper;

/**
 * Helper class for establishing if auto focus tracking is enabled.
 */
public final class AutoFocusTrackingStates$IsFocusTrackingGuardRunnable implements GuardedTransitionRunnable {
    /**
     * Value compared against the stored AUTO_FOCUS_TRACKING_MODE setting.
     */
    public final int mTrackingMode;
    /**
     * True passes when the mode equals mTrackingMode, and false passes when it differs. For
     * example, (0, false) passes for modes 1 and 2.
     */
    public final boolean mTracking;

    public AutoFocusTrackingStates$IsFocusTrackingGuardRunnable(int trackingMode,
                                                                boolean tracking) {
        mTracking = tracking;
        mTrackingMode = trackingMode;
    }

    @Override
    public final boolean canTransition(Object fromContext, Object event) {
        FsmContext context = (FsmContext) fromContext;
        boolean canTransition = false;
        // Always returns false when tracking is disabled or not allowed at the current zoom and
        // camera type, whatever the mode.
        if (SettingsHelper.isAutoFocusTrackingEnabled()) {
            CameraType cameraType = SettingsManager.getCurrentCameraType();
            if (ZoomHelper.shouldEnableAutoFocusTracking(
                    SettingsManager.getZoomValue(cameraType),
                    cameraType)) {
                // Casts the setting's value to Integer. A null value or a value of another type
                // throws here.
                final boolean trackingForTrackingMode = ((Integer) SettingsManager.get(
                        SettingsManager.AUTO_FOCUS_TRACKING_MODE).mValue).intValue() == mTrackingMode;
                if (mTracking == trackingForTrackingMode) {
                    canTransition = true;
                }
            }
        }
        return canTransition;
    }
}
