/*
 * Persists a string setting under the key from getKey. performRead loads the stored value or the
 * setting's default, keeps it in mPersistedValue and pushes it into the setting. performWrite
 * records a new value and stores it asynchronously through apply.
 */
package com.motorola.camera.settings;

import android.content.SharedPreferences;

public final class PersistStringBehavior extends PersistBehavior<String>{

    public PersistStringBehavior(int cacheType) {
      super(cacheType);
    }

    @Override
    public void copyValue(final String keyDest, final String keySrc, final SharedPreferences src,
                   final SharedPreferences.Editor dest) {
        // A missing source key puts null, which removes the destination key instead of writing an
        // empty entry.
        dest.putString(keyDest, src.getString(keySrc, null));
    }

    public String load(final Setting<String> setting,
                       final CameraType cameraType,
                       final String defaultValue) {
        // A missing key returns defaultValue. A stored entry of another type makes getString throw
        // ClassCastException.
        return getPreferences().getString(getKey(setting,cameraType), defaultValue);
    }

    public void performRead(final Setting<String> setting,
                               final CameraType cameraType) {
        final String value;
        value = mPersistedValue =
                load(setting, cameraType, setting.mDefaultValue);
        setting.setValueFromPersist(value, false);
    }

    public void performWrite(final Setting<String> setting,
                                final String value,
                               final CameraType cameraType) {
        mPersistedValue = value;
        final SharedPreferences.Editor editor = getPreferences().edit();
        // Writing null removes the key, so a later load returns the default instead.
        editor.putString(getKey(setting,cameraType),
                mPersistedValue);
        editor.apply();
    }
}
