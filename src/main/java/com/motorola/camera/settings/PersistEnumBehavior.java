/*
 * Persists enum-valued settings in shared preferences as the constant's name, under the key getKey
 * builds from the setting and camera type. performRead turns the stored name back into a constant,
 * caches it in mPersistedValue and hands it to the setting. performWrite caches the new value and
 * stores its name.
 */
package com.motorola.camera.settings;

import android.content.SharedPreferences;
import android.util.Log;

public final class PersistEnumBehavior extends PersistBehavior {
    protected PersistEnumBehavior(int persistType) {
        super(persistType);
    }

    public final Enum load(CameraType cameraType, Setting setting, Enum defVal) {
        Enum v;
        String name =
                getPreferences().getString(getKey(setting, cameraType), null);
        // No stored entry for this setting and camera type yields the default unchanged.
        if (name == null) {
            return defVal;
        }
        try {
            // The stored name is resolved against the enum type of defVal, or CameraType when
            // defVal is null.
            v = Enum.valueOf(defVal != null ? defVal.getDeclaringClass() : CameraType.class, name);
        } catch (IllegalArgumentException e) {
            // A stored name that matches no constant of that enum also falls back to defVal.
            Log.w("PersistEnumBehavior", "unable to load: " + name);
            return defVal;
        }
        return v;
    }

    @Override
    public final Object load(CameraType cameraType, Setting setting, Object defVal) {
        return load(cameraType, setting, (Enum)defVal);
    }

    @Override
    public final void copyValue(String keyToPutIn, String keyToCopyFrom,
            SharedPreferences sharedPreferences, SharedPreferences.Editor editor) {
        // A missing source entry is copied as null, which removes the target key.
        editor.putString(keyToPutIn,
                sharedPreferences.getString(keyToCopyFrom, null));
    }

    @Override
    public final void performRead(Setting setting, CameraType cameraType) {
        Enum v = load(cameraType, setting, (Enum)setting.mDefaultValue);
        mPersistedValue = v;
        setting.setValueFromPersist(v, false);
    }

    @Override
    public final void performWrite(CameraType cameraType, Setting setting, Object value) {
        Enum v = (Enum)value;
        mPersistedValue = v;
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString(getKey(setting, cameraType), v.name());
        editor.apply();
    }
}
