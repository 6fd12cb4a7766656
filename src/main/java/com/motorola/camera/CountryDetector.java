/*
 * Returns the country ISO code, reading it from app preferences and falling back to
 * Util.getCountry only on a cache miss.
 */
package com.motorola.camera;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class CountryDetector {
    public static synchronized String getCountryIso(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("com.motorola.camera_preferences", 0);
        String isoCountry = prefs.getString("com.motorola.camera.country_iso", null);
        if (isoCountry == null) {
            isoCountry = com.motorola.camera.shared.Util.getCountry(context);
            // A null lookup is not stored, so the next call retries; class-level synchronization
            // keeps concurrent misses from interleaving.
            if (isoCountry != null) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("com.motorola.camera.country_iso", isoCountry);
                editor.apply();
            }
        }
        return isoCountry;
    }
}
