/*
 * Persists a string array setting as a string set under the key from getKey. performRead loads the
 * stored set or the setting's default, keeps it in mPersistedValue and pushes it into the setting.
 * performWrite stores a new array asynchronously.
 */
package com.motorola.camera.settings;

import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public final class PersistStringArrayBehavior extends PersistBehavior<String[]> {

    public PersistStringArrayBehavior(int cacheType) {
      super(cacheType);
    }

    @Override
    public void copyValue(final String keyDest, final String keySrc,final SharedPreferences src,
                   final SharedPreferences.Editor dest) {
        // A missing source key puts a null set, which removes the destination key.
        dest.putStringSet(keyDest, src.getStringSet(keySrc, null));
    }

    @Override
    public String[] load(final Setting<String[]> setting,
                       final CameraType cameraType,
                       final String[] defaultValue) {
        final Set<String> set = getPreferences().getStringSet(getKey(setting,cameraType), null);
        // The default is returned when the key is absent. Otherwise the elements come back in the
        // set's iteration order, not the order they were written.
        return (null != set) ? set.toArray(new String[0]) : defaultValue;
    }

    @Override
    public void performRead(final Setting<String[]> setting,
                               final CameraType cameraType) {
        final String[] value;
        value = mPersistedValue =
                load(setting, cameraType, setting.mDefaultValue);
        setting.setValueFromPersist(value, false);
    }

    public void performWrite(final Setting<String[]> setting,
                                final String[] value,
                               final CameraType cameraType) {
        mPersistedValue = value;
        final SharedPreferences.Editor editor = getPreferences().edit();
        // Because the value is stored as a set, order and duplicates are lost: ["a", "b", "a"] is
        // written as {"a", "b"}. value must be non-null.
        editor.putStringSet(getKey(setting,cameraType),
                new HashSet<>(Arrays.asList(mPersistedValue)));
        editor.apply();
    }
}
