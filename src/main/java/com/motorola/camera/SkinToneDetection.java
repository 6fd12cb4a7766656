/*
 * Adjusts a camera2 capture request for the front camera when the feature is configured on. In
 * mode 0 it picks a skin tone scene mode, looking in a country mapping first and then a SKU
 * mapping. In any other mode it clears a skin tone scene mode left on the request. SkinTone maps
 * each region to the integer written into CONTROL_SCENE_MODE, and JsonConfig.mDeviceConfigHolder
 * supplies both the enable flag and the mappings.
 */
package com.motorola.camera;

import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.util.Log;

import com.motorola.camera.settings.CameraType;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.shared.DeviceProperties;

import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

/**
 * Static helper utility class for the Skin Tone Detection feature.
 */
public abstract class SkinToneDetection {

    private static final String TAG = "SkinToneDetection";

    // region Public Methods

    /**
     * Setup custom scene AE skin tone detection
     */
    public static final void setupCustomScene(CameraType cameraType, CaptureRequest.Builder builder) {
        // Throws before any request change if cameraType is null.
        Intrinsics.checkNotNullParameter(cameraType, "cameraType");
        // SkinTone AE is currently only enabled on the front face camera.
        if (!SettingsHelper.isFrontCameraType(cameraType)) return;
        if(!JsonConfig.mDeviceConfigHolder.mSkinToneDetectionEnabled) return;

        // Mode 0 is the only mode that applies a skin tone; every other mode takes the clearing
        // branch and returns.
        boolean isUserSwitch = SettingsHelper.isCurrentMode(0);
        // Ensure skinTone is disabled outside of mode 0
        if (!isUserSwitch) {
            // Check if skinTone is applied
            int mode = !Integer.valueOf(CameraMetadata.CONTROL_MODE_USE_SCENE_MODE).equals(builder.get(CaptureRequest.CONTROL_MODE))
                    ? CameraMetadata.CONTROL_MODE_AUTO
                    : CameraMetadata.CONTROL_MODE_USE_SCENE_MODE;
            Integer sceneModeValue = builder.get(CaptureRequest.CONTROL_SCENE_MODE);
            // A missing scene mode becomes DISABLED, whose value 0 equals NONE's, and the loop
            // skips NONE, so it never counts as a skin tone.
            int sceneMode = sceneModeValue == null ? CameraMetadata.CONTROL_SCENE_MODE_DISABLED : sceneModeValue;

            boolean skinToneEnabled = false;
            for (SkinToneDetection.SkinTone tone : SkinToneDetection.SkinTone.values()) {
                if (tone != SkinToneDetection.SkinTone.NONE
                        && tone.value == sceneMode) {
                    skinToneEnabled = true;
                    break;
                }
            }

            // Resets only when both conditions hold; for example, USE_SCENE_MODE with scene 106
            // becomes AUTO and DISABLED, while an unrelated scene mode is left as is.
            if (mode == CameraMetadata.CONTROL_MODE_USE_SCENE_MODE && skinToneEnabled) {
                builder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);
                builder.set(CaptureRequest.CONTROL_SCENE_MODE, CameraMetadata.CONTROL_SCENE_MODE_DISABLED);
            }

            return;
        }

        JsonConfig.DeviceConfigHolder config = JsonConfig.mDeviceConfigHolder;

        Map<String, SkinToneDetection.SkinTone> skuMap = config.mSkinToneSkuMapping;
        boolean skuEmpty = (skuMap == null || skuMap.isEmpty());

        Map<String, SkinToneDetection.SkinTone> countryMap = config.mSkinToneCountryMapping;
        boolean countryEmpty = (countryMap == null || countryMap.isEmpty());

        // With no mapping at all, the request is left unchanged apart from the warning.
        if (skuEmpty && countryEmpty) {
            Log.w(TAG, "Skin Tone Mappings are empty!");
            return;
        }

        String country = CountryDetector.getCountryIso(CameraApp.sInstance);
        String sku = (String) DeviceProperties.getString(DeviceProperties.DEV_PROP_STR.HARDWARE_SKU);

        // A country match wins, and the SKU map is consulted only when the country gives NONE or
        // there is no country map.
        SkinToneDetection.SkinTone skinToneMode = countryMap == null
                ? SkinToneDetection.SkinTone.NONE
                : countryMap.getOrDefault(country, SkinToneDetection.SkinTone.NONE);
        if (skinToneMode == SkinToneDetection.SkinTone.NONE && skuMap != null) {
            skinToneMode = skuMap.getOrDefault(sku, SkinToneDetection.SkinTone.NONE);
        }

        // On NONE the request is not touched, so any scene mode already on it stays.
        if (skinToneMode != SkinToneDetection.SkinTone.NONE) {
            Intrinsics.checkNotNullExpressionValue(skinToneMode, "skinTone");

            builder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_USE_SCENE_MODE);
            builder.set(CaptureRequest.CONTROL_SCENE_MODE, skinToneMode.value);
        }
    }

    // endregion

/**
 * Scene mode values applied for skin tone detection, NONE meaning no skin tone scene.
 */
public enum SkinTone {
    /**
     * NONE is never written to the request; only the other values become scene mode integers.
     */
    NONE(0),
    SOUTH_ASIA(106),
    AMERICAS(107);

    public final int value;

    SkinTone(int value) {
        this.value = value;
    }
}
}
