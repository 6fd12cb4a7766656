/*
 * Caches a list of VideoFormat values for a setting in the app's cache preferences, stored as a
 * string set under the key from getKey. Each format is written as its toString form and rebuilt on
 * read with the String constructor. Writes commit asynchronously through apply.
 */
package com.motorola.camera.settings;

import android.content.SharedPreferences;
import android.util.ArraySet;

import com.motorola.camera.CameraApp;
import com.motorola.camera.VideoFormat;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class CacheVideoFormatBehavior extends CacheBehavior<VideoFormat> {
    public CacheVideoFormatBehavior(int cacheType) {
        super(cacheType);
    }

    @Override
    public List<VideoFormat> performRead(final Setting<VideoFormat> setting,
                                         final CameraType cameraType) {
        final SharedPreferences sharedPreferences = CameraApp.sInstance.getCachePreferences();
        final String key = getKey(setting,cameraType);
        // A missing key leaves the result null instead of an empty list. Element order follows the
        // set's iteration order.
        final Set<String> strSet = sharedPreferences.getStringSet(key, null);
        List<VideoFormat> list = null;
        if (null != strSet) {
            list = new ArrayList<>(strSet.size());
            for (final String str : strSet) {
                // Reading back relies on the VideoFormat string constructor accepting exactly what
                // VideoFormat.toString produced.
                list.add(new VideoFormat(str));
            }
        }
        return list;
    }

    @Override
    public void performWrite(final Setting<VideoFormat> setting, final List<VideoFormat> list,
                             final CameraType cameraType) {
        final SharedPreferences.Editor editor = CameraApp.sInstance.getCachePreferences().edit();
        // list must be non-null. Formats with equal string forms collapse into a single stored
        // entry.
        final Set<String> strSet = new ArraySet<>(list.size());
        for (final VideoFormat videoFormat : list) {
            strSet.add(videoFormat.toString());
        }
        editor.putStringSet(getKey(setting,cameraType), strSet);
        editor.apply();
    }
}
