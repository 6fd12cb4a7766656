/*
 * Persists a preview aspect ratio for a setting as its size string in the preferences from
 * PersistBehavior. load also accepts an entry stored as a float and maps it to a supported aspect
 * ratio. performRead applies the loaded value to the setting only when the camera type supports
 * it, while performWrite records and stores a new value.
 */
package com.motorola.camera.settings;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Size;

import com.motorola.camera.PreviewSize;

import java.util.Arrays;

public final class PersistAspectRatioBehavior extends PersistBehavior<PreviewSize.AspectRatio> {

    public PersistAspectRatioBehavior(int cacheType) {
        super(cacheType);
    }

    @Override
    public void copyValue(final String keyDest, final String keySrc,
                   final SharedPreferences src, final SharedPreferences.Editor dest) {
        try {
            // A string entry is copied as is. For a float entry getString throws
            // ClassCastException, and the value is then copied as a float. A missing key copies
            // null, which removes the destination key.
            dest.putString(keyDest, src.getString(keySrc, null));
        } catch (ClassCastException e) {
            dest.putFloat(keyDest,
                    src.getFloat(keySrc, 0.0f));
        }
    }

    public PreviewSize.AspectRatio load(final Setting<PreviewSize.AspectRatio> setting,
                                        final CameraType cameraType,
                                        final PreviewSize.AspectRatio defaultAr) {
        final SharedPreferences sharedPreferences = getPreferences();
        // The empty initial value is always replaced, either by the stored string (possibly null)
        // or by the float-derived one.
        String aspectRatio = "";
        try {
            aspectRatio =
                    sharedPreferences.getString(getKey(setting,cameraType), null);
        } catch (ClassCastException e) {
            // older versions stored the aspect ratio as a float
            final Float aspectRatioFloat =
                    sharedPreferences.getFloat(getKey(setting,cameraType), 0.0f);
            // The float is matched against every AspectRatio constant, and the chosen one's size
            // string is used. Both stored forms therefore continue through the same parsing below.
            aspectRatio = PreviewSize.getSupportedAspectRatio(aspectRatioFloat,
                    Arrays.asList(PreviewSize.AspectRatio.values())).size.toString();
        }
        // A null or empty string falls back to defaultAr. Otherwise text such as "4x3" parses to
        // Size(4, 3), which is then mapped to a supported aspect ratio, and malformed text makes
        // parseSize throw.
        return (!TextUtils.isEmpty(aspectRatio)) ?
                PreviewSize.getSupportedAspectRatio(Size.parseSize(aspectRatio)) : defaultAr;
    }

    public void performRead(final Setting<PreviewSize.AspectRatio> setting,
                               final CameraType cameraType) {
        final PreviewSize.AspectRatio aspectRatio;
        aspectRatio = load(setting, cameraType, setting.mDefaultValue);
        // A value this camera type does not support is not applied to the setting, but
        // mPersistedValue still records it.
        if(setting.getSupportedValues(cameraType).contains(aspectRatio)) {
            setting.setValueFromPersist(aspectRatio, false);
        }
        mPersistedValue = aspectRatio;
    }

    public void performWrite(final CameraType cameraType,
                                final Setting<PreviewSize.AspectRatio> setting,
                                final PreviewSize.AspectRatio value) {
        // This overload takes the camera type first and only reorders the arguments.
        performWrite(setting, value, cameraType);
    }

    public void performWrite(final Setting<PreviewSize.AspectRatio> setting,
                                final PreviewSize.AspectRatio value,
                                final CameraType cameraType) {
        mPersistedValue = value;
        final SharedPreferences.Editor editor = getPreferences().edit();
        // value must be non-null, since its size is read before storing.
        editor.putString(getKey(setting,cameraType),
                mPersistedValue.size.toString());
        editor.apply();
    }
}
