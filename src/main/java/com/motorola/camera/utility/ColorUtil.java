package com.motorola.camera.utility;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.motorola.camera3.R;

import kotlin.jvm.internal.Intrinsics;

public abstract class ColorUtil {
    public static final int getColor(Context context, int color) {
        Intrinsics.checkNotNullParameter(context, "context");
        int resolvedColor = ContextCompat.getColor(context, color);
        // Masking with 0xFFFFFF drops alpha; toHexString yields lowercase without leading zeros,
        // so these uppercase strings are compared ignoring case.
        String hexColor = "#" + Integer.toHexString(16777215 & resolvedColor);
        if ("#CAC1EA".equalsIgnoreCase(hexColor) ||
                "#DBBDE2".equalsIgnoreCase(hexColor)) {
            return ContextCompat.getColor(context, R.color.pizzaz_orange_44);
        }
        return resolvedColor;
    }
}
