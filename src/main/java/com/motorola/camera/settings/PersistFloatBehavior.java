/*
 * Persists a float setting under the key from getKey. performRead loads the stored value or the
 * setting's default, keeps it in mPersistedValue and pushes it into the setting. performWrite
 * records a new value and stores it asynchronously through apply.
 */
package com.motorola.camera.settings;

import android.content.SharedPreferences;

public final class PersistFloatBehavior extends PersistBehavior<Float>{

    public PersistFloatBehavior(int cacheType) {
        super(cacheType);
    }

    @Override
    public void copyValue(final String keyDest, final String keySrc,
                   final SharedPreferences src, final SharedPreferences.Editor dest) {
        // A missing source key copies 0.0f. A source entry of another type makes getFloat throw
        // ClassCastException.
        dest.putFloat(keyDest, src.getFloat(keySrc, 0.0f));
    }

    public Float load(final Setting<Float> setting,
                        final CameraType cameraType,
                        final Float defaultValue) {
        // The Float default is unboxed for getFloat, so a null default throws
        // NullPointerException.
        return getPreferences().getFloat(getKey(setting,cameraType), defaultValue);
    }

    public void performRead(final Setting<Float> setting,
                               final CameraType cameraType) {
        final Float value;
        value = mPersistedValue =
                load(setting, cameraType, setting.mDefaultValue);
        setting.setValueFromPersist(value, false);
    }

    public void performWrite(final Setting<Float> setting,
                                final Float value,
                               final CameraType cameraType) {
        mPersistedValue = value;
        final SharedPreferences.Editor editor = getPreferences().edit();
        // value must be non-null, because it is unboxed for putFloat.
        editor.putFloat(getKey(setting,cameraType),
                mPersistedValue);
        editor.apply();
    }
}
