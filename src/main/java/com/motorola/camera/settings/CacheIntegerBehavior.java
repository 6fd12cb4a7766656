/*
 * Caches a list of integers for a setting in the app's cache preferences, stored as a string set
 * under the key from getKey. Reads parse each string back into an Integer. Writes convert each
 * value with toString and commit asynchronously through apply.
 */
package com.motorola.camera.settings;

import android.content.SharedPreferences;
import android.util.ArraySet;

import com.motorola.camera.CameraApp;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class CacheIntegerBehavior extends CacheBehavior<Integer> {
    public CacheIntegerBehavior(int cacheType) {
        super(cacheType);
    }

    @Override
    public List<Integer> performRead(final Setting<Integer> setting, final CameraType cameraType) {
        final SharedPreferences sharedPreferences = CameraApp.sInstance.getCachePreferences();
        final String key = getKey(setting,cameraType);
        // Returns null rather than an empty list when the key is absent. List order follows the
        // set's iteration order, not the order that was written.
        final Set<String> strSet = sharedPreferences.getStringSet(key, null);
        List<Integer> list = null;
        if (null != strSet) {
            list = new ArrayList<>(strSet.size());
            for (final String str : strSet) {
                // parseInt throws NumberFormatException if any stored entry is not a decimal
                // integer.
                list.add(Integer.parseInt(str));
            }
        }
        return list;
    }

    @Override
    public void performWrite(final Setting<Integer> setting, final List<Integer> list,
                             final CameraType cameraType) {
        final SharedPreferences.Editor editor = CameraApp.sInstance.getCachePreferences().edit();
        // list must be non-null. Duplicate values collapse into one set entry, so [5, 5, 7] is
        // stored as {"5", "7"}.
        final Set<String> strSet = new ArraySet<>(list.size());
        for (final Integer integer : list) {
            strSet.add(integer.toString());
        }
        editor.putStringSet(getKey(setting,cameraType), strSet);
        editor.apply();
    }
}
