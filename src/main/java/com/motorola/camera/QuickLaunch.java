/*
 * Decides which quick-launch camera features the device offers and whether each is switched on,
 * reading framework config resources and secure settings and writing the per-feature flags back.
 * Features are passed as ints: supports() sends 1 to isGestureAvailable and 2 to
 * isDoubleTapPwrAvailable, and checks 3 and 4 itself. Only 1 and 2 map to a setting name through
 * getDisabledSettingName, so isEnabled and enable return false for any other feature. Every write
 * goes through setSecureSettingInt, which reports failure as false instead of throwing.
 */
package com.motorola.camera;

import android.content.Context;
import android.content.res.Resources;
import android.provider.Settings;
import android.util.Log;

import com.motorola.camera.reflect.MotorolaSettingsSecure;

public abstract class QuickLaunch {
    /**
     * A resource id of 0 means the framework config is absent, so the fallback becomes 1. The
     * stored secure setting wins over either default: with no config and nothing stored, the
     * result is 1.
     */
    public static int getCameraFacing(Context context) {
        Resources resources = Resources.getSystem();
        int value = resources.getIdentifier("config_quick_capture_default_camera", "integer", "android");
        value = value == 0 ? 1 : resources.getInteger(value);
        return MotorolaSettingsSecure.getInt(context, "quick_capture_default_camera", value);
    }

    /**
     * After the desktop-mode and hide checks, a present power-behavior config whose value is not 3
     * makes the feature available whatever the gesture flag says. A value of 3 gives false without
     * a gyro sensor. With a gyro, or with no power-behavior config, the result falls through to
     * the boolean gesture config, which is false when that config is absent.
     */
    public static boolean isDoubleTapPwrAvailable(CameraApp oCameraApp) {
        if (CameraApp.sInstance.mDesktopMode) {
            return false;
        }
        if (AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.DOUBLE_TAP_POWER_HIDE)) {
            return false;
        }
        Resources res = oCameraApp.getResources();
        int powerBehavior = res.getIdentifier("config_doublePressOnPowerBehavior", "integer", "android");
        int doubleTapGesture = res.getIdentifier("config_cameraDoubleTapPowerGestureEnabled", "bool", "android");
        if (powerBehavior != 0) {
            if (res.getInteger(powerBehavior) == 3 && !Util.hasGyroSensor()) {
                return false;
            }
            if (res.getInteger(powerBehavior) != 3) {
                return true;
            }
        }
        return doubleTapGesture != 0 && res.getBoolean(doubleTapGesture);
    }

    /**
     * Turns both a rejected write and a SecurityException into a logged false, so callers only
     * have to check the return value.
     */
    public static boolean setSecureSettingInt(CameraApp oCameraApp, String name, int value) {
        try {
            boolean result = Settings.Secure.putInt(oCameraApp.getContentResolver(), name, value);
            if (!result) {
                Log.e("QuickLaunch", "Cannot set " + name + " to " + value);
            }
            return result;
        } catch (SecurityException se) {
            Log.e("QuickLaunch", "Cannot set " + name + " to " + value, se);
            return false;
        }
    }

    /**
     * A permission check result of 0 means granted. Feature 3 needs the permission and a
     * default-camera config that exists and is not negative. Feature 4 needs the permission and a
     * true automatic-camera config. Any other value is false.
     */
    public static boolean supports(CameraApp oCameraApp, int feature) {
        if (feature == 1) {
            return isGestureAvailable(oCameraApp);
        } else if (feature == 2) {
            return isDoubleTapPwrAvailable(oCameraApp);
        } else {
            boolean available = true;
            if (feature != 3) {
                // Reached only for features other than 3, so any value other than 4 returns false
                // here before the permission is considered.
                if (feature != 4 || oCameraApp.checkSelfPermission("com.motorola.permission.WRITE_SECURE_SETTINGS") != 0) {
                    return false;
                }
                int automaticCameraId = Resources.getSystem().getIdentifier("config_quick_capture_automatic_camera", "bool", "android");
                return automaticCameraId != 0 && Resources.getSystem().getBoolean(automaticCameraId);
            }
            if (oCameraApp.checkSelfPermission("com.motorola.permission.WRITE_SECURE_SETTINGS") != 0) {
                available = false;
            } else {
                int defaultCameraInt = Resources.getSystem().getIdentifier("config_quick_capture_default_camera", "integer", "android");
                // A missing config resource counts as unsupported
                if (defaultCameraInt == 0 || Resources.getSystem().getInteger(defaultCameraInt) < 0) {
                    available = false;
                }
            }
            return available;
        }
    }

    /**
     * Feature 1 is the camera launch gesture, 2 the double press of the power key. Both are kept
     * in the secure settings as "disabled" flags, where 0 (also the default) means enabled.
     */
    private static String getDisabledSettingName(int feature) {
        if (feature == 1) {
            return "camera_gesture_disabled";
        } else if (feature == 2) {
            return "camera_double_tap_power_gesture_disabled";
        }
        return null;
    }

    public static boolean isEnabled(CameraApp oCameraApp, int feature) {
        String name = getDisabledSettingName(feature);
        if (name == null) {
            return false;
        }
        return Settings.Secure.getInt(oCameraApp.getContentResolver(), name, 0) == 0;
    }

    /**
     * Returns whether the secure setting was written; callers keep their value only then.
     */
    public static boolean enable(CameraApp oCameraApp, int feature, boolean enable) {
        String name = getDisabledSettingName(feature);
        if (name == null) {
            return false;
        }
        return setSecureSettingInt(oCameraApp, name, enable ? 0 : 1);
    }

    public static boolean isGestureAvailable(CameraApp oCameraApp) {
        if (CameraApp.sInstance.mDesktopMode) {
            return false;
        }
        Resources res = oCameraApp.getResources();
        // A missing sensor-type config is treated like a configured -1, and both mean the gesture
        // is unavailable.
        return (res.getIdentifier("config_cameraLaunchGestureSensorType", "integer", "android") != 0 ? res.getInteger(res.getIdentifier("config_cameraLaunchGestureSensorType", "integer", "android")) : -1) != -1;
    }
}
