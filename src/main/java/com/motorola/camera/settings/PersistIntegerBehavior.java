/*
 * Persists an integer setting under the key from getKey. performRead loads the stored value or the
 * setting's default, keeps it in mPersistedValue and pushes it into the setting. performWrite
 * records a new value and stores it asynchronously through apply.
 */
package com.motorola.camera.settings;

import android.content.SharedPreferences;

public final class PersistIntegerBehavior extends PersistBehavior<Integer>{

    public PersistIntegerBehavior(int cacheType) {
        super(cacheType);
    }

    @Override
    public void copyValue(final String keyDest, final String keySrc, final SharedPreferences src,
                   final SharedPreferences.Editor dest) {
        // A missing source key copies 0. A source entry of another type makes getInt throw
        // ClassCastException.
        dest.putInt(keyDest, src.getInt(keySrc, 0));
    }

    public Integer load(final Setting<Integer> setting,
                       final CameraType cameraType,
                       final Integer defaultValue) {
        // The Integer default is unboxed for getInt, so a null default throws
        // NullPointerException.
        return getPreferences().getInt(getKey(setting,cameraType), defaultValue);
    }

    public void performRead(final Setting<Integer> setting,
                               final CameraType cameraType) {
        final Integer value;
        value = mPersistedValue =
                load(setting, cameraType, setting.mDefaultValue);
        setting.setValueFromPersist(value, false);
    }

    public void performWrite(final Setting<Integer> setting,
                                final Integer value,
                               final CameraType cameraType) {
        mPersistedValue = value;
        final SharedPreferences.Editor editor = getPreferences().edit();
        // value must be non-null, because it is unboxed for putInt.
        editor.putInt(getKey(setting,cameraType),
                mPersistedValue);
        editor.apply();
    }
}
