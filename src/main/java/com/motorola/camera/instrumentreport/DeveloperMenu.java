package com.motorola.camera.instrumentreport;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Util;
import com.motorola.camera.shared.DeviceProperties;


/**
 * Developer Menu screen
 *
 */
public abstract class DeveloperMenu {
    /**
     * Cached result of the build checks; null until isMenuEnabled first runs, then never
     * recomputed.
     */
    public static Boolean mDebug;

    /**
     * Determines if debug menu functionality should be enabled
     *
     * @return true if this is a non-production, non-locked build and the user is not a monkey
     */
    public static boolean isMenuEnabled() {
        if (mDebug == null) {
            boolean userDebugBuild = Util.USERDEBUG_BUILD;
            mDebug = (!com.motorola.camera.shared.Util.isProductionBuild()
                    && (DeviceProperties.getInt(DeviceProperties.DEV_PROP_INT.SECURE_DEVICE) != 1
                        || !DeviceProperties.getString(DeviceProperties.DEV_PROP_STR.ROOTED_DEVICE)
                                .equals("qe 1/1")));
        }

        // The monkey check is not cached, so it is asked again on every call even after mDebug is
        // set.
        if (mDebug && !CameraApp.sInstance.isUserAMonkey()) {
            return true;
        }
        return false;
    }


}
