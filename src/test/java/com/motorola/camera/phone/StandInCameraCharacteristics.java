/*
 * Answers CameraCharacteristics' lists of supported capture request and result keys. It gives
 * every public static key constant of CaptureRequest and CaptureResult, found by reflection, so
 * code that checks key support sees every key as available.
 */
package com.motorola.camera.phone;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCameraCharacteristics;

/**
 * The stand-in phone's camera HAL metadata (host part): a device lists the request and result keys it supports by
 * their native tags, which Robolectric can't resolve; the stand-in cameras support every public key.
 */
@Implements(value = CameraCharacteristics.class, isInAndroidSdk = false)
public class StandInCameraCharacteristics extends ShadowCameraCharacteristics {
    @Implementation
    protected List<CaptureRequest.Key<?>> getAvailableCaptureRequestKeys() {
        return publicKeys(CaptureRequest.class, CaptureRequest.Key.class);
    }

    @Implementation
    protected List<CaptureResult.Key<?>> getAvailableCaptureResultKeys() {
        return publicKeys(CaptureResult.class, CaptureResult.Key.class);
    }

    /**
     * getFields returns public fields only, inherited ones included, so keys declared on a
     * superclass count too.
     */
    @SuppressWarnings("unchecked")
    private static <K> List<K> publicKeys(Class<?> owner, Class<?> keyType) {
        List<K> keys = new ArrayList<>();
        for (Field f : owner.getFields()) {
            // Only static fields whose declared type is exactly keyType are taken; being static,
            // they are read with a null receiver.
            if (Modifier.isStatic(f.getModifiers()) && f.getType() == keyType) {
                try {
                    keys.add((K) f.get(null));
                } catch (IllegalAccessException e) {
                    // Turns the checked exception into an error, so a key that can't be read fails
                    // the run instead of being silently left out.
                    throw new AssertionError(e);
                }
            }
        }
        return keys;
    }
}
