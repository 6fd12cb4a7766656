package com.motorola.camera.settings;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;

import java.util.Map;

/**
 * Wraps a vendor-defined camera key by name and type, so the same key can be read from
 * characteristics, capture results and requests, or written to a request builder.
 */
public final class CustomKeyHelper$CaptureResultKey extends CustomKeyHelper$CustomKeyWrapper {
    public final String mName;
    public final Class mType;

    @SuppressWarnings("unchecked")
    public CustomKeyHelper$CaptureResultKey(String name, Class type) {
        mName = name;
        mType = type;
    }

    @SuppressWarnings("unchecked")
    public final boolean isKeySupported(CameraCharacteristics characteristics, String cameraId) {
        // With no existence map for this camera the key counts as unsupported, without querying
        // the characteristics at all.
        final Map<CustomKeyHelper$CustomKeyWrapper, Boolean> cameraKeyExistsMap =
                (Map<CustomKeyHelper$CustomKeyWrapper, Boolean>) CustomKeyHelper.mKeyExistsMap.get(cameraId);
        if (cameraKeyExistsMap == null) {
            return false;
        }
        Boolean lastExistsState = cameraKeyExistsMap.get(this);
        // A key still counts as supported if it was recorded as existing earlier, even when the
        // characteristics return no value for it now.
        return getValue(characteristics, cameraId) != null ||
                (lastExistsState != null && lastExistsState);
    }

    @SuppressWarnings("unchecked")
    public final Object getValue(CameraCharacteristics characteristics, String cameraId) {
        if (characteristics == null) {
            return null;
        }

        final Map<CustomKeyHelper$CustomKeyWrapper, Boolean> cameraKeyExistsMap =
                (Map<CustomKeyHelper$CustomKeyWrapper, Boolean>) CustomKeyHelper.mKeyExistsMap.get(cameraId);
        // Once a key is marked absent for this camera, the lookup is skipped and null is returned.
        // A key with no entry yet defaults to present and is tried.
        if (cameraKeyExistsMap != null && !cameraKeyExistsMap.getOrDefault(this, true)) {
            return null;
        }

        Object value = null;
        try {
            // The framework throws IllegalArgumentException for a name it does not know. That
            // failure is cached as false, so later calls return early instead of throwing again.
            value = characteristics.get(new CameraCharacteristics.Key(mName, mType));
        } catch (IllegalArgumentException err) {
            if (cameraKeyExistsMap != null) {
                cameraKeyExistsMap.put(this, false);
            }
        }

        return value;
    }

    @SuppressWarnings("unchecked")
    public final Object getValue(CaptureResult result, String cameraId) {
        final Map<CustomKeyHelper$CustomKeyWrapper, Boolean> cameraKeyExistsMap =
                (Map<CustomKeyHelper$CustomKeyWrapper, Boolean>) CustomKeyHelper.mKeyExistsMap.get(cameraId);
        // Same absent-key shortcut as the characteristics lookup. Unlike that one, a null result
        // is not guarded and would throw.
        if (cameraKeyExistsMap != null && !cameraKeyExistsMap.getOrDefault(this, true)) {
            return null;
        }

        Object value = null;
        try {
            value = result.get(new CaptureResult.Key(mName, mType));
        } catch (IllegalArgumentException err) {
            if (cameraKeyExistsMap != null) {
                cameraKeyExistsMap.put(this, false);
            }
        }

        return value;
    }

    @SuppressWarnings("unchecked")
    public final Object getValue(CaptureRequest.Builder requestBuilder, String cameraId) {
        final Map<CustomKeyHelper$CustomKeyWrapper, Boolean> cameraKeyExistsMap =
                (Map<CustomKeyHelper$CustomKeyWrapper, Boolean>) CustomKeyHelper.mKeyExistsMap.get(cameraId);
        if (cameraKeyExistsMap != null && !cameraKeyExistsMap.getOrDefault(this, true)) {
            return null;
        }

        Object value = null;
        try {
            // Reads the value currently held by the builder, not the value sent in a built
            // request.
            value = requestBuilder.get(new CaptureRequest.Key(mName, mType));
        } catch (IllegalArgumentException err) {
            if (cameraKeyExistsMap != null) {
                cameraKeyExistsMap.put(this, false);
            }
        }

        return value;
    }

    @SuppressWarnings("unchecked")
    public final Object getValue(String cameraId, CaptureRequest request) {
        final Map<CustomKeyHelper$CustomKeyWrapper, Boolean> cameraKeyExistsMap =
                (Map<CustomKeyHelper$CustomKeyWrapper, Boolean>) CustomKeyHelper.mKeyExistsMap.get(cameraId);
        if (cameraKeyExistsMap != null && !cameraKeyExistsMap.getOrDefault(this, true)) {
            return null;
        }

        Object value = null;
        try {
            value = request.get(new CaptureRequest.Key(mName, mType));
        } catch (IllegalArgumentException err) {
            if (cameraKeyExistsMap != null) {
                cameraKeyExistsMap.put(this, false);
            }
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    public final boolean setValue(String cameraId, CaptureRequest.Builder requestBuilder,
            Object value) {
        final Map<CustomKeyHelper$CustomKeyWrapper, Boolean> cameraKeyExistsMap =
                (Map<CustomKeyHelper$CustomKeyWrapper, Boolean>) CustomKeyHelper.mKeyExistsMap.get(cameraId);
        // Returns false without touching the builder when the key is already known to be absent.
        if (cameraKeyExistsMap != null && !cameraKeyExistsMap.getOrDefault(this, true)) {
            return false;
        }

        boolean success = true;
        try {
            // A rejected key both fails this call and marks the key absent for this camera, so
            // every later get or set on it returns early.
            requestBuilder.set(new CaptureRequest.Key(mName, mType), value);
        } catch (IllegalArgumentException e) {
            success = false;
            if (cameraKeyExistsMap != null) {
                cameraKeyExistsMap.put(this, false);
            }
        }

        return success;
    }
}
