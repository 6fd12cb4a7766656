/*
 * Persists a boolean setting under the key from getKey. performRead loads the stored value or the
 * setting's default, keeps it in mPersistedValue and pushes it into the setting. performWrite
 * records a new value and stores it asynchronously through apply.
 */
package com.motorola.camera.settings;

import android.content.SharedPreferences;

public final class PersistBooleanBehavior extends PersistBehavior<Boolean> {

    public PersistBooleanBehavior(int cacheType) {
        super(cacheType);
    }

    @Override
    public void copyValue(final String keyDest, final String keySrc,
                   final SharedPreferences src, final SharedPreferences.Editor dest) {
        // A missing source key copies false. A source entry of another type makes getBoolean throw
        // ClassCastException.
        dest.putBoolean(keyDest, src.getBoolean(keySrc, false));
    }

    public Boolean load(final Setting<Boolean> setting,
                       final CameraType cameraType,
                       final Boolean defaultValue) {
        // getBoolean takes a primitive, so a null default is unboxed and throws
        // NullPointerException.
        return getPreferences().getBoolean(getKey(setting,cameraType), defaultValue);
    }

    public void performRead(final Setting<Boolean> setting,
                               final CameraType cameraType) {
        final Boolean value;
        value = mPersistedValue =
                load(setting, cameraType, setting.mDefaultValue);
        setting.setValueFromPersist(value, false);
    }

    public void performWrite(final Setting<Boolean> setting,
                                final Boolean value,
                               final CameraType cameraType) {
        mPersistedValue = value;
        final SharedPreferences.Editor editor = getPreferences().edit();
        // value must be non-null, because it is unboxed for putBoolean.
        editor.putBoolean(getKey(setting,cameraType),
                mPersistedValue);
        editor.apply();
    }
}
