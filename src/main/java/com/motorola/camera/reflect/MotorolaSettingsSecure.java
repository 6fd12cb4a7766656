/*
 * Reads an int from MotorolaSettings.Secure and logs any exception instead of letting it
 * propagate.
 */
package com.motorola.camera.reflect;

import android.content.Context;
import android.util.Log;

import com.motorola.android.provider.MotorolaSettings;

import kotlin.jvm.internal.Intrinsics;

public abstract class MotorolaSettingsSecure {
    public static final int getInt(Context context, String key, int defaultValue) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(key, "key");
        try {
            // defaultValue is overwritten only when the read succeeds, so if it throws, the
            // caller's fallback is returned.
            defaultValue = MotorolaSettings.Secure.getInt(context.getContentResolver(), key, defaultValue);
        } catch (Exception e) {
            Log.e("MotorolaSettingsSecure", e.getMessage(), e);
        }
        return defaultValue;
    }
}
