/*
 * Persists video-format settings in shared preferences as the string that VideoFormat's toString
 * produces, and rebuilds them with the VideoFormat string constructor. performRead loads the
 * format, applies it to the setting only when it is non-null and supported for the camera type,
 * and caches it in mPersistedValue. performWrite caches and stores the new format.
 */
package com.motorola.camera.settings;

import android.content.SharedPreferences;
import android.util.Log;

import com.motorola.camera.VideoFormat;

public final class PersistVideoFormatBehavior extends PersistBehavior {
    protected PersistVideoFormatBehavior(int persistType) {
        super(persistType);
    }

    public final VideoFormat load(VideoFormat videoFormat, CameraType cameraType, Setting setting) {
        String marshalled =
                getPreferences().getString(this.getKey(setting, cameraType), null);
        // Nothing stored returns the given default unchanged.
        if (marshalled == null) {
            return videoFormat;
        }
        try {
            videoFormat = new VideoFormat(marshalled);
        } catch (IllegalArgumentException e) {
            // A string the VideoFormat constructor rejects also falls back to the given default.
            Log.w("PersistVideoFormatBehavior",
                    "unable to load: " + marshalled);
            return videoFormat;
        }
        return videoFormat;
    }

    @Override
    public final Object load(CameraType cameraType, Setting setting, Object defVal) {
        return load((VideoFormat)defVal, cameraType, setting);
    }

    @Override
    public final void copyValue(String keyToPutIn, String keyToCopyFrom,
            SharedPreferences sharedPreferences, SharedPreferences.Editor editor) {
        editor.putString(keyToPutIn,
                sharedPreferences.getString(keyToCopyFrom, null));
    }

    @Override
    public final void performRead(Setting setting, CameraType cameraType) {
        VideoFormat v = load((VideoFormat)setting.mDefaultValue, cameraType, setting);
        if (v != null && setting.getSupportedValues(cameraType).contains(v)) {
            setting.setValueFromPersist(v, false);
        }
        // Recorded even when the format was not applied to the setting.
        mPersistedValue = v;
    }

    @Override
    public final void performWrite(CameraType cameraType, Setting setting, Object value) {
        VideoFormat videoFormat = (VideoFormat)value;
        mPersistedValue = videoFormat;
        SharedPreferences.Editor editor = getPreferences().edit();
        // toString must produce text the VideoFormat constructor accepts, or later reads fall back
        // to the default.
        editor.putString(getKey(setting, cameraType), videoFormat.toString());
        editor.apply();
    }
}
