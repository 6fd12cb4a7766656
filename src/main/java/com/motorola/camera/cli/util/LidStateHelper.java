/*
 * Reads the lid state integer from the global Motorola settings key "lid_state", returning -1 when
 * the CLI display feature is unsupported, when the key is absent, or when reading it throws.
 */
package com.motorola.camera.cli.util;

import android.content.Context;
import android.util.Log;

import com.motorola.android.provider.MotorolaSettings;
import com.motorola.camera.AppFeatures;

import kotlin.jvm.internal.Intrinsics;

public abstract class LidStateHelper {

    public static final int getLidState(Context context) {
        int i;
        Intrinsics.checkNotNullParameter(context, "context");
        if (!AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.CLI_DISPLAY)) {
            return -1;
        }
        try {
            i = MotorolaSettings.Global.getInt(context.getContentResolver(), "lid_state", -1);
        } catch (Exception e) {
            // Any exception is logged and reported as -1, the same value as the other failure
            // cases.
            Log.e("MotorolaSettingsGlobal", e.getMessage(), e);
            i = -1;
        }
        return i;
    }
}
