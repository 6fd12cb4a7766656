/*
 * Persists a Size setting as its "WxH" string under the key from getKey. performRead applies the
 * loaded size only when the camera type supports it, but always records it in mPersistedValue.
 * performWrite stores the new size asynchronously.
 */
package com.motorola.camera.settings;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Size;

public final class PersistSizeBehavior extends PersistBehavior<Size> {

    public PersistSizeBehavior(int cacheType) {
        super(cacheType);
    }

    @Override
    public void copyValue(final String keyDest, final String keySrc, final SharedPreferences src,
                   final SharedPreferences.Editor dest) {
        // A missing source key puts null, which SharedPreferences treats as removing the
        // destination key.
        dest.putString(keyDest, src.getString(keySrc, null));
    }

    public Size load(final Setting<Size> setting,
                       final CameraType cameraType,
                       final Size defaultValue) {
        String size = getPreferences().getString(getKey(setting,cameraType), null);
        // A null or empty string yields defaultValue. "1920x1080" parses to Size(1920, 1080),
        // which matches what toString writes, and malformed text makes parseSize throw
        // NumberFormatException.
        return (!TextUtils.isEmpty(size)) ? Size.parseSize(size) : defaultValue;
    }

    public void performRead(final Setting<Size> setting,
                               final CameraType cameraType) {
        final Size size;
        size = load(setting, cameraType, setting.mDefaultValue);
        // An unsupported size is skipped for the setting but still kept as mPersistedValue.
        if(setting.getSupportedValues(cameraType).contains(size)) {
            setting.setValueFromPersist(size, false);
        }
        mPersistedValue = size;
    }

    public void performWrite(final Setting<Size> setting,
                                final Size value,
                               final CameraType cameraType) {
        mPersistedValue = value;
        final SharedPreferences.Editor editor = getPreferences().edit();
        // value must be non-null, since toString is called on it.
        editor.putString(getKey(setting,cameraType),
                mPersistedValue.toString());
        editor.apply();
    }
}
