/*
 * Builds a set of panorama parameters in its constructor. Most are fixed defaults, the rotation
 * ratio comes from the device configuration, and four string settings plus one boolean are read
 * from SettingsManager and mapped to integer codes or a flag. Values are captured once, when the
 * object is made, so later setting changes appear only in a new instance. The non-final public
 * fields can still be overwritten by callers.
 */
package com.motorola.camera.panorama.morpho;

import com.motorola.camera.JsonConfig;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;

//****************************************************************
// Settings class
//****************************************************************
public final class Settings {
    public double rotation_ratio;
    public double seamsearch_ratio;
    public double draw_threshold;

    public double distortion_k1;
    public double distortion_k2;
    public double distortion_k3;
    public double distortion_k4;

    public int sensor_mode;
    public final boolean use_gravity_sensor;

    public int calcseam_pixnum;
    public int unsharp_strength;
    public double zrotation_coeff;

    public boolean use_round_auto_end;
    public int use_round_auto_end_sensor_mode;

    public int noise_reduction_level;
    public int motion_detection_mode;
    public int projection_mode;

    public Settings() {
        calcseam_pixnum = 32400;

        distortion_k1 = 0.0;
        distortion_k2 = 0.0;
        distortion_k3 = 0.0;
        distortion_k4 = 0.0;

        draw_threshold = 0.5;

        Byte trueByte = SettingsHelper.TRUE_BYTE;
        // Copied from the device config holder at construction time, so later changes to that
        // holder do not reach this field.
        rotation_ratio = JsonConfig.mDeviceConfigHolder.mPanoRotationRatio;
        seamsearch_ratio = 1.0;

        use_gravity_sensor = true;

        unsharp_strength = 512;
        zrotation_coeff = 0.95;

        noise_reduction_level = 0;

        // Moving sensor mode
        String sensorMode = (String) SettingsManager.get(SettingsManager.PANO_SENSOR_MODE).mValue;
        // Comparing from the literal side means a null setting value falls through to the last
        // branch: "GyroScope" gives 1, "Rotation Vector" gives 4, and anything else gives -1.
        if ("GyroScope".equals(sensorMode)) {
            sensor_mode = 1;
        } else if ("Rotation Vector".equals(sensorMode)) {
            sensor_mode = 4;
        } else {
            sensor_mode = -1;
        }

        // Auto end sensor mode
        if ("GyroScope".equals((String) SettingsManager.get(SettingsManager.PANO_AUTO_END_SENSOR_MODE).mValue)) {
            use_round_auto_end_sensor_mode = 1;
        } else {
            use_round_auto_end_sensor_mode = 0;
        }

        // Auto end round
        use_round_auto_end = (Boolean) SettingsManager.get(SettingsManager.PANO_AUTO_ROUND_END).mValue;

        // Projection mode
        if ("Equirectangular".equals((String) SettingsManager.get(SettingsManager.PANO_PROJECTION_MODE).mValue)) {
            // Only an exact "Equirectangular" match yields 0; every other value, null included,
            // yields 1.
            projection_mode = 0;
        } else {
            projection_mode = 1;
        }

        // Motion detection mode
        if ("Fast".equals((String) SettingsManager.get(SettingsManager.PANO_MOTION_DETECTION_MODE).mValue)) {
            // As with projection, only the exact string "Fast" yields 0, and null or any other
            // value yields 1.
            motion_detection_mode = 0;
        } else {
            motion_detection_mode = 1;
        }
    }
}
// end of Settings
